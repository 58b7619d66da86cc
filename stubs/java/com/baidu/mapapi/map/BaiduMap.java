// Stand-in for the Baidu map SDK's BaiduMap: the map of a MapView. It draws no tiles; it keeps
// its overlays, marker click listeners, the map status (centre and zoom) and the info window,
// whose view it shows in the MapView. performMarkerClick (for tests) taps a marker.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        /** True when the click is handled. */
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    /** For tests: the overlays, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** Adds a listener; each click goes to the listeners in turn until one handles it. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (!markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    /** For tests: a tap on a marker of this map. */
    public boolean performMarkerClick(Marker marker) {
        for (OnMarkerClickListener listener : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
            if (listener.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the window's view in the middle of the map, raised by its offset; replaces the last one. */
    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null && infoWindow.view == window.view) {
            infoWindow = window;
            return;
        }
        hideInfoWindow();
        infoWindow = window;
        ViewGroup.LayoutParams lp = window.view.getLayoutParams();
        window.view.setTranslationY(window.yOffset);
        // The window's position is never used, unlike the Baidu SDK, which places the window at
        // that map point.
        mapView.addView(window.view, new FrameLayout.LayoutParams(
                lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    /** The stand-in does not animate: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }
}
