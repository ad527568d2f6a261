// Stand-in for the Baidu panorama SDK's MKGeneralListener: the init status callback.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int status);
}
