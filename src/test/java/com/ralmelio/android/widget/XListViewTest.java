/*
 * Drives an XListView with synthetic drags and clicks and records in calls, in order, each time
 * its listener hears onRefresh or onLoadMore. The header refreshes only when pulled past its
 * height, and setting the adapter again ends the refresh. More rows load on a footer click, on a
 * pull up at the end, and on auto-load when scrolling stops at the end.
 */
package com.ralmelio.android.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmelio.R;
import com.ralmelio.android.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void pullingHeaderRefreshesAndFooterLoadsMore() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        XListView lv = new XListView(act, null);
        // Auto-load is off at first, so only explicit actions call onLoadMore; it is turned on
        // near the end.
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("more");
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"));
        lv.setAdapter(adapter);
        act.setContentView(lv);
        // Runs pending layout, so the header and rows have real sizes before the drags.
        shadowOf(Looper.getMainLooper()).idle();
        // The header's resting height; a pull has to go past it to refresh.
        int h = act.getResources().getDimensionPixelSize(R.dimen.header_height);
        TextView headerHint = lv.findViewById(R.id.header_hint_text);

        drag(lv, 0, h); // not past the header's height
        assertEquals(Arrays.asList(), calls);
        // A drag of three header heights leaves a wide margin past the threshold.
        drag(lv, 0, 3 * h);
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals(act.getString(R.string.header_hint_refresh_loading), headerHint.getText().toString());
        lv.setAdapter(adapter); // the first page is set again: refresh ends
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.header_hint_refresh_normal), headerHint.getText().toString());

        // The footer is the last row of the adapter.
        View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        footer.performClick();
        footer.performClick(); // still loading
        assertEquals(Arrays.asList("refresh", "more"), calls);
        // stopLoadMore ends the loading state, so the next load can start.
        lv.stopLoadMore();
        drag(lv, h, -2 * h); // pull up at the end, from a row
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
        lv.stopLoadMore();
        lv.setPullLoadEnable(false);
        // With pull-load disabled, a footer click adds nothing, as the list below shows.
        footer.performClick();
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(true);
        // The list rests at its end, so an idle scroll state starts the auto-load.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // at rest on the end
        assertEquals(Arrays.asList("refresh", "more", "more", "more"), calls);
    }

    /**
     * A press, a move halfway, a move to the end and a release, all at x=10 with rising event
     * times.
     */
    private static void drag(View v, float fromY, float toY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
