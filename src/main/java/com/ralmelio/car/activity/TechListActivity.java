/*
 * Hosts two technician lists in a ViewPager, one TechListFragment ordered by Star and one by
 * UseCount, with two tab buttons above them. Page 0 is Star and pairs with btn1, and page 1 is
 * UseCount and pairs with btn2. Tapping a button restyles the tabs and moves the pager. Swiping
 * fires onPageSelected, which applies the same styling, so both paths keep the highlighted tab in
 * step with the visible page.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmelio.car.R;
import com.ralmelio.car.fragment.TechListFragment;
import com.ralmelio.car.models.TechOrderOption;

import java.util.ArrayList;
import java.util.List;

public class TechListActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	Button btn1;
	Button btn2;
	/**
	 * Holds the same two buttons as btn1 and btn2 so the listener loop and resetTabBtn can treat
	 * them alike.
	 */
	Button[] buttons = new Button[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tech_list);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		buttons[0] = btn1;
		buttons[1] = btn2;
		for (Button btn : buttons) {
			btn.setOnClickListener(this);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// With a limit of 3 and only two pages, neither fragment is torn down while the other one
		// is shown.
		mViewPager.setOffscreenPageLimit(3);

		TechListFragment fragmentStar = new TechListFragment(
				TechOrderOption.Star);
		TechListFragment fragmentUseCount = new TechListFragment(
				TechOrderOption.UseCount);

		// The order of insertion fixes the page indexes used by setCurrentItem and onPageSelected:
		// Star is 0 and UseCount is 1.
		mFragments.add(fragmentStar);
		mFragments.add(fragmentUseCount);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int index) {
				return mFragments.get(index);
			}
		};
		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Clearing both tabs first means only the newly selected one ends up highlighted.
				resetTabBtn();

				switch (index) {
				case 0:
					btn1.setBackgroundResource(R.drawable.bg_blue_bottom);
					btn1.setTextColor(getResources().getColor(R.color.blue));
					break;
				case 1:
					btn2.setBackgroundResource(R.drawable.bg_blue_bottom);
					btn2.setTextColor(getResources().getColorStateList(
							R.color.blue));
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

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			finish();
			break;
		case R.id.btn1:
			star();
			break;
		case R.id.btn2:
			useCount();
			break;

		}
	}

	/**
	 * When the page actually changes, setCurrentItem(0) also triggers onPageSelected, which
	 * applies this same styling again.
	 */
	private void star() {
		resetTabBtn();
		btn1.setBackgroundResource(R.drawable.bg_blue_bottom);
		btn1.setTextColor(getResources().getColor(R.color.blue));
		mViewPager.setCurrentItem(0);
	}

	private void useCount() {
		resetTabBtn();
		btn2.setBackgroundResource(R.drawable.bg_blue_bottom);
		btn2.setTextColor(getResources().getColorStateList(R.color.blue));
		mViewPager.setCurrentItem(1);
	}

	/**
	 * Gives both buttons the selector background and colour list, which is the unselected look,
	 * before a caller highlights one of them.
	 */
	protected void resetTabBtn() {
		for (Button bt : buttons) {
			bt.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
			bt.setTextColor(getResources().getColorStateList(
					R.color.blue_selector));
		}
	}
}
