/*
 * Robolectric tests of the question screen, whose view pager holds three pages, each an XListView
 * of the logged-in user's questions for one status. list reaches a page's list through the pager's
 * child at that index, and row builds the view of one item, shifted by one because the list's
 * header sits at position 0. The first test checks counts, the reset notification counter and what
 * tapping each kind of row does; the second checks the logged-out path.
 */
package com.ralmelio.car.tech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.chatui.activity.ChatActivity;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.QuestionActivity;
import com.ralmelio.car.models.QuestionStatusOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuestionTest extends AppTestBase {

    static XListView list(QuestionActivity activity, int page) {
        // The page index is used as the pager's child index, so the pages must already be
        // attached, which the await on all three adapters covers in the test.
        return (XListView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.lv);
    }

    /** The row view of item i (after the list's header) of page. */
    static View row(QuestionActivity activity, int page, int i) {
        XListView lv = list(activity, page);
        // Position i + 1 skips the header; a footer follows the data, which is why the counts
        // below add 2.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    /** The three lists; a taken question opens the chat, a completed one opens it read-only, a waiting one shows its dialog. */
    @Test
    public void threeListsAndTheirRows() throws Exception {
        login("13800160001");
        // A non-zero counter is stored first, so the assertion below shows that opening the screen
        // resets it to 0.
        PreferencesHelper.putDefault(RuntimeEnvironment.getApplication(), "notificationNum", 3);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().recreate().get(); // the tabs made again, as after a turn
        await(() -> list(activity, 0).getAdapter() != null && list(activity, 1).getAdapter() != null && list(activity, 2).getAdapter() != null);
        assertEquals(0, (int) PreferencesHelper.getDefault(activity, "notificationNum", -1));
        ListAdapter[] lists = {list(activity, 0).getAdapter(), list(activity, 1).getAdapter(), list(activity, 2).getAdapter()};
        // Each count is the questions on the page plus header and footer: one waiting, two taken.
        assertEquals(1 + 2, lists[0].getCount());
        assertEquals(2 + 2, lists[1].getCount());
        assertEquals(10 + 2, lists[2].getCount()); // 11 completed: one page of 10

        View taken = row(activity, 1, 0);
        assertEquals("技师：王建国", ((TextView) taken.findViewById(R.id.tvTech)).getText().toString());
        taken.findViewById(R.id.btnOp).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("tech001", chat.getStringExtra("userId"));
        // The row's R.id.id tag carries the question id, which must reach the chat unchanged as
        // messageId.
        assertEquals((long) taken.getTag(R.id.id), chat.getLongExtra("messageId", 0));
        assertEquals(QuestionStatusOption.YiQiangDan.getValue(), chat.getIntExtra("message_status", -1));

        // Row 0 of the completed page opens the chat; the started intent is then built for real to
        // check the read-only layout.
        row(activity, 2, 0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<ChatActivity> done = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(View.GONE, done.get().findViewById(R.id.rl_bottom).getVisibility()); // read-only
        assertEquals(View.GONE, done.get().findViewById(R.id.tvRight).getVisibility());
        done.pause().stop().destroy();

        row(activity, 0, 0).performClick();
        // A waiting row opens a dialog instead of a screen, showing the question text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("仪表盘上的发动机故障灯亮了，还能继续开吗？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
    }

    /** Logged out, the lists are refused (-98) and the login screen opens. */
    @Test
    public void loggedOutOpensLogin() throws Exception {
        // No login, so the first list request is refused and the screen starts login instead of
        // showing lists.
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
