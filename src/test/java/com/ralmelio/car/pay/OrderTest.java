/*
 * Runs the order screens under Robolectric against the API server that the app's HTTP client
 * reaches. Each test logs in with its own account, then builds OrderActivity on a status tab or
 * builds OrderDetailActivity. It then waits with await until an asynchronous answer fills a list
 * or a field, and finally taps rows, dialogs and tabs. The static helpers find the list of one
 * pager page, count its data rows, inflate a single row, and read the right-hand text of a
 * LeftRightView. Server state lasts across tests, so every test keeps to its own login.
 */
package com.ralmelio.car.pay;

import static com.ralmelio.car.main.MainActivityTest.awaitRequests;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.OrderActivity;
import com.ralmelio.car.activity.OrderDetailActivity;
import com.ralmelio.car.activity.PayActivity;
import com.ralmelio.car.api.CouponApi;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.models.CouponCommentInfo;
import com.ralmelio.car.models.OrderInfo;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;
import com.ralmelio.httpclient.HttpClientHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Orders (three tabs) and the order detail. */
public class OrderTest extends AppTestBase {

    /** The list of pager page `page` (pages sorted by position after layout). */
    static XListView list(Activity activity, int page) {
        // ViewPager children need not be in page order, so they are sorted by left edge after
        // layout and page 0 is the leftmost. This works only once setup has laid the pager out,
        // and only for pages the pager has already made as children.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i));
        pages.sort(Comparator.comparingInt(View::getLeft));
        return (XListView) pages.get(page).findViewById(R.id.lv);
    }

    /** Data rows of the list (header and footer left out); 0 before the first answer. */
    static int rows(XListView lv) {
        // The XListView adapter wraps a header row and a footer row, so 10 orders give a count of
        // 12 and this returns 10. A null adapter means no answer has arrived yet.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
    }

    /** Row i's view (after the header). */
    static View row(XListView lv, int i) {
        // Position i + 1 skips the header at position 0. A null convertView makes the adapter
        // inflate a new view on every call, so the view returned is not the one on screen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    static OrderActivity orders(OrderStatusOption status) {
        // The tab is picked by the status's integer value; the tests show WaitPay opening page 0
        // and Payed opening page 1.
        Intent intent = new Intent().putExtra(OrderActivity.KEY_ORDERSTATUS, status.getValue());
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // Works only for ids of LeftRightView fields; it reads the right-hand TextView.
        return ((LeftRightView) activity.findViewById(id)).getTvRight().getText().toString();
    }

    @Test
    public void waitingOrdersPayOrCancelAfterConfirm() throws Exception {
        login("13600000001");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra(OrderActivity.KEY_ORDERSTATUS,
                OrderStatusOption.WaitPay.getValue())).setup().recreate().get(); // the tabs made again, as after a turn
        // Even after the activity is rebuilt, WaitPay still selects page 0.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        XListView lv = list(activity, 0);
        // This account has two unpaid orders. The wait polls until the first answer fills the
        // list, and the assert below checks the count it settled on.
        await(() -> rows(lv) == 2);
        assertEquals(2, rows(lv));
        View row = row(lv, 0);
        // Adapter position 1 is the same order that row(lv, 0) shows, because the header takes
        // position 0.
        OrderInfo first = (OrderInfo) lv.getAdapter().getItem(1);
        assertEquals("支付", ((TextView) row.findViewById(R.id.btnOp)).getText().toString());
        assertEquals("￥99.00", ((TextView) row.findViewById(R.id.tvTitle2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnOp2).getVisibility());

        // The pay button starts PayActivity and passes the order id as an int extra named "id", so
        // the long id is cast for the comparison.
        row.findViewById(R.id.btnOp).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals((int) first.getId(), pay.getIntExtra("id", 0));

        // The second button only opens a confirmation. The positive button cancels the order on
        // the server, and the list then reloads.
        row.findViewById(R.id.btnOp2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnPositive).performClick();
        await(() -> rows(list(activity, 0)) == 1);
        assertEquals(1, rows(list(activity, 0)));
        // After the reload, the first row must be the other order and not the cancelled one.
        assertNotEquals(first.getId(), ((OrderInfo) list(activity, 0).getAdapter().getItem(1)).getId());

        // btn3 moves the pager to page 2, the comment tab.
        activity.findViewById(R.id.btn3).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void paidOrderOpensDetail() throws Exception {
        login("13600000002");
        OrderActivity activity = orders(OrderStatusOption.Payed);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        XListView lv = list(activity, 1);
        await(() -> rows(lv) == 10); // 11 paid orders, pages of 10
        View row = row(lv, 0);
        assertEquals("查看", ((TextView) row.findViewById(R.id.btnOp)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnOp2).getVisibility());
        row.findViewById(R.id.btnOp).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());

        // The detail is built from the exact intent the list started, so the id extra is passed
        // through unchanged.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // The status field stays empty until the detail answer arrives, so its text marks that
        // every field is filled.
        await(() -> !text(detail, R.id.myStatus).isEmpty());
        OrderInfo order = (OrderInfo) lv.getAdapter().getItem(1);
        assertEquals(order.getCode(), text(detail, R.id.myId));
        assertEquals("X1A 精洗年卡", text(detail, R.id.myType));
        assertEquals("￥99.00", text(detail, R.id.myPay));
        // The time is compared through Utility.formatDate, so the test follows the app's own date
        // format.
        assertEquals(Utility.formatDate(order.getSell_time()), text(detail, R.id.myTime));
        assertEquals("已支付", text(detail, R.id.myStatus));
    }

