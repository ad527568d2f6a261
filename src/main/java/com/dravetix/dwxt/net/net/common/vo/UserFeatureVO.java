package com.dravetix.dwxt.net.net.common.vo;

import com.dravetix.dwxt.net.net.constants.FeatureEnum;

/**
 * A feature the user holds until expireTime (milliseconds).
 */
public class UserFeatureVO {
    private FeatureEnum feature;
    private long expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
