// Stand-in for the Baidu map SDK's Polyline overlay.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    private int zIndex;

    Polyline() {
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
