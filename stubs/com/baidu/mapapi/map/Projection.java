// Stand-in for the Baidu map SDK's Projection: a fixed scale of 2^(18 - zoom) metres per pixel at the equator.
package com.baidu.mapapi.map;

public class Projection {
    private final float zoom;

    Projection(float zoom) {
        this.zoom = zoom;
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / Math.pow(2, 18 - zoom));
    }
}
