/*
 * Body of sendSmsCode: one phone field sent under that name.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class PhoneDto {
    private String phone;

    public PhoneDto(String phone) {
        this.phone = phone;
    }
}
