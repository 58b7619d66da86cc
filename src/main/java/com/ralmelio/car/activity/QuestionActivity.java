/*
 * Shows the question lists in three pages, one per QuestionStatusOption value: WeiQiangDan,
 * YiQiangDan and YiWanCheng. The three tab buttons and the ViewPager are kept in step in both
 * directions. A button tap highlights that button and moves the pager, and a swipe fires
 * onPageSelected, which highlights the matching button. Opening the screen selects the first tab
 * and stores 0 under the "notificationNum" preference.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.fragment.QuestionListFragment;
import com.ralmelio.car.models.QuestionStatusOption;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseFragmentActivity implements View.OnClickListener {
    Button btn1, btn2, btn3;
    /**
     * The array order is the page order: buttons[i] is the tab for page i. resetTabBtn() loops
     * over this array.
     */
    Button[] buttons = new Button[3];
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        buttons[0] = btn1;
        buttons[1] = btn2;
        buttons[2] = btn3;
        for (Button b : buttons) {
            b.setOnClickListener(this);
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 is more than the two neighbours a three-page pager can have, so all three
        // fragments stay alive and are not rebuilt when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        QuestionListFragment fragmentWQD = new QuestionListFragment(QuestionStatusOption.WeiQiangDan);
        QuestionListFragment fragmentYQD = new QuestionListFragment(QuestionStatusOption.YiQiangDan);
        QuestionListFragment fragmentYWC = new QuestionListFragment(QuestionStatusOption.YiWanCheng);

        mFragments.add(fragmentWQD);
        mFragments.add(fragmentYQD);
        mFragments.add(fragmentYWC);
        // The adapter returns the fragments built above in list order, so index 0, 1 and 2 map to
        // the three status values in the order they were added.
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
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Runs on swipes and on setCurrentItem calls that change the page. It clears all three
            // tabs, then gives the selected one the solid underline and blue text.
            @Override
            public void onPageSelected(int arg0) {
                resetTabBtn();
                switch (arg0) {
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
                }
            }
        });


        // Highlights the first tab directly. On a new pager page 0 is already current, so
        // setCurrentItem(0) may not fire onPageSelected, and the highlight cannot rely on it.
        weiQiangDan();
        
        // 置为0
        PreferencesHelper.putDefault(this, "notificationNum", 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                weiQiangDan();
                break;
            case R.id.btn2:
                yiQiangDan();
                break;
            case R.id.btn3:
                yiWanCheng();
                break;
        }

    }

    /**
     * Returns every tab to its selector background and colour-state list, which is its unselected
     * look, before one tab is highlighted again.
     */
    protected void resetTabBtn() {
        for (Button b : buttons) {
            b.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
            b.setTextColor(getResources().getColorStateList(R.color.blue_selector));
        }
    }

    /**
     * Highlights the first tab and moves to page 0. When the page actually changes, onPageSelected
     * repeats the same highlighting.
     */
    private void weiQiangDan() {
        resetTabBtn();
        btn1.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn1.setTextColor(getResources().getColor(R.color.blue));
        mViewPager.setCurrentItem(0);
    }

    /**
     * Same pattern for the second tab and page 1.
     */
    private void yiQiangDan() {
        resetTabBtn();
        btn2.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn2.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(1);
    }

    /**
     * Same pattern for the third tab and page 2.
     */
    private void yiWanCheng() {
        resetTabBtn();
        btn3.setBackgroundResource(R.drawable.bg_blue_bottom);
        btn3.setTextColor(getResources().getColorStateList(R.color.blue));
        mViewPager.setCurrentItem(2);
    }

}
