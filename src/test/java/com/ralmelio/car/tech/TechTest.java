/*
 * Robolectric tests of the technician list and detail screens. The list screen holds a two-page
 * view pager, page 0 ordered by star level and page 1 by service count, each an XListView with a
 * header at position 0 and a footer at the end; list reaches a page's list and tech reads the
 * TechInfo at an adapter position. pull replays a downward finger drag to trigger the list's
 * refresh. The tests check ordering, paging by footer click and by pull, and the detail screen's
 * data, comments and chat button.
 */
package com.ralmelio.car.tech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chatui.activity.ChatActivity;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.TechDetailActivity;
import com.ralmelio.car.activity.TechListActivity;
import com.ralmelio.car.models.TechCommentInfo;
import com.ralmelio.car.models.TechInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

public class TechTest extends AppTestBase {

    static XListView list(TechListActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return (XListView) pager.getChildAt(page).findViewById(R.id.lv);
    }

    static TechInfo tech(ListAdapter adapter, int i) {
        return (TechInfo) adapter.getItem(i); // item 0 is the list's header
    }

    /** Both tabs ordered by their option, also once the screen is made again (a turn); a tap opens the technician's detail. */
    @Test
    public void listsByStarAndUseCountAndTapOpensDetail() throws Exception {
        TechListActivity activity = Robolectric.buildActivity(TechListActivity.class).setup().recreate().get();
        await(() -> list(activity, 0).getAdapter() != null && list(activity, 1).getAdapter() != null);
        ListAdapter star = list(activity, 0).getAdapter(), use = list(activity, 1).getAdapter();
        assertEquals(10 + 2, star.getCount());
        // Positions 1 to 10 are the first page of 10, so the pairs (i - 1, i) for i from 2 to 10
        // cover every neighbour; equal values pass.
        for (int i = 2; i <= 10; i++) {
            assertTrue(tech(star, i - 1).getLevel() >= tech(star, i).getLevel());
            assertTrue(tech(use, i - 1).getService_count() >= tech(use, i).getService_count());
        }
        // Position 1 is the first technician, the one with the highest level.
        View row = star.getView(1, null, list(activity, 0));
        assertEquals(tech(star, 1).getRealname(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.rlTech).performClick();
        // The tap starts the detail screen at once, so the next started intent is there without
        // waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(tech(star, 1).getId(), next.getLongExtra("id", 0));
    }

    static void pull(XListView lv, float dy) {
        // A DOWN at y 0, a MOVE to y dy and an UP at dy form one drag of dy pixels downward; 1000
        // is used in the test.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, dy, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, dy, 0));
    }

    /** Paging: a second page of 2 (12 technicians) is appended and ends loading; a pull reloads page 1 and ends the refresh. */
    @Test
    public void loadMoreAppendsAndRefreshReloadsFirstPage() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger, so no row is selected
        TechListActivity activity = Robolectric.buildActivity(TechListActivity.class).setup().get();
        await(() -> list(activity, 1).getAdapter() != null);
        XListView lv = list(activity, 1);
        ListAdapter adapter = lv.getAdapter();
        // The last adapter position is the footer; clicking it asks for the next page.
        View footer = adapter.getView(adapter.getCount() - 1, null, lv);
        footer.performClick();
        // With 12 technicians, page 2 adds 2, taking the count from 12 to 14 with header and
        // footer.
        await(() -> adapter.getCount() == 14);
        assertEquals(12 + 2, adapter.getCount());
        assertTrue(tech(adapter, 10).getService_count() >= tech(adapter, 11).getService_count()); // page 2 goes on
        // After the last page the footer stops its progress bar and hides its content.
        assertEquals(View.GONE, footer.findViewById(R.id.footer_progressbar).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

        // The header view is taken before pulling, so its progress bar can be watched across the
        // refresh.
        View header = adapter.getView(0, null, lv);
        pull(lv, 1000);
        assertEquals(View.VISIBLE, header.findViewById(R.id.header_progressbar).getVisibility());
        await(() -> header.findViewById(R.id.header_progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, header.findViewById(R.id.header_progressbar).getVisibility()); // the refresh ended
        // The refresh replaces the list with page 1 only, back to 10 technicians.
        assertEquals(10, lv.getAdapter().getCount() - 2);
        // The footer content shows again, as there are once more pages beyond the loaded one.
        assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
    }

    /** The detail, the first comment page, load-more for the rest, and the ask button opening the chat. */
    @Test
    public void detailShowsCommentsAndAskOpensChat() throws Exception {
        // Technician id 1 is the one whose detail, comments and chat account are asserted below.
        Intent intent = new Intent().putExtra(TechDetailActivity.KEY_ID, 1L);
        TechDetailActivity activity = Robolectric.buildActivity(TechDetailActivity.class, intent).setup().get();
        XListView lv = (XListView) activity.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        assertEquals("王建国", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.tvServiceCount)).getText().toString()) >= 128);
        assertEquals("变速箱", ((TextView) activity.findViewById(R.id.tvAbility)).getText().toString());
        assertTrue(((RatingBar) activity.findViewById(R.id.rbLevel)).getRating() > 3);
        ListAdapter adapter = lv.getAdapter();
        assertEquals(10 + 2, adapter.getCount()); // the first page of 12 seeded comments
        // Clicking the footer loads page 2 with the remaining comments.
        adapter.getView(adapter.getCount() - 1, null, lv).performClick();
        await(() -> adapter.getCount() > 12);
        // Comments come newest first, so the last data row, just before the footer, is the oldest.
        assertEquals("回答很耐心，问题解决了。", ((TechCommentInfo) adapter.getItem(adapter.getCount() - 2)).getContent()); // the oldest

        activity.findViewById(R.id.btnSubmit).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("tech001", chat.getStringExtra("userId"));
        assertEquals("王建国", chat.getStringExtra("nickname"));
        // showInput is a static field, so this checks state left on the class by the click rather
        // than an intent extra.
        assertTrue(ChatActivity.showInput);
    }
}
