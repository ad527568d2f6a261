/*
 * Carries no data; posting it is the whole signal.
 */
package com.dravetix.dwxt.bean.eventbus;

public class PushRequestSosListEvent {
}
