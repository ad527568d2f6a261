package com.dravetix.dwxt.util;

import com.dravetix.dwxt.help.VipHelper;

public class UserStateUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * Anything but letters and digits is illegal in a password.
     */
    public static boolean hasIllegalChars(String text) {
        return !text.matches("[A-Za-z0-9]*");
    }

    public static boolean isVip() {
        return VipHelper.isVip();
    }

    /**
     * The tips show unless the server said the user's city is free.
     */
    public static boolean shouldShowTips() {
        return !(Boolean) SharePreferenceUtils.get("save_is_city_free", false);
    }
}
