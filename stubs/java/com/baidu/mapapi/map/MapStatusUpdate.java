// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre and zoom for the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(LatLng target, float zoom) {
        status = new MapStatus(target, zoom);
    }
}
