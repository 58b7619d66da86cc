/*
 * Tests the shop list, the shop detail with its comment tab, and the shop map under Robolectric. A
 * fixed user position is saved first, so distances are measured from a known point. detail saves
 * that position and opens ShopDetailActivity for a shop id. slide drives the tab-switch animation
 * by hand, and fling sends a down, move and up touch sequence to a view. Two tests pass JSON
 * messages directly to ShopCommentHandler and ShopHandler, which shows how the screens react to
 * partial or refused answers without any server round trip.
 */
package com.ralmelio.car.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.ShopDetailActivity;
import com.ralmelio.car.activity.ShopListActivity;
import com.ralmelio.car.activity.ShopMapActivity;
import com.ralmelio.car.handlers.ShopCommentHandler;
import com.ralmelio.car.handlers.ShopHandler;
import com.ralmelio.car.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

public class ShopTest extends AppTestBase {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ShopDetailActivity detail(String id) {
        // The position is saved before the activity is built, so the first request already carries
        // it; the expected distances are measured from this point.
        UserInfo.SavePos(RuntimeEnvironment.getApplication(), 31.2304, 121.4737);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra(ShopDetailActivity.KEY_ID, id);
        return Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
    }

    /** Runs the first and the last frame of the view's 600 ms slide, as drawing the screen would. */
    static void slide(View v) {
        // Robolectric does not draw, so animations do not run by themselves. The first
        // getTransformation starts the animation at the current time. Idling 700 ms moves the
        // clock past its 600 ms length, so the second call reaches the end frame and the end work
        // runs.
        Animation a = v.getAnimation();
        a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // and the layout after it
    }

    static void fling(View v, float fromY, float toY) {
        // Events 20 ms apart give a fast gesture at a fixed x of 50. A toY larger than fromY is a
        // downward move.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Nearest first with distances from the user, a second page of 2 ends loading, a tap opens the detail. */
    @Test
    public void shopListPagesWithDistancesAndOpensDetail() throws Exception {
        UserInfo.SavePos(RuntimeEnvironment.getApplication(), 31.2304, 121.4737);
        ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        XListView lv = (XListView) activity.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        ListAdapter adapter = lv.getAdapter();
        assertEquals(10, adapter.getCount() - 2); // header and footer rows
        View row = adapter.getView(1, null, lv);
        assertEquals("安途快修 人民广场店", text(row, R.id.tvName));
        // Distances under a kilometre are shown in metres and longer ones in kilometres with two
        // decimals, for example 528m against 1.32km.
        assertEquals("距离528m", text(row, R.id.tvDistance));
        assertEquals("46人使用", text(adapter.getView(3, null, lv), R.id.tvUserCount));
        assertEquals("距离1.32km", text(adapter.getView(3, null, lv), R.id.tvDistance));

        View footer = adapter.getView(adapter.getCount() - 1, null, lv);
        footer.performClick();
        // A second page of 2 shops gives 12 rows plus header and footer, so the count is 14.
        await(() -> adapter.getCount() == 14);
        assertEquals("距离5.12km", text(adapter.getView(12, null, lv), R.id.tvDistance));
        // Because that short page ended the list, the footer's first child is hidden.
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

        // The whole row area rlShop opens the detail, with the shop id passed as the String "1".
        row.findViewById(R.id.rlShop).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(ShopDetailActivity.KEY_ID));
    }

