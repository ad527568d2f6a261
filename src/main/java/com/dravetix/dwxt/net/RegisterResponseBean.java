/*
 * A ResponseBean for register replies; it adds nothing to the head.
 */
package com.dravetix.dwxt.net;

public class RegisterResponseBean extends ResponseBean {
    public RegisterResponseBean(String resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
