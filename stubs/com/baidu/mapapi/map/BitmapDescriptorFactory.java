// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: decodes a drawable/mipmap resource into a BitmapDescriptor.
// The resources come from the application context the last MapView was made with (no bitmap before any MapView).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
    static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId,
                context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
