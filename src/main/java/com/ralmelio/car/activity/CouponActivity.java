/*
 * A three-tab coupon screen: three buttons over a ViewPager holding three CouponListFragment pages
 * (NoUse, Used, Invalidate). Tapping a button highlights it and moves the pager. Swiping fires
 * onPageSelected, which highlights the matching button. Each highlight first calls resetTabBtn to
 * return all buttons to their selector styles, then gives the active button the solid bottom
 * background and blue text.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmelio.car.R;
import com.ralmelio.car.fragment.CouponListFragment;
import com.ralmelio.car.models.CouponStatusOption;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Button index, fragment index in mFragments, and pager position must match: 0 is NoUse, 1 is
	 * Used, 2 is Invalidate.
	 */
	Button[] buttons = new Button[3];
    Button btnNoUse, btnUsed, btnInvalidate;
    private FragmentPagerAdapter mAdapter;

    private ViewPager mViewPager;

    private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
        btnNoUse = (Button) findViewById(R.id.btnNoUse);
        btnUsed = (Button) findViewById(R.id.btnUsed);
        btnInvalidate = (Button) findViewById(R.id.btnInvalidate);
        buttons[0] = btnNoUse;
        buttons[1] = btnUsed;
        buttons[2] = btnInvalidate;
        for (Button button : buttons) {
            button.setOnClickListener(this);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only three pages, a limit of 3 keeps every page attached. Switching tabs then never
        // destroys and rebuilds a coupon list.
        mViewPager.setOffscreenPageLimit(3);
        CouponListFragment fragmentNouse = new CouponListFragment(CouponStatusOption.NoUse);
        CouponListFragment fragmentUse = new CouponListFragment(CouponStatusOption.Used);
        CouponListFragment fragmentInvalidate = new CouponListFragment(CouponStatusOption.Invalidate);
        mFragments.add(fragmentNouse);
        mFragments.add(fragmentUse);
        mFragments.add(fragmentInvalidate);

        // getItem returns the prebuilt fragments instead of creating new ones. getCount follows
        // the list size, so adding a page means adding a fragment and a button at the same index.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
       
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
        	
            @Override
            public void onPageSelected(int position)
            {
                // All tabs are reset before one is highlighted. Without that, the tab highlighted
                // before would stay highlighted. A position outside 0–2 would leave every tab
                // reset.
                resetTabBtn();
                switch (position) {
                case 0:
                	btnNoUse.setBackgroundResource(R.drawable.bg_blue_bottom);
                	btnNoUse.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case 1:
                	btnUsed.setBackgroundResource(R.drawable.bg_blue_bottom);
                	btnUsed.setTextColor(getResources().getColorStateList(R.color.blue));
                    break;
                case 2:
                    btnInvalidate.setBackgroundResource(R.drawable.bg_blue_bottom);
                    btnInvalidate.setTextColor(getResources().getColorStateList(R.color.blue));
                    break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNoUse:
			nouse();
			break;
		case R.id.btnUsed:
			used();
			break;
		case R.id.btnInvalidate:
			invalidate();
			break;
		default:
			break;
		}		
	}

	/**
     * 重置颜色
     */
    protected void resetTabBtn()
    {
        // Each button gets the selector drawable and colour list back, so its normal and pressed
        // looks apply again.
        for (Button button : buttons)
    	{
        	button.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
            button.setTextColor(getResources().getColorStateList(R.color.blue_selector));
    	}
    }

	/**
	 * The button is highlighted before the pager moves. When the page actually changes,
	 * setCurrentItem triggers onPageSelected, which repeats the same reset and highlight.
	 */
	private void nouse() {
        resetTabBtn();
    	btnNoUse.setBackgroundResource(R.drawable.bg_blue_bottom);
    	btnNoUse.setTextColor(getResources().getColor(R.color.blue));
        mViewPager.setCurrentItem(0);
	}

	private void used() {
        resetTabBtn();
        btnUsed.setBackgroundResource(R.drawable.bg_blue_bottom);
        btnUsed.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(1);        
	}

	private void invalidate() {
        resetTabBtn();
        btnInvalidate.setBackgroundResource(R.drawable.bg_blue_bottom);
        btnInvalidate.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(2);
	}

}
