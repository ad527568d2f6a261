/*
 * Holds only a user name, readable through a getter with no setter.
 */
package com.dravetix.dwxt.bean;

public class HelpMeMsg {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
