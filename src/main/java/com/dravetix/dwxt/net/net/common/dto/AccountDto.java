/*
 * Body of login and register; Gson sends each field under its own name and omits nulls.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class AccountDto {
    private String userName;
    private String password;
    private String smsCode;

    public AccountDto(String userName, String password, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.smsCode = smsCode;
    }
}
