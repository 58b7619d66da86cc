// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, kept as its drawable
// resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    /**
     * Only the id is kept, unlike the Baidu SDK, whose descriptor holds a loaded bitmap.
     */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
