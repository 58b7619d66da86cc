/*
 * Checks the coupon screen. CouponActivity's view pager holds three lists: list 0 opens an unused
 * coupon, list 1 a used one, and list 2 holds lapsed rows. The test checks each page's size and
 * that the lapsed list's footer loads the next page. open clicks a list's first row, checks the
 * started intent and builds CouponDetailActivity from it. It then waits for the status text,
 * because the detail fills in only after its own request. list, row, rows and text come from
 * OrderTest.
 */
package com.ralmelio.car.pay;

import static com.ralmelio.car.pay.OrderTest.list;
import static com.ralmelio.car.pay.OrderTest.row;
import static com.ralmelio.car.pay.OrderTest.rows;
import static com.ralmelio.car.pay.OrderTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.CouponActivity;
import com.ralmelio.car.activity.CouponDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Coupons: three lists and the detail. */
public class CouponTest extends AppTestBase {

    static CouponDetailActivity open(CouponActivity activity, XListView lv) throws Exception {
        // Only the first row is ever opened, so a list must have loaded before this is called.
        row(lv, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, next).setup().get();
        // The status is empty until the detail's request is answered, so a non-empty status means
        // the fields are filled.
        await(() -> !text(detail, R.id.myStatus).isEmpty());
        return detail;
    }

    @Test
    public void threeListsAndDetailSplitsCodeAndShowsShopWhenUsed() throws Exception {
        login("13600000021");
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().recreate().get(); // the tabs made again, as after a turn
        // All three lists load on their own requests, so the wait covers each of them.
        await(() -> rows(list(activity, 0)) > 0 && rows(list(activity, 1)) > 0 && rows(list(activity, 2)) > 0);
        assertEquals(2, rows(list(activity, 0)));
        assertEquals(10, rows(list(activity, 1))); // a page of 12
        XListView lapsed = list(activity, 2);
        assertEquals(10, rows(lapsed)); // a page of 11: the footer loads the next
        // The footer is the adapter's last item; clicking it asks for the next page, which grows
        // the list from 10 to 11.
        lapsed.getAdapter().getView(lapsed.getAdapter().getCount() - 1, null, lapsed).performClick();
        await(() -> rows(lapsed) != 10);
        assertEquals(11, rows(lapsed));
        View row = row(list(activity, 2), 0);
        assertEquals("已失效", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvTime)).getText().toString().startsWith("有效期至"));

        // btnUsed moves the pager to item 1, the used list.
        activity.findViewById(R.id.btnUsed).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        CouponDetailActivity used = open(activity, list(activity, 1));
        assertEquals("X1A 精洗券", text(used, R.id.myType));
        // The coupon's code is shown split in two: six digits in one field and four in the other.
        assertTrue(text(used, R.id.myCode).matches("\\d{6}"));
        assertTrue(text(used, R.id.mySecret).matches("\\d{4}"));
        assertEquals("已使用", text(used, R.id.myStatus));
        // Only a used coupon shows the shop where it was used, together with its divider line; an
        // unused one has the shop field GONE.
        assertEquals(View.VISIBLE, used.findViewById(R.id.myShop).getVisibility());
        assertEquals(View.VISIBLE, used.findViewById(R.id.shopLine).getVisibility());
        assertEquals("安途快修 人民广场店", text(used, R.id.myShop));

        CouponDetailActivity unused = open(activity, list(activity, 0));
        assertEquals("未使用", text(unused, R.id.myStatus));
        assertEquals(View.GONE, unused.findViewById(R.id.myShop).getVisibility());
    }
}
