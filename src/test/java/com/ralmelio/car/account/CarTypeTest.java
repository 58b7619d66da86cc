/*
 * Drives the three car-type screens in turn: the brand list, the series list of a brand, and the
 * model list of a series. Each screen fills its ListView adapter once its request returns. The
 * helpers wait for that adapter, render single rows, and click rows while capturing the intent
 * each click starts, and that intent then builds the next screen. The tests check that the chosen
 * type reaches both the local user and the server, and that Done with nothing picked saves
 * nothing.
 */
package com.ralmelio.car.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.CarTypeActivity;
import com.ralmelio.car.activity.CarTypeSelectActivity;
import com.ralmelio.car.activity.MyUserInfoActivity;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.widgets.HeaderView;
import com.ralmelio.car.widgets.sortlistview.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CarTypeTest extends AppTestBase {

    /**
     * Returns only after the screen has set an adapter, which happens once its data has come from
     * the server.
     */
    static ListView list(android.app.Activity a) throws InterruptedException {
        ListView lv = a.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Renders one row without a layout pass. It returns null when the given text view is hidden in
     * that row, as a group heading is on every row except the first of its group.
     */
    static String row(ListView lv, int position, int id) {
        TextView tv = lv.getAdapter().getView(position, null, lv).findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    static Intent click(ListView lv, int position) {
        ListAdapter ad = lv.getAdapter();
        lv.performItemClick(ad.getView(position, null, lv), position, ad.getItemId(position));
        // Read from the application's shadow because the row click starts the next screen through
        // a context; the call returns the intent and removes it from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Brand by letter (side bar), series by category, model, and the save back to the profile. */
    @Test
    public void picksBrandSeriesAndModelAndSaves() throws Exception {
        login("13900000801");
        CarTypeActivity brands = Robolectric.buildActivity(CarTypeActivity.class).setup().get();
        ListView lv = list(brands);
        assertEquals(8, lv.getAdapter().getCount());
        assertEquals("B", row(lv, 1, R.id.catalog));
        assertEquals("别克", row(lv, 3, R.id.tvName)); // grouped with the other B brands
        assertNull(row(lv, 3, R.id.catalog));
        SideBar bar = brands.findViewById(R.id.sidrbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Without a measure and layout pass the side bar has height 0, so the touch y below would
        // also be 0.
        brands.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        brands.getWindow().getDecorView().layout(0, 0, 480, 800);
        // The height is split into 27 equal slots; 3.5 of them puts the touch in the middle of the
        // fourth slot, the one the test expects to hold D.
        float y = bar.getHeight() * 3.5f / 27; // "D"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Position 4 is the first row under D, the same row that is clicked next.
        assertEquals(4, lv.getSelectedItemPosition());
        TextView letter = brands.findViewById(R.id.dialog);
        assertEquals("D", letter.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());

        Intent next = click(lv, 4);
        assertEquals("大众", next.getStringExtra(CarTypeSelectActivity.KEY_NAME));
        CarTypeSelectActivity series = Robolectric.buildActivity(CarTypeSelectActivity.class, next).setup().get();
        HeaderView header = series.findViewById(R.id.header);
        assertEquals("大众", header.getTvTitle().getText().toString());
        // The right header button, used as Done on the model level, is hidden while series are
        // listed.
        assertEquals(View.GONE, header.getTvRight().getVisibility());
        lv = list(series);
        assertEquals("上汽大众", row(lv, 0, R.id.catalog));
        assertEquals("一汽-大众", row(lv, 2, R.id.catalog));

        // Row 3 is a series under the second category; its id arrives as KEY_SID and opens the
        // model level.
        next = click(lv, 3);
        assertEquals(110, next.getIntExtra(CarTypeSelectActivity.KEY_SID, 0));
        CarTypeSelectActivity models = Robolectric.buildActivity(CarTypeSelectActivity.class, next).setup().get();
        lv = list(models);
        assertEquals("2.0T 旗舰型", row(lv, 1, R.id.tvName));
        TextView done = ((HeaderView) models.findViewById(R.id.header)).getTvRight();
        assertEquals(View.VISIBLE, done.getVisibility());
        click(lv, 1);
        done.performClick();
        await(() -> shadowOf(models).peekNextStartedActivity() != null);
        Intent profile = shadowOf(models).getNextStartedActivity();
        assertEquals(MyUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, profile.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The saved type is brand, series and model name joined with no separator.
        assertEquals("大众迈腾2.0T 旗舰型", UserInfo.currentUser(models).getCartype());
        assertEquals("大众迈腾2.0T 旗舰型", server.user("13900000801").get("cartype").getAsString());
    }

    /** Done without a picked model closes the screen and saves nothing. */
    @Test
    public void doneWithoutAModelSavesNothing() throws Exception {
        login("13900000802");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarTypeSelectActivity.class)
                .putExtra(CarTypeSelectActivity.KEY_SID, 101).putExtra(CarTypeSelectActivity.KEY_NAME, "A4L");
        CarTypeSelectActivity a = Robolectric.buildActivity(CarTypeSelectActivity.class, intent).setup().get();
        list(a);
        ((HeaderView) a.findViewById(R.id.header)).getTvRight().performClick();
        assertTrue(a.isFinishing());
        // Gives any stray save request time to reach the server before the test checks that the
        // stored value is still empty.
        Thread.sleep(200);
        assertEquals("", server.user("13900000802").get("cartype").getAsString());
    }
}
