/*
 * Holds the login reply; getConfig falls back to the default when the map is null or lacks the
 * key, and getConfigBoolean reads through it, so a missing key with default true gives true while
 * a stored "yes" gives false, since only "true" in any case parses as true.
 */
package com.dravetix.dwxt.net.net.common.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login reply: the user, the token sent with every later call, the server's config map and
 * the user's features (membership).
 */
public class LoginVO {
    private String userName;
    private String token;
    private Map<String, String> config = new HashMap<>();
    private List<UserFeatureVO> userFeatures = new ArrayList<>();

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getConfig(String key, String defaultValue) {
        String value = config == null ? null : config.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean getConfigBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getConfig(key, String.valueOf(defaultValue)));
    }

    public List<UserFeatureVO> getUserFeatures() {
        // A null list reads as a new empty list each time, so adding to what this returns then
        // changes nothing that is kept.
        return userFeatures == null ? new ArrayList<>() : userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
