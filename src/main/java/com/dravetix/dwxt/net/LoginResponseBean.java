/*
 * A ResponseBean for login replies; it adds nothing to the head.
 */
package com.dravetix.dwxt.net;

public class LoginResponseBean extends ResponseBean {
    public LoginResponseBean(String resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
