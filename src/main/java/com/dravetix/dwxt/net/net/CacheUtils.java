/*
 * Stores the saved user name and password and the last LoginVO as JSON in one private
 * SharedPreferences file. init must run before any other method, or preferences is still null.
 * Feature checks read the stored LoginVO, so they work offline and reflect only what was last
 * saved.
 */
package com.dravetix.dwxt.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravetix.dwxt.net.net.common.vo.LoginVO;
import com.dravetix.dwxt.net.net.common.vo.UserFeatureVO;
import com.dravetix.dwxt.net.net.constants.FeatureEnum;
import com.google.gson.Gson;

/**
 * Keeps the saved credentials and the last login reply, so they survive a restart.
 */
public class CacheUtils {
    private static SharedPreferences preferences;
    private static final Gson gson = new Gson();

    public static void init(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static UserPassword getUserPassword() {
        // Missing keys come back as empty strings, never null.
        return new UserPassword(preferences.getString("user_name", ""), preferences.getString("password", ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        preferences.edit().putString("user_name", userName).putString("password", password).apply();
    }

    /**
     * Never null: an empty LoginVO before the first login.
     */
    public static LoginVO getLoginData() {
        // Parsed afresh on each call, so changes to the returned object are lost unless passed to
        // setLoginData; a missing key reads as an empty JSON object.
        LoginVO login = gson.fromJson(preferences.getString("login_data", "{}"), LoginVO.class);
        return login == null ? new LoginVO() : login;
    }

    public static void setLoginData(LoginVO login) {
        preferences.edit().putString("login_data", gson.toJson(login)).apply();
    }

    /**
     * True while the user holds the feature unexpired.
     */
    public static boolean canUse(FeatureEnum feature) {
        for (UserFeatureVO userFeature : getLoginData().getUserFeatures()) {
            // Expiry is in milliseconds like currentTimeMillis, and an expireTime equal to now
            // already counts as expired.
            if (userFeature.getFeature() == feature && userFeature.getExpireTime() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
