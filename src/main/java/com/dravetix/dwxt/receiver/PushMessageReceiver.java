package com.dravetix.dwxt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravetix.dwxt.util.listener.LocationListenerManager;

/**
 * Takes the push service's custom message: the title is the message type, the message its JSON.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("cn.jpush.android.TITLE");
        String json = intent.getStringExtra("cn.jpush.android.MESSAGE");
        if (type != null && json != null) {
            LocationListenerManager.getInstance().dispatch(type, json);
        }
    }
}
