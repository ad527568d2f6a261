/*
 * A message holding one user name, readable but not settable here.
 */
package com.dravetix.dwxt.bean;

public class SetSharingLocationMsg {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
