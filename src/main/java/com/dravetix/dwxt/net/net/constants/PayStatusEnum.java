/*
 * The four payment states that OrderVO reports through getPayStatus.
 */
package com.dravetix.dwxt.net.net.constants;

public enum PayStatusEnum {
    PENDING, PAID, REFUNDED, CLOSED
}
