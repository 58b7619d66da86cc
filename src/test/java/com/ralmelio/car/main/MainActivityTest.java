/*
 * Launches MainActivity against the server and checks the first screen: shop and technician
 * markers with their popups, the saved system info, the entry buttons, and an empty map when the
 * network is off or the server does not answer. awaitRequests is the wait that the other test
 * classes import. It reads AsyncHttpRequestHelper's private pool, waits until the pool is idle,
 * then runs the queued answers on the main looper. show lays out and draws the decor view into a
 * PNG and prints the visible texts, which it gathers with the recursive collect. Native graphics
 * mode lets drawing produce real pixels, and the fixed qualifiers give the screen and the image a
 * fixed size.
 */
package com.ralmelio.car.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.activity.MyCenterActivity;
import com.ralmelio.car.activity.PayActivity;
import com.ralmelio.car.activity.ShopDetailActivity;
import com.ralmelio.car.activity.ShopListActivity;
import com.ralmelio.car.activity.ShopMapActivity;
import com.ralmelio.car.activity.TechDetailActivity;
import com.ralmelio.car.activity.TechListActivity;
import com.ralmelio.car.models.ShopInfo;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.utlis.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The launcher against the stub server. Also the README's start command: it prints what the
 * screen shows and writes main.png / main_popup.png to the build directory.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithNearbyMarkersPopupsAndEntries() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView mapView = a.findViewById(R.id.bmapView);
        BaiduMap map = mapView.getMap();
        // Without this wait the map has no overlays yet, because the shop request is still in the
        // pool.
        awaitRequests();

        // shops near the default position (page 0, nearest first), each marker with its ShopInfo
        List<Overlay> shops = map.getOverlays();
        assertEquals(10, shops.size());
        // Each marker's extra bundle holds its model under "data": a ShopInfo on the shop tab and
        // a TechInfo on the technician tab.
        ShopInfo shop = (ShopInfo) ((Marker) shops.get(0)).getExtraInfo().getSerializable("data");
        assertEquals("安途快修 人民广场店", shop.getName());
        // system info saved; the version check says nothing when the app is up to date
        assertEquals("周一至周日 9:00-18:00", PreferencesHelper.getDefault(a, "worktime", ""));
        assertEquals("000-000-0000", PreferencesHelper.getDefault(a, "phone", ""));
        assertNull(ShadowToast.getLatestToast());
        List<String> names = new ArrayList<>();
        for (Overlay o : shops) names.add(((ShopInfo) ((Marker) o).getExtraInfo().getSerializable("data")).getName());
        show(a, "main", shops.size() + " shop markers: " + String.join(", ", names));

        // shop popup: tvNav opens the shop map, the popup the shop's detail
        map.performMarkerClick((Marker) shops.get(0));
        assertEquals(shop.getName(), text(mapView, R.id.tvName));
        show(a, "main_popup", "popup of " + shop.getName());
        // tvNav starts ShopMapActivity with the marker's latitude and removes the popup, so tvName
        // is no longer found.
        mapView.findViewById(R.id.tvNav).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((Marker) shops.get(0)).getPosition().latitude, next.getDoubleExtra("latitude", 0), 1e-9);
        assertNull(mapView.findViewById(R.id.tvName));
        map.performMarkerClick((Marker) shops.get(1));
        map.performMarkerClick((Marker) shops.get(1)); // the same marker again closes its popup
        assertNull(mapView.findViewById(R.id.tvName));
        // A third click on the same marker opens its popup again. Its container starts
        // ShopDetailActivity with the shop id as a String extra, while the technician detail below
        // gets a long extra.
        map.performMarkerClick((Marker) shops.get(1));
        mapView.findViewById(R.id.rlContainer).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(((ShopInfo) ((Marker) shops.get(1)).getExtraInfo().getSerializable("data")).getId()),
                next.getStringExtra("id"));

        // technicians tab: their markers replace the shops'; the popup opens the technician's detail
        a.findViewById(R.id.btn2).performClick();
        awaitRequests();
        List<Overlay> techs = map.getOverlays();
        assertEquals(10, techs.size());
        TechInfo tech = (TechInfo) ((Marker) techs.get(0)).getExtraInfo().getSerializable("data");
        map.performMarkerClick((Marker) techs.get(0));
        assertEquals(tech.getRealname(), text(mapView, R.id.tvName));
        mapView.findViewById(R.id.rlContainer).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TechDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tech.getId(), next.getLongExtra("id", 0));

        // entries: my center, the list of the tab shown, the wash card
        assertStarts(a, R.id.tvLeft, MyCenterActivity.class);
        assertStarts(a, R.id.tvRight, TechListActivity.class);
        a.findViewById(R.id.btn1).performClick();
        assertStarts(a, R.id.tvRight, ShopListActivity.class);
        assertStarts(a, R.id.btnWash, PayActivity.class);
    }

    @Test
    public void noNetworkOrServerDownLeavesTheMapEmpty() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, no request is queued, so idling the looper alone is enough to see the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());

        // a server that does not answer: the handlers take the failure and show nothing
        shadowOf(cm).setActiveNetworkInfo(network);
        // The toast shadow is reset so the earlier no-network toast cannot satisfy the no-toast
        // check below.
        ShadowToast.reset();
        Constant.API_URL = "http://127.0.0.1:1";
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitRequests();
        assertTrue(((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
        // An empty phone preference shows that no system info was saved from the failed request.
        assertEquals("", PreferencesHelper.getDefault(a, "phone", ""));
        assertNull(ShadowToast.getLatestToast());
    }

    private static void assertStarts(MainActivity a, int id, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each call checks only the
        // activity started by this click.
        a.findViewById(id).performClick();
        assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the app's request pool is idle, then runs the answers on the main looper. */
    public static void awaitRequests() throws Exception {
        // The pool is a private static field, read with get(null).
        Field f = AsyncHttpRequestHelper.class.getDeclaredField("threadPool");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        Thread.sleep(50); // a request just handed to the pool may not have started yet
        // Idle means no thread is busy and nothing is queued. Idling the main looper afterwards
        // runs the answer handlers posted there. Any requests those handlers send are not covered
        // by this call.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the visible texts of the screen and writes it as a PNG to the build directory. */
    static void show(MainActivity a, String name, String map) throws Exception {
        View root = a.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the popup's grow animation
        // Measuring and laying out at the window's size with EXACTLY places the freshly added
        // popup before the draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[" + name + "] " + String.join(" | ", texts) + " | map: " + map);
        // The bitmap matches the decor view's size. The file goes to the build.dir system
        // property, or "target" when that property is unset; PNG ignores the quality of 100.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(System.getProperty("build.dir", "target"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screen written to " + png.getAbsolutePath());
    }

    private static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree. A TextView adds its text;
        // an EditText with empty text adds its hint in parentheses; children are then visited in
        // order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) texts.add(tv.getText().toString());
            else if (v instanceof EditText && tv.getHint() != null) texts.add("(" + tv.getHint() + ")");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
