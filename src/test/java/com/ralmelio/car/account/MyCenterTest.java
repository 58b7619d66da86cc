/*
 * Checks the personal center screen in both login states. Entries that need a user start
 * LoginActivity for a result, with the entry's view id as the request code; only a RESULT_OK
 * answer goes on to the entry's own screen. The header switches to the mobile and the server's
 * avatar once the screen resumes. The badge test reads real pixels. An unread count in preferences
 * turns the question icon into a composed bitmap, while a count of zero keeps the plain resource.
 */
package com.ralmelio.car.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.CouponActivity;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.MyCenterActivity;
import com.ralmelio.car.activity.MySettingActivity;
import com.ralmelio.car.activity.OrderActivity;
import com.ralmelio.car.activity.QuestionActivity;
import com.ralmelio.car.models.OrderStatusOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics make Bitmap.getPixel return drawn colours, which the badge test reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCenterTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String next(Activity a) {
        // Takes the started intent off the queue, so each call sees the next one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logged out, a gated entry goes through login and on to its screen; back on the screen, the logged-in header. */
    @Test
    public void gatedEntryGoesThroughLoginAndOn() throws Exception {
        ActivityController<MyCenterActivity> c = Robolectric.buildActivity(MyCenterActivity.class).setup();
        MyCenterActivity a = c.get();
        assertEquals(a.getString(R.string.login_regist), text(a, R.id.tvTitle1));
        assertEquals(a.getString(R.string.login_more_hint), text(a, R.id.tvTitle2));

        a.findViewById(R.id.tvPayed).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The clicked view's id is reused as the request code, which tells the result handler
        // which entry to continue.
        assertEquals(R.id.tvPayed, login.requestCode);
        // The user is logged in before the result arrives, as a finished login screen would leave
        // it.
        login("13900000501");
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The Payed entry opens the order list filtered to that status through the ORDERSTATUS
        // extra.
        assertEquals(OrderStatusOption.Payed.getValue(), order.getIntExtra("ORDERSTATUS", -1));

        // The header is refreshed on resume, so a pause and resume shows the new login.
        c.pause().resume();
        assertEquals("13900000501", text(a, R.id.tvTitle1));
        assertEquals(View.GONE, a.findViewById(R.id.tvTitle2).getVisibility());
        ImageView logo = a.findViewById(R.id.imgIcon);
        // The avatar loads from the server asynchronously; until it arrives, the default resource
        // is shown.
        await(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.user_center_default_avatar);
        // A width that differs from the default shows that the download replaced it.
        assertEquals(48, logo.getDrawable().getIntrinsicWidth()); // the server's user.png
        a.findViewById(R.id.rlLogin).performClick();
        assertEquals(MySettingActivity.class.getName(), next(a));
    }

    /** Logged out: the header opens login, a cancelled login stays; logged in: entries open directly. */
    @Test
    public void entriesByLoginState() throws Exception {
        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        a.findViewById(R.id.rlLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        // The coupon entry goes through login for a result; answering with RESULT_CANCELED must
        // start nothing.
        a.findViewById(R.id.rlCoupon).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());

        login("13900000502");
        // A new screen is built after login so that it starts in the logged-in state.
        a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        a.findViewById(R.id.rlCoupon).performClick();
        assertEquals(CouponActivity.class.getName(), next(a));
        a.findViewById(R.id.tvQuestion).performClick();
        assertEquals(QuestionActivity.class.getName(), next(a));
        // The header's right button opens settings and its left button finishes the screen.
        a.findViewById(R.id.tvRight).performClick();
        assertEquals(MySettingActivity.class.getName(), next(a));
        a.findViewById(R.id.tvLeft).performClick();
        assertTrue(a.isFinishing());
    }

    /** Unread IM notifications put the message tip on the question icon's top right corner. */
    @Test
    public void questionBadgeFollowsTheNotificationCount() {
        // Set before the screen is built, since the badge is drawn while the screen is set up.
        PreferencesHelper.putDefault(RuntimeEnvironment.getApplication(), "notificationNum", 2);
        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        Drawable icon = ((TextView) a.findViewById(R.id.tvQuestion)).getCompoundDrawables()[0];
        Bitmap bm = ((BitmapDrawable) icon).getBitmap();
        // Sampled 6 pixels in from the top right corner, inside the tip, while the middle pixel
        // still shows the icon beneath.
        assertEquals(0xFFE53935, bm.getPixel(bm.getWidth() - 6, 6)); // icon_message
        assertEquals(0xFF1E88E5, bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2)); // question

        // With the count back at 0, a newly built screen uses the plain resource and composes no
        // bitmap.
        PreferencesHelper.putDefault(a, "notificationNum", 0);
        a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        icon = ((TextView) a.findViewById(R.id.tvQuestion)).getCompoundDrawables()[0];
        assertEquals(R.drawable.question, shadowOf(icon).getCreatedFromResId());
    }
}
