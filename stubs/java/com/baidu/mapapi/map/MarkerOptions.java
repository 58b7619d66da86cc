// Stand-in for the Baidu map SDK's MarkerOptions: a marker's position and icon. The drawing
// order (zIndex) and the icon animation period are taken and not used.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        Marker marker = new Marker(position);
        marker.setIcon(icon);
        return marker;
    }
}
