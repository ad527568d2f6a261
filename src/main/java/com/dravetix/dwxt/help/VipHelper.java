package com.dravetix.dwxt.help;

import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.common.vo.UserFeatureVO;

public class VipHelper {

    /**
     * A VIP holds at least one unexpired feature, which only a paid order gives.
     */
    public static boolean isVip() {
        for (UserFeatureVO feature : CacheUtils.getLoginData().getUserFeatures()) {
            if (feature.getExpireTime() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }
}
