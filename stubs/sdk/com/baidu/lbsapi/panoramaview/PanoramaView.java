// Stand-in for the Baidu panorama SDK's PanoramaView (a renderer, not available here): a plain View that records the point.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private ImageDefinition imageLevel;
    private PanoramaViewListener listener;
    private double longitude;
    private double latitude;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        imageLevel = level;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /** Longitude first, as in the SDK. */
    public void setPanorama(double lng, double lat) {
        longitude = lng;
        latitude = lat;
        if (listener != null) {
            listener.onLoadPanoramaBegin();
            listener.onLoadPanoramaEnd("{\"longitude\":" + lng + ",\"latitude\":" + lat + "}");
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    // Nothing is rendered, so pause and resume have no work to do.
    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        listener = null;
    }
}