    @Test
    public void commentTabCommentsUsedCouponAndRemovesRow() throws Exception {
        String token = login("13600000003").getToken();
        OrderActivity activity = orders(OrderStatusOption.Comment);
        XListView lv = list(activity, 2);
        // This account has 11 used coupons to comment on, so the first page holds 10 rows.
        await(() -> rows(lv) == 10); // a page of 11: the footer loads the next
        // The footer is the last adapter position; clicking it asks for the next page, which adds
        // the eleventh row.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        await(() -> rows(lv) != 10);
        assertEquals(11, rows(lv));
        View row = row(lv, 1); // shop 3, which the shop tests leave alone
        // The second line shows a six-digit coupon number and a four-digit password.
        assertTrue(((TextView) row.findViewById(R.id.tvTitle2)).getText().toString().matches("券号：\\d{6} 密码：\\d{4}"));
        assertEquals("卓越汽车养护中心", ((TextView) row.findViewById(R.id.tvShopName)).getText().toString());

        row.findViewById(R.id.btnOp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();
        // A positive tap with empty content is refused with a toast and sends nothing.
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etContent)).setText("洗得很干净");
        ((RatingBar) dialog.findViewById(R.id.rbLevel)).setRating(4);
        // With content and four stars filled in, this tap sends the comment for row 1.
        dialog.findViewById(R.id.btnPositive).performClick();
        // Opening row 0's dialog before the answer arrives checks that the removal still hits the
        // commented row, so row 0 keeps its shop.
        row(lv, 0).findViewById(R.id.btnOp).performClick(); // another row's dialog, before the answer
        await(() -> rows(lv) == 10);
        assertEquals(10, rows(lv));
        assertEquals("安途快修 人民广场店", ((TextView) row(lv, 0).findViewById(R.id.tvShopName)).getText().toString());
        // the server kept it: ten used coupons are left to comment
        String left = HttpClientHelper.instance().post(Utility.getAPIUrl("/api"),
                Utility.getAPIParms(CouponApi.listComment(activity)), "UTF-8");
        // left holds the raw JSON of the comment list, fetched straight from the server past the
        // UI. 11 coupons minus the one commented leaves a recordCount of 10.
        assertTrue(left, left.contains("\"recordCount\":10"));

        // commented meanwhile from elsewhere: the server refuses, and the row stays
        CouponCommentInfo first = (CouponCommentInfo) lv.getAdapter().getItem(1);
        // The first remaining coupon is commented directly with the login token, so the same
        // comment sent later from the screen is refused.
        HttpClientHelper.instance().post(Utility.getAPIUrl("/api"),
                Utility.getAPIParms(ShopApi.addComment(first.getShop_id(), token, "好", 5, first.getId())), "UTF-8");
        // This coupon is now already commented on the server, while its row is still listed.
        row(lv, 0).findViewById(R.id.btnOp).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etContent)).setText("好");
        again.findViewById(R.id.btnPositive).performClick();
        // A refusal changes nothing to wait on, so the test waits for the outstanding requests to
        // finish, then checks that the row count is still 10.
        awaitRequests();
        assertEquals(10, rows(lv));
    }

    /** A logged-out user's lists answer "not logged in", which opens the login screen. */
    @Test
    public void loggedOutListOpensLogin() throws Exception {
        OrderActivity activity = orders(OrderStatusOption.WaitPay);
        // The login screen starts only after the list answer arrives. peekNextStartedActivity
        // polls without using up the intent, and getNextStartedActivity then takes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An order that is not the user's: the detail answers a failure, shown as a toast. */
    @Test
    public void detailOfUnknownOrderFails() throws Exception {
        login("13600000004");
        // The id is passed as a String extra under KEY_ID.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra(OrderDetailActivity.KEY_ID, "1")).setup().get();
        await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // A failed detail leaves the fields as they were, so the status stays empty.
        assertEquals("", text(detail, R.id.myStatus));
    }
}
