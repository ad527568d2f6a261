/*
 * Carries a single user name, exposed read-only through its getter.
 */
package com.dravetix.dwxt.bean;

public class ISafeMsg {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
