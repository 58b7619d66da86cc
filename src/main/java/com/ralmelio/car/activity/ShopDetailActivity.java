/*
 * Shows a shop's details. It requests the data through ShopHandler using the "id" string extra and
 * switches between a details fragment and a comments fragment in flContainer. Banner visibility is
 * state shared by detail(), comment() and the fling gesture. Showing details or flinging down
 * brings layoutBanner back and slides layoutMain down. Showing comments or flinging up slides
 * layoutMain up, and the banner is set to GONE only when that slide ends. A tap on the phone
 * number opens a call dialog, and a tap on the address opens a map using coordinates held as tags
 * on the address view.
 */
package com.ralmelio.car.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.fragment.ShopCommentFragment;
import com.ralmelio.car.fragment.ShopMoreDetailFragment;
import com.ralmelio.car.handlers.ShopHandler;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class ShopDetailActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The shop id arrives as a string. It is sent as is in the detail request and parsed to an
     * int, defaulting to 0, for the comments fragment.
     */
    public static final String KEY_ID = "id";

    LinearLayout layoutBanner;
    LinearLayout layoutMain;

    TextView tvPhone, tvAddress;
    Button btnDetail, btnComment;
    /**
     * Fed only from touches on layoutMain, through onTouch.
     */
    GestureDetector mGestureDetector;
    ShopMoreDetailFragment detailFragment;
    ShopCommentFragment commentFragment;
    ShopHandler shopHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        // The detector is built before layoutMain gets its touch listener, because onTouch calls
        // mGestureDetector without a null check.
        initGestureDetector();
        layoutBanner = (LinearLayout) this.findViewById(R.id.layoutBanner);
        layoutMain = (LinearLayout) this.findViewById(R.id.layoutMain);
        layoutMain.setOnTouchListener(this);

        ImageView imgLogo = (ImageView) this.findViewById(R.id.imgLogo);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgLogo.getLayoutParams();
        // The logo height is two fifths of the display width. Multiplying before dividing keeps
        // integer precision: a width of 1080 gives 2160 / 5 = 432 px.
        lp.height = Utility.getDisplayWidth(this) * 2 / 5;
        imgLogo.setLayoutParams(lp);

        String id = getIntent().getStringExtra(KEY_ID);

        shopHandler = new ShopHandler(this);
        initData(id);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) this.findViewById(R.id.tvAddress);
        tvPhone.setOnClickListener(this);
        tvAddress.setOnClickListener(this);

        btnDetail = (Button) this.findViewById(R.id.btnDetail);
        btnComment = (Button) this.findViewById(R.id.btnComment);
        btnDetail.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        // Opens on the details tab. Because the banner only animates in detail() when it is GONE,
        // no slide runs on first open if the banner starts out visible.
        detail();
    }

    private void initData(String id) {
        Map<String, Object> parms = ShopApi.loadShopDetail(id);
        Utility.requestData(shopHandler, ShopHandler.WHAT_DETAIL, parms);
    }

    /**
     * Returning false leaves the event unconsumed, so the gesture detector only watches the
     * touches and the views still receive them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPhone:
                callPhone();
                break;
            case R.id.tvAddress:
                navMap();
                break;
            case R.id.btnDetail:
                detail();
                break;
            case R.id.btnComment:
                comment();
                break;
        }
    }

    /**
     * Each coordinate stays 0 when its tag is absent. The map opens only when both are greater
     * than 0: for example, latitude 31.2 with longitude 121.5 opens ShopMapActivity, while a zero
     * or negative value only prints a message.
     */
    private void navMap() {
        double longitude = 0, latitude = 0;
        Object obj = tvAddress.getTag(R.id.longitude);
        if (obj != null) {
            longitude = Double.parseDouble(obj.toString());
        }
        obj = tvAddress.getTag(R.id.latitude);
        if (obj != null) {
            latitude = Double.parseDouble(obj.toString());
        }

        if (latitude > 0 && longitude > 0) {
            Intent intent = new Intent(this, ShopMapActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            TextView tvShopTitle = (TextView) findViewById(R.id.tvShopTitle);
            // The shop name is optional, so the extra is added only when the title view exists.
            if (tvShopTitle != null) {
                intent.putExtra("ShopName", tvShopTitle.getText().toString());
            }
            startActivity(intent);
            Utility.InAnim(this);
        } else {
            System.out.println("坐标为空");
        }
    }

    /**
     * Kept as a field so the call button's listener, created before the dialog exists, can dismiss
     * it after dialing.
     */
    AlertDialog dialog;

    /**
     * Empty phone text does nothing. Hyphens are removed only from the number that gets dialed:
     * "021-1234" is dialed as "0211234", while the dialog shows the original text after the
     * shop_phone string. The negative button has no listener.
     */
    private void callPhone() {
        String phone = tvPhone.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            final String callPhone = phone.replace("-", "");
            View.OnClickListener click = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.ralmelio.android.utils.Utility.CallPhone(ShopDetailActivity.this, callPhone);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            String content = getString(R.string.shop_phone) + phone;
            dialog = DialogHelper.showAlertDialog(this, null, content, true,
                    getString(R.string.call), click, getString(R.string.button_negative), null);
        }
    }

    /**
     * Each fragment is created and added the first time its tab is shown, and only shown or hidden
     * after that. Both tabs therefore keep their state, and each fragment is added to flContainer
     * only once.
     */
    private void detail() {
        btnDetail.setBackgroundResource(R.drawable.bg_blue_bottom);
        btnDetail.setTextColor(getResources().getColor(R.color.blue));
        btnComment.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
        btnComment.setTextColor(getResources().getColorStateList(R.color.blue_selector));

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (detailFragment == null) {
            detailFragment = new ShopMoreDetailFragment();
            ft.add(R.id.flContainer, detailFragment);
        } else {
            ft.show(detailFragment);
        }
        if (commentFragment != null) {
            ft.hide(commentFragment);
        }
        ft.commit();

        // The banner is made visible first, then layoutMain slides from minus the banner height
        // back to 0. For a banner 200 px high, the content starts 200 px up, where it sat while
        // the banner was hidden, and moves down into place.
        if (layoutBanner.getVisibility() == View.GONE) {
            layoutBanner.setVisibility(View.VISIBLE);
            TranslateAnimation ma = new TranslateAnimation(0, 0, -layoutBanner.getHeight(), 0);
            ma.setDuration(600);
            ma.setFillEnabled(true);
            layoutMain.startAnimation(ma);
            ma.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    private void comment() {
        btnComment.setBackgroundResource(R.drawable.bg_blue_bottom);
        btnComment.setTextColor(getResources().getColor(R.color.blue));
        btnDetail.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
        btnDetail.setTextColor(getResources().getColorStateList(R.color.blue_selector));

        // The comments fragment gets the shop id once, when it is created. Showing it again later
        // does not reset the id.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (commentFragment == null) {
            commentFragment = new ShopCommentFragment();
            commentFragment.setShopId(Utility.parseInteger(getIntent().getStringExtra(KEY_ID), 0));
            ft.add(R.id.flContainer, commentFragment);
        } else {
            ft.show(commentFragment);
        }
        if (detailFragment != null) {
            ft.hide(detailFragment);
        }
        ft.commit();

        if (layoutBanner.getVisibility() == View.VISIBLE) {
            // Slides layoutMain up by the banner height. The banner is set GONE only in
            // onAnimationEnd, so the layout does not jump before the slide finishes, and only if
            // the comment tab is still shown then.
            TranslateAnimation ma = new TranslateAnimation(0, 0, 0, -layoutBanner.getHeight());
            ma.setDuration(600);
            ma.setFillEnabled(true);
            layoutMain.startAnimation(ma);
            ma.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!commentFragment.isHidden()) {
                        layoutBanner.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A negative margin leaves the layout unchanged.
     */
    public void setTopMargin(LinearLayout mLayout, int margin) {
        // Zero passes this check and clears the margin.
        if (margin >= 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
            lp.topMargin = margin;
            mLayout.setLayoutParams(lp);
        }
    }

    /**
     * Returns topMargin, matching setTopMargin.
     */
    public int getTopMargin(LinearLayout mLayout) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        return lp.topMargin;
    }

    /**
     * 获取手势事件的对象
     */
    private void initGestureDetector() {

        // Only onFling acts: it compares where the fling started and ended to show or hide the
        // banner. The other callbacks return false or only log.
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent arg0) {
                return false;
            }

            /**
             * 拖动滑动
             */
            @Override
            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return false;
            }

            /**
             * 长按
             */
            @Override
            public void onLongPress(MotionEvent arg0) {
                Log.e("ddm", "onLongPress");
            }

            /**
             * 抛出（决定性动作）
             */
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float arg2, float arg3) {
                Log.e("ddm", "onFling");
                // event1 is where the fling starts and event2 where it ends. Screen y grows
                // downward, so a larger end y means a downward fling, and the banner comes back
                // only if it is currently GONE.
                if (event2.getY() > event1.getY() && layoutBanner.getVisibility() == View.GONE) {// 下滑

                    layoutBanner.setVisibility(View.VISIBLE);
                    TranslateAnimation ma = new TranslateAnimation(0, 0, -layoutBanner.getHeight(), 0);
                    ma.setDuration(600);
                    ma.setFillEnabled(true);
                    layoutMain.startAnimation(ma);
                    ma.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                } else if (event2.getY() < event1.getY() && layoutBanner.getVisibility() == View.VISIBLE) {// 上滑

                    // Slides the content up by the banner height and sets the banner to GONE when
                    // the slide ends. Unlike comment(), this path does not check which tab is
                    // shown before hiding the banner.
                    TranslateAnimation ma = new TranslateAnimation(0, 0, 0, -layoutBanner.getHeight());
                    ma.setDuration(600);
                    ma.setFillEnabled(true);
                    layoutMain.startAnimation(ma);
                    ma.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layoutBanner.setVisibility(View.GONE);
                        }
                    });
                }

                // Returning false here does not consume the event.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent arg0) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }
        });

    }
}
