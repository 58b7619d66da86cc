/*
 * Tests PayActivity and the Alipay and WeChat result screens under Robolectric. payScreen opens
 * the pay screen and waits until the pay button is enabled. pay taps the button and returns the
 * result screen it starts. assertOpensOrders checks that a result screen opens OrderActivity on a
 * given tab and finishes itself. waitPay reads the server's unpaid orders directly. The Alipay
 * outcome comes from PayTask, whose answer a test can set, and the WeChat outcome comes from an
 * error-code extra in the result activity's intent.
 */
package com.ralmelio.car.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.OrderActivity;
import com.ralmelio.car.activity.PayActivity;
import com.ralmelio.car.activity.PayEntryActivity;
import com.ralmelio.car.activity.ShopListActivity;
import com.ralmelio.car.api.OrderApi;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.wxapi.WXPayEntryActivity;
import com.ralmelio.httpclient.HttpClientHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pay and the pay results, against the billing stand-ins. */
public class PayTest extends AppTestBase {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pay screen for the goods card (orderId 0) or an order, once its price has arrived. */
    static PayActivity payScreen(int orderId) throws Exception {
        // An orderId of 0 or less leaves out the "id" extra, and the screen then sells the card
        // instead of paying an existing order.
        Intent intent = orderId > 0 ? new Intent().putExtra("id", orderId) : new Intent();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.btnPay).isEnabled());
        return activity;
    }

    /** Taps pay and waits for the screen that the answer starts. */
    static Intent pay(PayActivity activity) throws Exception {
        activity.findViewById(R.id.btnPay).performClick();
        // peek does not use up the intent, so polling is harmless; get then removes it, so a later
        // check sees only newer starts.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpensOrders(Activity result, OrderStatusOption status) {
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the comparison.
        assertEquals(status.getValue(), next.getIntExtra(OrderActivity.KEY_ORDERSTATUS, -1));
        assertTrue(result.isFinishing());
    }

    /** Unpaid orders of the user on the server. */
    static String waitPay() throws Exception {
        // Returns the raw JSON text of page 0 of the WaitPay list; callers search it for
        // "recordCount" or an "id" field.
        return HttpClientHelper.instance().post(Utility.getAPIUrl("/api"),
                Utility.getAPIParms(OrderApi.list(RuntimeEnvironment.getApplication(), OrderStatusOption.WaitPay, 0)), "UTF-8");
    }

    @Test
    public void aliPayUnpaidShowsFailureAndConfirmOpensWaitingOrders() throws Exception {
        login("13600000011");
        PayActivity activity = payScreen(0);
        assertEquals("X1A 精洗年卡", text(activity, R.id.tvProductTitle));
        assertEquals("￥99.00", text(activity, R.id.tvPrice));

        Intent result = pay(activity);
        assertEquals(PayEntryActivity.class.getName(), result.getComponent().getClassName());
        // With no answer set on PayTask, the result screen receives KEY_CODE 0, meaning unpaid.
        assertEquals(0, result.getIntExtra(PayEntryActivity.KEY_CODE, -1));
        Button btnPay = (Button) activity.findViewById(R.id.btnPay);
        // After the answer, the button is enabled again with its normal label back.
        assertTrue(btnPay.isEnabled());
        assertEquals("确认支付", btnPay.getText().toString());

        PayEntryActivity entry = Robolectric.buildActivity(PayEntryActivity.class, result).setup().get();
        assertEquals("支付失败！", text(entry, R.id.tvStatus));
        entry.findViewById(R.id.btnSubmit).performClick();
        assertOpensOrders(entry, OrderStatusOption.WaitPay);
        assertTrue(activity.isFinishing()); // the pushed pay screen is closed too
        assertTrue(waitPay().contains("\"recordCount\":3")); // the new order stays unpaid
    }

    /** Only the test's own call makes the Alipay stand-in answer paid; the server still keeps the order unpaid. */
    @Test
    public void aliPaidAnswerFromTestShowsSuccessAndOpensPaidOrders() throws Exception {
        login("13600000012");
        PayActivity activity = payScreen(0);
        // This answer string makes the pay flow send KEY_CODE 1 to the result screen, as the next
        // assert shows.
        PayTask.setResultForTest("resultStatus={9000};result={};memo={}");
        Intent result = pay(activity);
        assertEquals(1, result.getIntExtra(PayEntryActivity.KEY_CODE, -1));
        PayEntryActivity entry = Robolectric.buildActivity(PayEntryActivity.class, result).setup().get();
        assertEquals("支付成功！", text(entry, R.id.tvStatus));
        // Pressing back has the same effect as the submit button: the Payed tab opens and the
        // screen finishes.
        entry.onBackPressed();
        assertOpensOrders(entry, OrderStatusOption.Payed);
        // The server's unpaid count is unchanged, so the success screen rests only on PayTask's
        // answer.
        assertTrue(waitPay().contains("\"recordCount\":3"));
    }

    @Test
    public void weixinUnpaidShowsToastAndGivesButtonBack() throws Exception {
        login("13600000013");
        PayActivity activity = payScreen(0);
        // Tapping rlPayWeixin switches the payment method to WeChat before paying.
        activity.findViewById(R.id.rlPayWeixin).performClick();
        Button btnPay = (Button) activity.findViewById(R.id.btnPay);
        btnPay.performClick();
        // The button is disabled as soon as it is tapped and stays disabled until the answer
        // arrives, which blocks a second tap.
        assertFalse(btnPay.isEnabled());
        await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(btnPay.isEnabled());
        // A failed WeChat pay only shows a toast; no result screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A logged-out tap goes to login first; paying an order shows its price; the shops link opens the shop list. */
    @Test
    public void orderPayLoginGateAndShopsLink() throws Exception {
        // Logged out, the screen still loads the price, but a tap on pay opens login instead of
        // paying.
        PayActivity loggedOut = payScreen(0);
        loggedOut.findViewById(R.id.btnPay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        login("13600000014");
        String list = waitPay();
        // The regex keeps the digits of the first "id" field in the JSON. (?s) lets . cross line
        // breaks, and the lazy .*? stops at the first match.
        int id = Integer.parseInt(list.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));
        PayActivity activity = payScreen(id);
        assertEquals("X1A 精洗年卡", text(activity, R.id.tvProductName));
        // substring(1) drops the currency sign, so "￥99.00" becomes "99.00" and can be matched
        // against real_price in the list.
        assertTrue(list.contains("\"real_price\":\"" + text(activity, R.id.tvPrice).substring(1) + "\""));
        activity.findViewById(R.id.tvAreaView).performClick();
        assertEquals(ShopListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static WXPayEntryActivity weixinResult(Intent intent) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** WeChat's pay response in the launching intent: 0 paid, else failed; no response yet counts as unpaid. */
    @Test
    public void weixinResultFollowsResponse() throws Exception {
        // An error code of 0 shows success and opens the Payed tab; any other code, or none at
        // all, opens the WaitPay tab.
        WXPayEntryActivity paid = weixinResult(new Intent().putExtra(WXAPIFactory.ERRCODE_EXTRA, 0));
        assertEquals("支付成功！", text(paid, R.id.tvStatus));
        paid.findViewById(R.id.btnSubmit).performClick();
        assertOpensOrders(paid, OrderStatusOption.Payed);

        WXPayEntryActivity failed = weixinResult(new Intent().putExtra(WXAPIFactory.ERRCODE_EXTRA, -2));
        assertEquals("支付失败！", text(failed, R.id.tvStatus));
        failed.onBackPressed();
        assertOpensOrders(failed, OrderStatusOption.WaitPay);

        WXPayEntryActivity none = weixinResult(new Intent());
        none.findViewById(R.id.btnSubmit).performClick();
        assertOpensOrders(none, OrderStatusOption.WaitPay);
    }
}
