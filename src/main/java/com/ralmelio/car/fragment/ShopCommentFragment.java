/*
 * Shows one shop's comments and lets a logged-in user post a new one. setShopId must be called
 * before onCreateView, which passes the id to a ShopCommentHandler that acts as the list's
 * listener and fetches the comment statistics. The comment button sends users who are not logged
 * in to LoginActivity. Otherwise it opens a dialog with a rating bar and a text field, and submit
 * sends the comment through the same handler. The dialog and its two views are kept in fields so
 * the submit and cancel listeners can reach them.
 */
package com.ralmelio.car.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.handlers.ShopCommentHandler;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class ShopCommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Zero until setShopId is called; it is not saved in the arguments, so it holds only what was
     * set on this instance.
     */
    private int shopId;
    ShopCommentHandler commentHandler;

    AlertDialog infoDialog;
    RatingBar rbLevel;
    EditText etContent;

    public void setShopId(int shopid) {
        this.shopId = shopid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_comment, null);
        commentHandler = new ShopCommentHandler(getActivity());

        XListView lv = (XListView) view.findViewById(R.id.lv);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(commentHandler);

        Button btnComment = (Button) view.findViewById(R.id.btnComment);
        btnComment.setOnClickListener(this);

        // The handler gets the shop id before the first request, so the handler and this fragment
        // work on the same shop.
        commentHandler.setShopId(shopId);
        Map<String, Object> parms = ShopApi.commentStat(shopId);
        Utility.requestData(commentHandler, ShopCommentHandler.WHAT_COMMENT_STAT, parms, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Login is checked on every click, so a user who logs in and comes back gets the dialog on
        // their next tap.
        if (!UserInfo.currentUser(getActivity()).isLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            Utility.InAnim(getActivity());
        } else {
            View.OnClickListener cancel = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoDialog != null) {
                        infoDialog.dismiss();
                    }
                }
            };

            View.OnClickListener submit = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three fields are assigned below before the dialog is shown, so by the
                    // time submit can be clicked this check passes.
                    if (infoDialog != null && etContent != null && rbLevel != null) {
                        String content = etContent.getText().toString();
                        // When the text is empty, a toast is shown, nothing is sent and the dialog
                        // stays open for another try.
                        if (TextUtils.isEmpty(content)) {
                            Utility.showToast(getActivity(), "请输入评论内容！");
                        } else {
                            // The rating bar's value is sent as the level, with 0 as the
                            // verifycodeid.
                            Map<String, Object> parms = ShopApi.addComment(shopId, UserInfo.currentUser(getActivity()).getToken(), content, rbLevel.getRating(), 0);
                            Utility.requestData(commentHandler, ShopCommentHandler.WHAT_COMMENT_ADD, parms);
                            // The dialog is dismissed only on the send path; the empty-text path
                            // leaves it open.
                            infoDialog.dismiss();
                        }
                    }
                }
            };

            // Each click inflates a new dialog view and overwrites rbLevel, etContent and
            // infoDialog, so the listeners always act on the newest dialog.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);
            rbLevel = (RatingBar) view.findViewById(R.id.rbLevel);
            etContent = (EditText) view.findViewById(R.id.etContent);
            infoDialog = DialogHelper.showAlertDialog(getActivity(), null, null, true, getString(R.string.submit), submit, getString(R.string.cancel), cancel, view);
            // let the dialog take focus so the soft keyboard can show for the comment field
            infoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Asks for the soft keyboard to be visible as soon as the dialog window opens.
            infoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
