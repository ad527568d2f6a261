package com.dravetix.dwxt.net.net.common.vo;

/**
 * A friend in the list: the phone (user name) and the remark the signed-in user gave them.
 */
public class UserVO {
    private String userName;
    private String remark;

    public String getUserName() {
        return userName;
    }

    public String getRemark() {
        return remark;
    }
}
