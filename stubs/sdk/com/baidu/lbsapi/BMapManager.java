// Stand-in for the Baidu panorama SDK's BMapManager (a renderer, not available here): nothing to set up.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public static boolean isIllegalPanoSDKUser() {
        return false;
    }

    public void init(MKGeneralListener listener) {
    }
}
