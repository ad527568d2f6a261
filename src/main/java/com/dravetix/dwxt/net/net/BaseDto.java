package com.dravetix.dwxt.net.net;

/**
 * Body of a call that needs nothing but the signed-in user (sent as the token).
 */
public class BaseDto {
}
