/*
 * Receives JSON responses for technician data (map list, paged list, detail, comments), dispatches
 * on msg.what, and fills either an XListView, a Baidu map or the detail screen. The constructor
 * used picks the mode: a ViewGroup for the list, a MapView for markers, or a bare Activity context
 * for detail and comments. Paging state (pageindex, hasInit, the inherited isRunning flag) is
 * shared by the list and comment paths. onRefresh and loadMore post requests whose responses come
 * back through handleMessage. Marker clicks toggle a highlighted marker and a popup that opens
 * TechDetailActivity.
 */
package com.ralmelio.car.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.activity.TechDetailActivity;
import com.ralmelio.car.adapters.TechCommentListAdapter;
import com.ralmelio.car.adapters.TechListAdapter;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.TechCommentInfo;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.models.TechOrderOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance can serve as both the pull-to-refresh listener of the list and the marker click
 * listener of the map.
 */
public class TechHandler extends BaseHandler implements
        XListView.IXListViewListener,BaiduMap.OnMarkerClickListener {
    /**
     * The result codes are passed with each request and come back as msg.what. For
     * WHAT_DETAIL_MAP, msg.obj must be a TechInfo object rather than JSON text.
     */
    public static final int WHAT_LIST_MAP = 1;
    public static final int WHAT_LIST = 2;
    public static final int WHAT_DETAIL = 3;
    public static final int WHAT_DETAIL_MAP = 4;
    public static final int WHAT_LIST_COMMENT = 5;
    TechListAdapter adapter;
    XListView lv;
    DecimalFormat df1 = new DecimalFormat("#");
    DecimalFormat df2 = new DecimalFormat("#.00");
    DecimalFormat df3 = new DecimalFormat("#.0");
    /**
     * The page sent with list and comment requests. A value of 1 makes list() treat the response
     * as a refresh.
     */
    public int pageindex = 1;
    /**
     * Ids that already have a marker, so a repeated listMap response does not add a second marker
     * for the same technician.
     */
    private List<Long> lstTechId = new ArrayList<Long>();
    TechOrderOption orderOption = TechOrderOption.Star;

    private ViewGroup viewGroup = null;

    /**
     * Whether lv already has an adapter. The first response calls setAdapter, and later responses
     * only notify the adapter and stop the load-more footer.
     */
    private boolean hasInit = false; // 是否初始化过
    
    /**
     * Every page is appended to this list, and the list is cleared on page 1. The adapter is built
     * from it once, so it is mutated in place.
     */
    private List<TechInfo> mData = new ArrayList<TechInfo>();
    ImageLoadHandler handler;

    private MapView mMapView;

    /**
     * Used for the detail screen: detail() and listComment() find their views through the context
     * cast to Activity.
     */
    public TechHandler( Context context) {
        super(context);
        handler = new ImageLoadHandler();
    }
    
    /**
     * Used for the paged list: list() finds lv inside viewGroup, and orderOption sets the sort
     * sent with every list request.
     */
    public TechHandler(Context context, ViewGroup viewGroup, TechOrderOption orderOption) {
        super(context);
        this.viewGroup = viewGroup;

        handler = new ImageLoadHandler();

        this.orderOption = orderOption;
    }

    /**
     * Used for the map: listMap, detailMap and onMarkerClick all call mMapView.getMap().
     */
    public TechHandler(Context context, MapView mapView) {
        super(context);
        this.mMapView = mapView;
        handler = new ImageLoadHandler();
    }
    private TechInfo techInfo;

    public TechInfo getTechInfo() {
        return techInfo;
    }

    private Marker currentMarker;

    public Marker getCurrentMarker() {
        return currentMarker;
    }

    /**
     * Only forgets the selection. The marker keeps whatever icon it currently has.
     */
    public void clearCurrentMarker() {
        currentMarker = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Nothing is parsed once the base handler has flagged an exception or destruction.
        if (!(isException | isDestroy)) {
            String content = "";
            // A null obj becomes an empty string, and the check below then returns without
            // dispatching anything.
            if (msg.obj == null) {
                content = "";
            } else
                content = msg.obj.toString();

            ListInfo<TechInfo> lst = null;

            if (TextUtils.isEmpty(content)) {
                System.out.println("content为空！");
                return;
            }

            switch (msg.what) {
            case WHAT_LIST_MAP:
                lst = JsonHelper.fromJson(content,new TypeToken<ListInfo<TechInfo>>() {});
                listMap(lst);
                break;
            case WHAT_LIST:
                lst = JsonHelper.fromJson(content,new TypeToken<ListInfo<TechInfo>>() {});
                list(lst);
                break;
            case WHAT_DETAIL:
                SimpleInfo<TechInfo> info = JsonHelper.fromJson(content,new TypeToken<SimpleInfo<TechInfo>>() {});
                detail(info);
                break;
            case WHAT_DETAIL_MAP:
                // This case skips JSON parsing and casts the object directly, so the sender must
                // put a TechInfo in msg.obj.
                detailMap((TechInfo) msg.obj);
                break;
            case WHAT_LIST_COMMENT:
                ListInfo<TechCommentInfo> lstComment = JsonHelper.fromJson(content,new TypeToken<ListInfo<TechCommentInfo>>() {});
                listComment(lstComment);
                break;
            }
        }
    }

    /**
     * Appends one page of comments to mDataComment and shows it in the detail screen's lv. Nothing
     * happens unless the code is 1.
     */
    private void listComment(ListInfo<TechCommentInfo> lstComment) {
        if (lstComment.getCode() == 1) {
            Activity activity = (Activity) context;
            if (mDataComment == null) {
                mDataComment = new ArrayList<TechCommentInfo>();
            }

            // The lookup goes through the Activity rather than viewGroup, because the detail
            // constructor leaves viewGroup null.
            if (lv == null)
                lv = activity.findViewById(R.id.lv);

            if (lv != null) {
                if (lstComment.getDatas() != null) {
                    for (TechCommentInfo comment : lstComment.getDatas()) {
                        mDataComment.add(comment);
                    }

                    if (lstComment.getDatas().size() == 0) {
                        lv.setPullLoadEnable(false);
                    }
                } else {
                    lv.setPullLoadEnable(false);
                }

                // A page of fewer than 10 items counts as the last page. For example, 7 items
                // disable load-more and 10 items enable it. A null data list also disables it.
                if (lstComment.getDatas() == null || lstComment.getDatas().size() < 10) {
                    lv.setPullLoadEnable(false);
                } else
                    lv.setPullLoadEnable(true);

                if (adapterComment == null) {
                    adapterComment = new TechCommentListAdapter(context, mDataComment);
                }

                if (!hasInit) {
                    hasInit = true;
                    lv.setAdapter(adapterComment);
                } else {
                    adapterComment.notifyDataSetChanged();
                    lv.stopLoadMore();
                }
            }
        }
    }

    private List<TechCommentInfo> mDataComment;
    TechCommentListAdapter adapterComment;

    /**
     * Caches each technician, then merges the page into mData and refreshes lv.
     */
    private void list(ListInfo<TechInfo> info) {
        if (info.getCode() == 1) {
            if (info.getDatas() != null) {
            	for (TechInfo techInfo: info.getDatas()) {
            		TechInfo.cacheTechInfo(techInfo);
    			}
            }
            if (mData == null) {
                mData = new ArrayList<TechInfo>();
            }

            // Resetting hasInit makes the branch below call setAdapter again instead of
            // notifyDataSetChanged.
            if (pageindex == 1) {
                mData.clear();
                hasInit = false; // setAdapter below ends the pull-to-refresh
            }

            if (lv == null) {
                // This lookup depends on the ViewGroup constructor having been used.
                lv = viewGroup.findViewById(R.id.lv);
            }

            if (lv != null) {
                if (info.getDatas() != null) {
                    for (TechInfo tech : info.getDatas()) {
                        mData.add(tech);
                    }

                    if (info.getDatas().size() == 0) {
                        lv.setPullLoadEnable(false);
                    }
                } else {
                    lv.setPullLoadEnable(false);
                }

                if (info.getDatas() == null || info.getDatas().size() < 10) {
                    lv.setPullLoadEnable(false);
                } else
                    lv.setPullLoadEnable(true);

                if (adapter == null) {
                    adapter = new TechListAdapter(context, mData);
                    adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent 			intent  = new Intent(context, TechDetailActivity.class);
                            // The row's tag under R.id.id is read as a string and parsed into the
                            // Long id extra that TechDetailActivity receives.
                            intent.putExtra("id", Long.valueOf(view.getTag(R.id.id).toString()));
                            context.startActivity(intent);
                            Utility.InAnim((Activity) context);
                        }
                    });
                }

                if (!hasInit) {
                    hasInit = true;
                    lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    lv.stopLoadMore();
                }
            }
        }
    }

    /**
     * Adds a marker for each returned technician whose id has not been seen yet. It then makes
     * this handler the map's marker click listener.
     */
    private void listMap(ListInfo<TechInfo> info) {
        if (mMapView != null) {
            BaiduMap 	mBaiduMap = mMapView.getMap();
            if (info.getCode() == 1) {
                if (info.getDatas() != null) {
                    for (TechInfo techInfo : info.getDatas()) {
                        if (!lstTechId.contains(techInfo.getId())) {
                            //加入缓存
					        TechInfo.cacheTechInfo(techInfo);
                            lstTechId.add(techInfo.getId());
                            // 生成经纬度
                            LatLng 			ll = new LatLng(techInfo.getLat(), techInfo.getLng());
                            
                            // Each marker starts with the plain location icon. onMarkerClick swaps
                            // it for location_on while the marker is selected.
                            OverlayOptions 	ooD = new MarkerOptions()
									                    .position(ll)
									                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location))
									                    .zIndex(9).period(10);
                           
                            Marker 			marker = (Marker) mBaiduMap.addOverlay(ooD);
                            Bundle 			data = new Bundle();
                            // onMarkerClick reads the technician back from the key "data" to fill
                            // its popup.
                            data.putSerializable("data", techInfo);
                            marker.setExtraInfo(data);
                            // 保存扩展信息 item
                        }
                    }
                    
                    // The static field holds whichever listener was registered last. It is removed
                    // first so that only this handler reacts to marker clicks.
                    if(MainActivity.markerClickListener!=null)
                        mBaiduMap.removeMarkerClickListener(MainActivity.markerClickListener);
                    
                    MainActivity.markerClickListener = this;
                    mBaiduMap.setOnMarkerClickListener(this);
                }
            }
        }
    }
    
    /**
     * Only the remembered ids are cleared. The next listMap therefore adds a marker for every
     * returned technician, including ones drawn before.
     */
    public void ClearMap()
    {
    	lstTechId.clear();
    }

    /**
     * Draws one marker for a technician handed over directly. It does no id check and no code
     * check, and it requires the map constructor.
     */
    private void detailMap(TechInfo techInfo) {
        //加入缓存
        TechInfo.cacheTechInfo(techInfo);
        BaiduMap mBaiduMap = mMapView.getMap();
        // 生成经纬度
        LatLng ll = new LatLng(techInfo.getLat(), techInfo.getLng());
        // 加入图层
        OverlayOptions ooD = new MarkerOptions().position(ll).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.location)).zIndex(9)
                .period(10);
        Marker marker = (Marker) mBaiduMap.addOverlay(ooD);
        // 保存扩展信息 item
        Bundle data = new Bundle();
        data.putSerializable("data", techInfo);
        marker.setExtraInfo(data);
    }

    /**
     * Fills the detail header, wires the comment list's load-more, and requests the first comment
     * page. A code other than 1 only shows a toast.
     */
    private void detail(SimpleInfo<TechInfo> info) {
        if (info.getCode() == 1) {
            this.techInfo = info.getDatas();
            //加入缓存
            TechInfo.cacheTechInfo(this.techInfo);
            Activity activity = (Activity) context;
            ImageView imgLogo = activity.findViewById(R.id.imgLogo);
            TextView tvName = activity.findViewById(R.id.tvName);
            RatingBar rbLevel = activity.findViewById(R.id.rbLevel);
            TextView tvServiceCount = activity.findViewById(R.id.tvServiceCount);
            TextView tvAbility = activity.findViewById(R.id.tvAbility);

            // If the layout has no tvName, none of these views are filled and no comments are
            // requested.
            if (tvName != null) {
                Drawable logo = AsyncImageLoader.loadDrawable(context,
                        imgLogo, techInfo.getLogo(), handler, ImageLoadHandler.WHAT_LOAD,
                        R.drawable.tech_logo);
                if (logo != null) {
                    imgLogo.setImageDrawable(logo);
                }
                
                tvName.setText(techInfo.getRealname());
                // If getLevel throws, the rating falls back to 4.
                float level=4;
                try {
                    level =  (float)techInfo.getLevel(); 
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                }
                rbLevel.setRating(level);
                tvServiceCount.setText(techInfo.getService_count() + "");
                tvAbility.setText(techInfo.getAbility_id_string());
                // This local lv shadows the field. listComment later finds the same view again and
                // stores it in the field.
                XListView lv =  activity.findViewById(R.id.lv);
                lv.setPullRefreshEnable(false);
                lv.setPullLoadEnable(true);
                lv.setAutoLoadEnable(false);
                lv.setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onLoadMore() {
                        // This increments the same pageindex field that the technician list uses.
                        if (!isRunning) {
                            isRunning = true;

                            pageindex++;

                            Map<String, Object> parms = TechApi.techCommentList(techInfo.getId(), pageindex);
                            Utility.requestData(TechHandler.this, WHAT_LIST_COMMENT, parms, false);
                        }
                    }
                });
                // Page 1 is requested literally and pageindex is left unchanged. With the default
                // pageindex of 1, the first load-more therefore asks for page 2.
                Map<String, Object> parms = TechApi.techCommentList(techInfo.getId(), 1);

                Utility.requestData(this, WHAT_LIST_COMMENT, parms, false);
            }
        } else {
            Utility.showToast(context, "加载失败");
        }
    }

    @Override
    public void onRefresh() {
        // Resets pageindex to 1 so that list() clears mData and sets the adapter again when the
        // response arrives.
        if (!isRunning) {
            isRunning = true;
            pageindex = 1;

            String url = Utility.getAPIUrl("/api");

            AsyncHttpRequestHelper.post(this, WHAT_LIST, url, Utility.getAPIParms(TechApi.loadTech(orderOption.getValue(), pageindex)));
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {
        if (!isRunning) {
            isRunning = true;

            String url = Utility.getAPIUrl("/api");

            // The page number is incremented before posting. For example, after a refresh sets
            // page 1, this request asks for page 2.
            pageindex++;

            AsyncHttpRequestHelper.post(this, WHAT_LIST, url, Utility.getAPIParms(TechApi.loadTech(orderOption.getValue(), pageindex)));
        }
    }

    /**
     * Kept in a field so that the animation listener can show the same window again.
     */
    private InfoWindow mInfoWindow;
    @SuppressLint("InflateParams")
    @Override
    public boolean onMarkerClick(final Marker marker) {
    	BaiduMap mBaiduMap = mMapView.getMap();

    	// The previous marker's highlight is undone before the new marker is compared or
    	// highlighted.
    	if (currentMarker != null) { //恢复原有的图片
            currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
        }
        // A second click on the selected marker closes the popup and centres the map on it at zoom
        // 15.
        if (marker.equals(currentMarker)) { //当前选中的Marker
            currentMarker = null;
            mBaiduMap.hideInfoWindow();
            LatLng ll = marker.getPosition();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
            mBaiduMap.animateMapStatus(u);
        } else {
            currentMarker = marker;
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_on));
            
            // The MapView is passed as parent only for layout params. false keeps the view
            // unattached, because the InfoWindow displays it.
            View viewShow = ((Activity) context).getLayoutInflater()
					            .inflate(R.layout.tech_location, mMapView, false);
            final LinearLayout rlContainer = viewShow
                    .findViewById(R.id.rlContainer);
            Serializable objData = marker.getExtraInfo().getSerializable("data");
            if(objData instanceof TechInfo)
            {
            	final TechInfo techInfo = (TechInfo) objData;
            	// 填充弹出窗口的技师信息
	            if (techInfo != null) {
                    ImageView imgLogo =  viewShow.findViewById(R.id.imgLogo);
                    TextView tvName =  viewShow.findViewById(R.id.tvName);
                	RatingBar rbLevel =  viewShow.findViewById(R.id.rbLevel);
                	tvName.setText(techInfo.getRealname());
	                try{
	                	float level = (float) techInfo.getLevel();
	                	// A level of 0 is shown as 4 stars, the same fallback used when getLevel
	                	// throws.
	                	if(level==0) level = 4;
	                	rbLevel.setRating(level);
	                }catch(Exception ex)
	                {
                        ex.printStackTrace();
	                	rbLevel.setRating(4);
	                }


                    String imageUrl = techInfo.getLogo();
					if (!TextUtils.isEmpty(imageUrl)) {
						Drawable logo = AsyncImageLoader.loadDrawable(context, imgLogo, imageUrl, handler, ImageLoadHandler.WHAT_LOAD, R.drawable.tech_logo);
						if (logo != null) {
						    imgLogo.setImageDrawable(logo);
						}
					}

					//计算文字的宽度作为 LinearLayout 的宽度
                    LinearLayout llInfo = viewShow.findViewById(R.id.llInfo);
                    ViewGroup.LayoutParams lp = llInfo.getLayoutParams();
                    // This sets the wrap width. For example, a 1080 px display with a 120 px logo
                    // gives (1080 − 120) × 0.8 = 768 px.
                    lp.width = (int)((Utility.getDisplayWidth(context) - imgLogo.getLayoutParams().width) * 0.8);
					// The name is laid out at that width, and the widest resulting line becomes
					// the info block's width, with a floor of 200. For example, a name measuring
					// 150 px gives 200.
					Layout l = new StaticLayout(tvName.getText(), tvName.getPaint(), lp.width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
					float max = 0.0f;
					for (int i = 0; i < l.getLineCount(); i++)
					    //获得每行的最大宽度
						max = Math.max(max, l.getLineWidth(i));
					if(max < 200)
					    max = 200;
					lp.width = (int) max;
					llInfo.setLayoutParams(lp);
	            }
	            //跳转详细信息
                viewShow.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        // The selection is reset first, so the marker shows the plain icon when
                        // the user comes back from the detail screen.
                        currentMarker = null;
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
                        mBaiduMap.hideInfoWindow();
                        LatLng ll = marker.getPosition();
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
                        mBaiduMap.animateMapStatus(u);

						Intent showIntent = new Intent(context, TechDetailActivity.class);
						showIntent.putExtra("id", techInfo.getId());
						context.startActivity(showIntent);
                        Utility.InAnim((Activity) context);
                    }
				});

				LatLng ll = marker.getPosition();
				// The negative y offset, taken from location_pop, raises the popup above the
				// marker's position.
				mInfoWindow = new InfoWindow(viewShow, ll,-context.getResources().getDimensionPixelSize(R.dimen.location_pop));
				mBaiduMap.showInfoWindow(mInfoWindow);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
                mBaiduMap.animateMapStatus(u);
                
				// The popup grows from 30% to full size over 160 ms. Its pivot is the horizontal
				// centre and the bottom edge, so it appears to rise out of the marker.
				ScaleAnimation sAnim = new ScaleAnimation(0.3f, 1, 0.3f, 1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 1.0f);
				sAnim.setDuration(160);
				sAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
					public void onAnimationStart(Animation animation) {
                        rlContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
					public void onAnimationRepeat(Animation animation) {
					}
                    @Override
					public void onAnimationEnd(Animation animation) {
                        rlContainer.setVisibility(View.VISIBLE);
                        rlContainer.clearAnimation();
                        // The info window is shown again once the container has reached full
                        // scale.
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                });
				rlContainer.startAnimation(sAnim);
            }
            else
            {
            	// If the extra is not a TechInfo, no popup is shown, but the marker stays
            	// highlighted and becomes currentMarker.
            	LogHelper.e(TechHandler.class.getSimpleName(), "data数据类型错误");
            }
        }

        return true;
    }
}
