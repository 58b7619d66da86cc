/*
 * Drives a shop's comment screen from server replies handled on this Handler. A successful add
 * starts a stats request. The stats reply fills the rating breakdown and average, then requests a
 * page of comments. Each page reply fills the pull-to-refresh list. The shared page state
 * (pageindex, recordCount, hasInit, mDataComment) is reset on add and refresh and advanced on
 * load-more. The context must be an Activity, because every view is found through it.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.adapters.ShopCommentListAdapter;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.models.CommentInfo;
import com.ralmelio.car.models.CommentStatInfo;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.ScoreView;
import com.ralmelio.utils.JsonHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the XListView's refresh and load-more listener, so list gestures join the same
 * request chain.
 */
public class ShopCommentHandler  extends BaseHandler implements XListView.IXListViewListener {
    /**
     * Each request is posted with one of these codes, and handleMessage routes replies by msg.what
     * on the same values.
     */
    public static final int WHAT_COMMENT_ADD = 1;
    public static final int WHAT_COMMENT_STAT = 2;
    public static final int WHAT_COMMENT_LIST = 3;

    XListView lvComment;
    ShopCommentListAdapter adapter;

    DecimalFormat df1 = new DecimalFormat("#");
    DecimalFormat df2 = new DecimalFormat("#.00");
    // The average is parsed back for the rating bar, so it keeps "." in every locale.
    DecimalFormat df3 = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Zero-based page sent with each list request; recordCount from the last list reply is sent
     * back with it.
     */
    public int pageindex = 0;
    public int recordCount = 0;
    /**
     * While false, the next list reply calls setAdapter instead of notifyDataSetChanged plus
     * stopLoadMore.
     */
    private boolean hasInit = false;
    /**
     * Created on the first list reply, then only cleared and appended, never reassigned.
     */
    private List<CommentInfo> mDataComment;

    public void setShopId(int shopid){
        this.shopId=shopid;
    }
    /**
     * Sent with every stats and list request; it stays 0 until setShopId is called.
     */
    private int shopId;

    public ShopCommentHandler(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The non-short-circuit | reads both flags, but for booleans the result matches ||.
        if (isException | isDestroy)
            return;

        switch (msg.what) {
            case WHAT_COMMENT_ADD:
                addComment(msg);
                break;
            case WHAT_COMMENT_STAT:
                commentStat(msg);
                break;
            case WHAT_COMMENT_LIST:
                commentList(msg);
                break;
            default:

                break;
        }
    }

    private void addComment(Message msg) {
        String str="";
        if(msg.obj==null)
            str="";
        else
            str=msg.obj.toString();

        if(!TextUtils.isEmpty(str)){
            BaseInfo info= JsonHelper.fromJson(str,BaseInfo.class);
            // A code of 1 means success; any other code only shows the failure toast.
            if(info.getCode()==1){
                Utility.showToast(context, "评论成功！");
                String postURL = Utility.getAPIUrl("/api");

                // Resetting paging and hasInit makes the reload start at page 0 and rebind the
                // adapter.
                pageindex=0;
                recordCount=0;

                hasInit=false;
                if(mDataComment!=null){
                    mDataComment.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }

                // The list is not requested here; the stats reply posts the list request once the
                // breakdown is drawn.
                AsyncHttpRequestHelper.post(this, WHAT_COMMENT_STAT, postURL, Utility.getAPIParms(ShopApi.commentStat(shopId)));

            }
            else{
                Utility.showToast(context,"评论失败！");
            }
        }
    }

    private void commentList(Message msg) {
        String str="";
        if(msg.obj==null)
            str="";
        else
            str=msg.obj.toString();

        if(!TextUtils.isEmpty(str)){
            ListInfo<CommentInfo> info=JsonHelper.fromJson(str,new TypeToken<ListInfo<CommentInfo>>(){});
            if(info.getCode()==1){

                // Throws ClassCastException if the handler was built with a non-Activity context.
                Activity act = (Activity)this.context ;
                TextView tvRecordCount = (TextView)act.findViewById(R.id.tvRecordCount);
                recordCount=info.getRecordCount();
                // The total comes from the server's count, not from the rows loaded so far.
                tvRecordCount.setText(String.format("全部评论（%1$s条）",info.getRecordCount()));

                if(mDataComment==null){
                    mDataComment= new ArrayList<>();
                }
                // Page 0 replaces the list, and later pages append to it.
                if(pageindex==0){
                    mDataComment.clear();
                    hasInit = false; // setAdapter below ends the pull-to-refresh
                }

                if (lvComment==null){
                    lvComment = (XListView)act.findViewById(R.id.lv);
                }

                if(lvComment!=null){
                    if(info.getDatas() != null)
                    {
                        for (CommentInfo comment : info.getDatas()){
                            mDataComment.add(comment);
                        }

                        if(info.getDatas().size() ==0){
                            lvComment.setPullLoadEnable(false);
                        }
                    }else{
                        lvComment.setPullLoadEnable(false);
                    }

                    // This test decides load-more last. For example, 7 rows disable it and 10 rows
                    // enable it, so a full page of 10 keeps paging on.
                    if(info.getDatas() == null || info.getDatas().size() < 10)
                        lvComment.setPullLoadEnable(false);
                    else
                        lvComment.setPullLoadEnable(true);

                    if(adapter==null) {
                        adapter = new ShopCommentListAdapter(context, mDataComment);
                    }

                    // The first page after init or refresh binds the adapter. Later pages refresh
                    // it and end the load-more spinner.
                    if (!hasInit) {
                        hasInit = true;
                        lvComment.setAdapter(adapter);

                    } else {
                        adapter.notifyDataSetChanged();
                        lvComment.stopLoadMore();
                    }
                }
            }
        }
    }

