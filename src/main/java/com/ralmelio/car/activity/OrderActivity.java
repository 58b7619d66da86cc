/*
 * Shows orders on three pages: unpaid orders, paid orders, and the coupon comment list, each with
 * a tab button above. orderStatus holds the selected tab's value. It comes from the
 * KEY_ORDERSTATUS extra (WaitPay by default), is replaced by onNewIntent and is applied again in
 * every onResume. WaitPay, Payed and Comment each set orderStatus, restyle the buttons and move
 * the pager. Swiping only restyles the buttons through onPageSelected and leaves orderStatus
 * unchanged.
 */
package com.ralmelio.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmelio.car.R;
import com.ralmelio.car.fragment.CouponCommentListFragment;
import com.ralmelio.car.fragment.OrderListFragment;
import com.ralmelio.car.models.OrderStatusOption;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    Button btn1;
    Button btn2;
    Button btn3;
    /**
     * The array index matches the page position: btn1 is page 0, btn2 is page 1 and btn3 is page
     * 2.
     */
    Button[] buttons = new Button[3];
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;

    public static final String KEY_ORDERSTATUS = "ORDERSTATUS";
    /**
     * Any value other than WaitPay or Payed selects the comment tab, both in onCreate and in
     * onResume.
     */
    int orderStatus = OrderStatusOption.WaitPay.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        orderStatus = this.getIntent().getIntExtra(KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        buttons[0] = btn1;
        buttons[1] = btn2;
        buttons[2] = btn3;
        for (Button button : buttons) {
            button.setOnClickListener(this);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild any fragment.
        mViewPager.setOffscreenPageLimit(3);
        OrderListFragment fragmentWaitPay = new OrderListFragment(OrderStatusOption.WaitPay);
        OrderListFragment fragmentPayed = new OrderListFragment(OrderStatusOption.Payed);
        CouponCommentListFragment fragmentComment = new CouponCommentListFragment();
        // Insertion order fixes page positions 0, 1, 2. WaitPay, Payed and Comment depend on
        // these positions.
        mFragments.add(fragmentWaitPay);
        mFragments.add(fragmentPayed);
        mFragments.add(fragmentComment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mFragments.get(arg0);
            }
        };
        mViewPager.setAdapter(mAdapter);

        // Restyles the buttons to match the page after a swipe. Because orderStatus is left alone,
        // the next onResume returns to the tab last chosen by a button or an intent.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                resetTabBtn();
                switch (position) {
                    case 0:
                        btn1.setBackgroundResource(R.drawable.bg_blue_bottom);
                        btn1.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case 1:
                        btn2.setBackgroundResource(R.drawable.bg_blue_bottom);
                        btn2.setTextColor(getResources().getColorStateList(R.color.blue));

                        break;
                    case 2:
                        btn3.setBackgroundResource(R.drawable.bg_blue_bottom);
                        btn3.setTextColor(getResources().getColorStateList(R.color.blue));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (orderStatus == OrderStatusOption.WaitPay.getValue()) {
            WaitPay();
        } else if (orderStatus == OrderStatusOption.Payed.getValue()) {
            Payed();
        } else {
            Comment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new one; onResume, which follows
        // onNewIntent, then applies the new status.
        this.setIntent(intent);
        orderStatus = this.getIntent().getIntExtra(KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
    }

    protected void onResume() {
        super.onResume();
        if (orderStatus == OrderStatusOption.WaitPay.getValue()) {
            WaitPay();
        } else if (orderStatus == OrderStatusOption.Payed.getValue()) {
            Payed();
        } else {
            Comment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                WaitPay();
                break;
            case R.id.btn2:
                Payed();
                break;
            case R.id.btn3:
                Comment();
                break;

            default:
                break;
        }
    }

    /**
     * Puts every button back to its selector styling so that exactly one can be highlighted
     * afterwards.
     */
    protected void resetTabBtn() {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
            button.setTextColor(getResources().getColorStateList(R.color.blue_selector));
        }
    }

    private void WaitPay() {
        orderStatus = OrderStatusOption.WaitPay.getValue();
        resetTabBtn();
        btn1.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn1.setTextColor(getResources().getColor(R.color.blue));
        mViewPager.setCurrentItem(0);
    }

    private void Payed() {
        orderStatus = OrderStatusOption.Payed.getValue();
        resetTabBtn();
        btn2.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn2.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(1);
    }

    private void Comment() {
        orderStatus = OrderStatusOption.Comment.getValue();
        resetTabBtn();
        btn3.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn3.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(2);
    }
}
