// Stand-in for the Baidu map SDK's MapView: a plain view group (usable in layout XML) that
// holds a BaiduMap and shows its info window; it draws no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, as is onPause; in the Baidu SDK these resume and pause the map's drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the map's overlays and info window. */
    public void onDestroy() {
        map.clear();
    }
}