    /**
     * 评论统计
     * @param msg
     */
    private void commentStat(Message msg){
        String str="";
        if(msg.obj==null)
            str="";
        else
            str=msg.obj.toString();

        if(!TextUtils.isEmpty(str)){
            ListInfo<CommentStatInfo> info=JsonHelper.fromJson(str,new TypeToken<ListInfo<CommentStatInfo>>(){});
            if(info.getCode()==1){
                Activity act = (Activity)this.context ;

                int allcount = 0;
                double score = 0;
                // A reply without a list counts as no ratings.
                List<CommentStatInfo> stats = info.getDatas() == null ? new ArrayList<CommentStatInfo>() : info.getDatas();
                // Example: level "5" with 3 votes and "4" with 1 vote give allcount 4 and score
                // 19. A level that cannot be parsed adds its votes to allcount with weight 0.
                for (CommentStatInfo statInfo : stats){
                    allcount = allcount + statInfo.getNumber();
                    // Fractional levels count in full: ratings 4.5 × 1 and 5 × 1 total 9.5.
                    score = score + (statInfo.getNumber() * Utility.parseDouble(statInfo.getLevel(), 0d));
                }

                for (CommentStatInfo statInfo : stats){
                    ScoreView scoreView = null;
                    double level = Utility.parseDouble(statInfo.getLevel(), 0d);

                    // Only levels exactly 1 to 5 get a bar. A level such as 4.5 is skipped here
                    // but still counted in the totals.
                    if (level == 5){
                        scoreView =  (ScoreView)act.findViewById(R.id.svFive);
                    }else if (level == 4){
                        scoreView = (ScoreView)act.findViewById(R.id.svFour);
                    }else if (level == 3){
                        scoreView = (ScoreView)act.findViewById(R.id.svThree);
                    }else if (level == 2){
                        scoreView = (ScoreView)act.findViewById(R.id.svTwo);
                    }else if (level == 1){
                        scoreView = (ScoreView)act.findViewById(R.id.svOne);
                    }

                    if (scoreView != null){
                        // With the counts above, five shows "75.00%" and four "25.00%". The "#.00"
                        // pattern drops the leading zero, so 0.5 becomes ".50".
                        scoreView.setPercent(allcount == 0 ? "0%" : df2.format(100.0 * statInfo.getNumber() / allcount) + "%");
                    }
                }

                TextView tvAvgScore = (TextView)act.findViewById(R.id.tvAvgScore);
                RatingBar rbLevel = (RatingBar)act.findViewById(R.id.rbLevelStat);
                TextView tvCount = (TextView)act.findViewById(R.id.tvCount);

                if (allcount > 0) {
                    // 19 / 4 = 4.75 rounds half-even to "4.8", and that same string sets the
                    // rating bar.
                    String avg = df3.format(score / allcount);
                    if (tvAvgScore != null)
                        tvAvgScore.setText(avg);

                    if (rbLevel != null)
                        rbLevel.setRating(Float.valueOf(avg));
                }else{
                    if (tvAvgScore != null)
                        tvAvgScore.setText("0");
                    if (rbLevel != null)
                        rbLevel.setRating(0);
                }

                if (tvCount != null)
                    tvCount.setText(allcount + "人");

                String postURL = Utility.getAPIUrl("/api");

                // This request uses the current pageindex and recordCount, which the add handler
                // has already reset to 0.
                AsyncHttpRequestHelper.post(this, WHAT_COMMENT_LIST, postURL, Utility.getAPIParms(ShopApi.commentList(shopId,pageindex, recordCount)));
            }
        }

    }

    @Override
    public void onRefresh() {
        // Posts only when isRunning is false, and sets it first so repeated gestures don't send
        // duplicate requests.
        if (!isRunning) {
            isRunning = true;

            String postURL = Utility.getAPIUrl("/api");
            // Refresh skips the stats request and asks directly for page 0.
            pageindex=0;
            recordCount=0;

            AsyncHttpRequestHelper.post(this, WHAT_COMMENT_LIST, postURL, Utility.getAPIParms(ShopApi.commentList(shopId, pageindex, recordCount)));

        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {
        if (!isRunning) {
            isRunning = true;
            String postURL = Utility.getAPIUrl("/api");
            // The page number goes up before the request, so the first load-more asks for page 1.
            pageindex++;
            AsyncHttpRequestHelper.post(this, WHAT_COMMENT_LIST, postURL, Utility.getAPIParms(ShopApi.commentList(shopId, pageindex, recordCount)));
        }
    }
}
