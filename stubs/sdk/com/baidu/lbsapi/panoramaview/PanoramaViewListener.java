// Stand-in for the Baidu panorama SDK's PanoramaViewListener: the callbacks PanoramaFragment overrides.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onMessage(String message, int type);

    void onCustomMarkerClick(String key);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onMoveStart();

    void onMoveEnd();
}