    /** The detail, the call dialog, the tabs with the banner's slide and fling, the address opening the shop map. */
    @Test
    public void shopDetailCallsSwitchesTabsAndOpensMap() throws Exception {
        ShopDetailActivity activity = detail("2");
        // The title is filled only when the detail answer arrives, so the test waits on its text.
        await(() -> text(activity.getWindow().getDecorView(), R.id.tvShopTitle).length() > 0);
        View root = activity.getWindow().getDecorView();
        assertEquals("安途快修 南京东路店", text(root, R.id.tvShopTitle));
        assertEquals("08:30-18:30", text(root, R.id.tvShopTime));
        assertEquals("46人", text(root, R.id.tvUserCount));
        assertEquals("1.32km", text(root, R.id.tvDistance));
        assertEquals(4.7f, ((RatingBar) root.findViewById(R.id.rbLevel)).getRating(), 0.01f); // average of its 3 comments
        // At start the fragment in flContainer already has a view, so the detail tab shows first.
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.flContainer).getView());

        root.findViewById(R.id.tvPhone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the shop_phone string followed by the number.
        assertEquals(activity.getString(R.string.shop_phone) + "000-0000-0002", text(dialog.getWindow().getDecorView(), R.id.alert_message));
        dialog.getWindow().getDecorView().findViewById(R.id.btnPositive).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call is made with ACTION_CALL, and the dashes are dropped from the number:
        // "000-0000-0002" becomes "tel:00000000002".
        assertEquals("tel:00000000002", call.getDataString());
        assertFalse(dialog.isShowing());

        View banner = root.findViewById(R.id.layoutBanner), main = root.findViewById(R.id.layoutMain);
        // Switching to the comment tab slides the main layout up and hides the banner once the
        // slide ends.
        root.findViewById(R.id.btnComment).performClick();
        slide(main);
        assertEquals(View.GONE, banner.getVisibility());
        fling(main, 100, 400); // down: the banner comes back
        assertEquals(View.VISIBLE, banner.getVisibility());
        slide(main);
        fling(main, 250, 50); // up on the banner: it slides away again
        slide(main);
        assertEquals(View.GONE, banner.getVisibility());
        // Going back to the detail tab shows the banner again at once, with no slide needed.
        root.findViewById(R.id.btnDetail).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());

        root.findViewById(R.id.tvAddress).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
        ShopMapActivity mapActivity = Robolectric.buildActivity(ShopMapActivity.class, map).setup().get();
        BaiduMap baiduMap = ((MapView) mapActivity.findViewById(R.id.bmapView)).getMap();
        // The first overlay is the shop's marker, and the map is centred on its latitude.
        Marker marker = (Marker) baiduMap.getOverlays().get(0);
        assertEquals(31.2364, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4857, marker.getPosition().longitude, 1e-9);
        assertEquals(31.2364, baiduMap.getMapStatus().target.latitude, 1e-9);
        View mapRoot = mapActivity.getWindow().getDecorView();
        assertEquals("安途快修 南京东路店", text(mapRoot, R.id.tvTitle));
        // The first child of the map view is a TextView label carrying the shop name.
        assertEquals("安途快修 南京东路店", ((TextView) ((ViewGroup) mapActivity.findViewById(R.id.bmapView)).getChildAt(0)).getText().toString());
    }

    /** The statistics, the paged list with its record count (in touch mode, as a finger uses it: no row is selected). */
    @Test
    public void shopCommentsShowStatisticsAndPages() throws Exception {
        new Instrumentation().setInTouchMode(true);
        ShopDetailActivity activity = detail("1");
        activity.findViewById(R.id.btnComment).performClick();
        slide(activity.findViewById(R.id.layoutMain));
        View root = activity.getWindow().getDecorView();
        await(() -> root.findViewById(R.id.lv) != null && ((XListView) root.findViewById(R.id.lv)).getAdapter() != null);
        XListView lv = (XListView) root.findViewById(R.id.lv);
        assertEquals("全部评论（13条）", text(root, R.id.tvRecordCount));
        assertEquals("4.3", text(root, R.id.tvAvgScore)); // (7*5 + 4*4 + 3 + 2) / 13
        assertEquals(4.3f, ((RatingBar) root.findViewById(R.id.rbLevelStat)).getRating(), 0.01f);
        assertEquals("13人", text(root, R.id.tvCount));
        // Seven five-star comments out of 13 is 53.846%, shown as 53.85%. One two-star comment
        // gives 7.69%. A level with no comments shows "0%" with no decimals.
        assertEquals("53.85%", text(root.findViewById(R.id.svFive), R.id.tvPercent));
        assertEquals("7.69%", text(root.findViewById(R.id.svTwo), R.id.tvPercent));
        assertEquals("0%", text(root.findViewById(R.id.svOne), R.id.tvPercent));

        ListAdapter adapter = lv.getAdapter();
        assertEquals(10, adapter.getCount() - 2);
        assertEquals("133****1676", text(adapter.getView(10, null, lv), R.id.tvPhone)); // newest first
        // Position 9 is drawn first, so its view can be reused as convertView for position 10.
        View shown = adapter.getView(9, null, lv);
        ImageView logo = shown.findViewById(R.id.imgLogo);
        logo.setImageResource(R.drawable.nopic); // an earlier comment's logo
        adapter.getView(10, shown, lv); // 133****1676 has none
        // The reused view takes the default avatar, so a comment without a logo must not keep the
        // image from an earlier row.
        assertEquals(R.drawable.user_center_default_avatar, shadowOf(logo.getDrawable()).getCreatedFromResId());
        adapter.getView(adapter.getCount() - 1, null, lv).performClick();
        // With 13 comments the second page adds 3, giving 13 rows plus header and footer, so the
        // count is 15.
        await(() -> adapter.getCount() == 15);
        assertEquals("130****7919", text(adapter.getView(13, null, lv), R.id.tvPhone));
        // The record count shows the total, not the rows loaded so far, so paging leaves it at 13.
        assertEquals("全部评论（13条）", text(root, R.id.tvRecordCount));

        View header = adapter.getView(0, null, lv); // a pull reloads the first page and ends the refresh
        // A 1000-pixel pull from the top is enough to start a refresh.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        // The header's progress bar shows while the first page reloads.
        assertEquals(View.VISIBLE, header.findViewById(R.id.header_progressbar).getVisibility());
        // The header's height falling back to 0 marks the end of the refresh, after which only the
        // first page of 10 remains.
        await(() -> ((ViewGroup) header).getChildAt(0).getLayoutParams().height == 0);
        assertEquals(10, lv.getAdapter().getCount() - 2);
    }

    /** Adding a comment goes through login, refuses empty content, then refreshes statistics and list. */
    @Test
    public void addingACommentNeedsLoginAndContent() throws Exception {
        // Shop 7 starts with no comments, so the average shows "0" and the count shows 0.
        ShopDetailActivity activity = detail("7");
        activity.findViewById(R.id.btnComment).performClick();
        View root = activity.getWindow().getDecorView();
        await(() -> root.findViewById(R.id.lv) != null && ((XListView) root.findViewById(R.id.lv)).getAdapter() != null);
        assertEquals("0", text(root, R.id.tvAvgScore));
        assertEquals("全部评论（0条）", text(root, R.id.tvRecordCount));
        // The add button has the same id as the tab button btnComment, so the lookup is limited to
        // flContainer.
        View add = ((ViewGroup) root.findViewById(R.id.flContainer)).findViewById(R.id.btnComment);
        add.performClick();
        // A logged-out tap opens login instead of the comment form.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("13900000901");
        add.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        form.findViewById(R.id.btnPositive).performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        // After the empty-content refusal the dialog stays open, keeping whatever was typed.
        assertTrue(dialog.isShowing());
        ((RatingBar) form.findViewById(R.id.rbLevel)).setRating(4);
        ((EditText) form.findViewById(R.id.etContent)).setText("Quick and fair");
        form.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
        // The statistics and the list both reload after a successful add, and the test waits on
        // the record count.
        await(() -> "全部评论（1条）".equals(text(root, R.id.tvRecordCount)));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        // A single four-star rating averages to "4.0" and fills 100.00% of the four-star row.
        assertEquals("4.0", text(root, R.id.tvAvgScore));
        assertEquals("1人", text(root, R.id.tvCount));
        assertEquals("100.00%", text(root.findViewById(R.id.svFour), R.id.tvPercent));
        XListView lv = (XListView) root.findViewById(R.id.lv);
        assertEquals("Quick and fair", text(lv.getAdapter().getView(1, null, lv), R.id.tvContent));
        // The phone number is masked, keeping the first three and last four digits.
        assertEquals("139****0901", text(lv.getAdapter().getView(1, null, lv), R.id.tvPhone));
    }

    /** In a locale that writes "4,3" the average still reaches the rating bar; the list empties cleanly when a comment is taken; a statistics answer without a list counts none. */
    @Test
    public void statisticsInACommaLocaleAndTheListAfterAComment() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The default locale is restored in
        // finally so the other tests run with the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ShopDetailActivity activity = detail("1");
            activity.findViewById(R.id.btnComment).performClick();
            View root = activity.getWindow().getDecorView();
            await(() -> root.findViewById(R.id.lv) != null && ((XListView) root.findViewById(R.id.lv)).getAdapter() != null);
            assertEquals("4.3", text(root, R.id.tvAvgScore));
            assertEquals(4.3f, ((RatingBar) root.findViewById(R.id.rbLevelStat)).getRating(), 0.01f);

            XListView lv = (XListView) root.findViewById(R.id.lv);
            // The list's mListener field holds the ShopCommentHandler, which lets the test pass it
            // messages without any request.
            ShopCommentHandler handler = ReflectionHelpers.getField(lv, "mListener");
            // A successful add answer makes the handler reload the statistics and the first page,
            // and the list is scrolled while that reload runs.
            handler.handleMessage(Message.obtain(null, ShopCommentHandler.WHAT_COMMENT_ADD, "{\"code\":1}"));
            for (int i = 0; i < 10; i++) {
                lv.scrollListBy(60); // a finger moves the list before the new statistics and page arrive
            }
            // After the reload the list is back to 10 rows plus header and footer.
            await(() -> lv.getAdapter().getCount() == 12);
            assertEquals(12, lv.getAdapter().getCount());

            // A statistics answer with code 1 but no data counts no one.
            handler.handleMessage(Message.obtain(null, ShopCommentHandler.WHAT_COMMENT_STAT, "{\"code\":1}"));
            assertEquals("0人", text(root, R.id.tvCount));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** An unknown shop: nothing filled, so no call dialog and no map; a comment on it is refused; a detail without a rating shows 4 stars. */
    @Test
    public void unknownShopAndMissingRating() throws Exception {
        ShopDetailActivity activity = detail("999");
        View root = activity.getWindow().getDecorView();
        // When the screen opens, the latest dialog is the loading dialog.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !loading.isShowing()); // the server's answer came
        assertEquals("", text(root, R.id.tvShopTitle));
        root.findViewById(R.id.tvPhone).performClick();
        root.findViewById(R.id.tvAddress).performClick();
        // The same dialog is still the latest, so tapping the phone opened no call dialog, and no
        // intent was started, so no map opened.
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnComment).performClick();
        await(() -> root.findViewById(R.id.lv) != null && ((XListView) root.findViewById(R.id.lv)).getAdapter() != null);
        // Login happens after the comment tab has loaded, just before the add button is tapped.
        login("13900000902");
        ((ViewGroup) root.findViewById(R.id.flContainer)).findViewById(R.id.btnComment).performClick();
        View form = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.etContent)).setText("Fine");
        form.findViewById(R.id.btnPositive).performClick();
        // The server refuses a comment on an unknown shop, and the refusal appears as a toast.
        await(() -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));

        // A detail answer built by hand, with starLevel "0", goes straight to a new ShopHandler
        // for this activity.
        new ShopHandler(activity).handleMessage(Message.obtain(null, ShopHandler.WHAT_DETAIL,
                "{\"code\":1,\"datas\":{\"id\":9,\"name\":\"X\",\"starLevel\":\"0\",\"latitude\":31.2,\"longitude\":121.4}}"));
        assertEquals("X", text(root, R.id.tvShopTitle));
        // A starLevel of "0" shows 4 stars.
        assertEquals(4f, ((RatingBar) root.findViewById(R.id.rbLevel)).getRating(), 0.01f);
    }
}
