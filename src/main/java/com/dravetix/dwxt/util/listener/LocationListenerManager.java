/*
 * Process-wide singleton registry of push listeners: screens add and remove themselves, and
 * dispatch sends each type string either to EventBus (for sharing_location) or to the matching
 * callback of each listener. The JSON is parsed with one shared Gson, once per listener, so every
 * listener receives its own bean object. With no listeners registered, only sharing_location
 * messages have any effect.
 */
package com.dravetix.dwxt.util.listener;

import com.dravetix.dwxt.bean.HelpMeMsg;
import com.dravetix.dwxt.bean.ISafeMsg;
import com.dravetix.dwxt.bean.JPushBean;
import com.dravetix.dwxt.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.dwxt.bean.RequestAskForFriendLocationMsg;
import com.dravetix.dwxt.bean.SetSharingLocationMsg;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Hands each push message to the live screens that listen for it.
 */
public class LocationListenerManager {
    private static final LocationListenerManager instance = new LocationListenerManager();
    private final List<PushMessageListener> listeners = new ArrayList<>();
    private final Gson gson = new Gson();

    public interface PushMessageListener {
        void onSosHelpReceived(HelpMeMsg msg);

        void onLocationReplyReceived(ReplyAskForFriendLocationMsg reply);

        void onFriendRequestReceived(JPushBean msg);

        void onFriendRequestResult(JPushBean msg);

        void onSafeReceived(ISafeMsg msg);

        void onLocationRequestReceived(RequestAskForFriendLocationMsg request);
    }

    public static LocationListenerManager getInstance() {
        return instance;
    }

    public void addListener(PushMessageListener listener) {
        // The list keeps duplicates, so a listener added twice is called twice per message, and
        // one removeListener call drops only one of its entries.
        listeners.add(listener);
    }

    public void removeListener(PushMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the main thread: type names the message, json is its bean.
     */
    public void dispatch(String type, String json) {
        // Sharing messages go only to EventBus subscribers and never to the listeners, and they
        // are posted even when no listener is registered.
        if ("sharing_location".equals(type)) {
            EventBus.getDefault().post(gson.fromJson(json, SetSharingLocationMsg.class));
            return;
        }
        // Iterating over a copy lets a callback add or remove listeners during dispatch without a
        // ConcurrentModificationException; such changes take effect from the next message.
        for (PushMessageListener listener : new ArrayList<>(listeners)) {
            switch (type) {
                case "friend_request":
                    listener.onFriendRequestReceived(gson.fromJson(json, JPushBean.class));
                    break;
                case "friend_request_result":
                    listener.onFriendRequestResult(gson.fromJson(json, JPushBean.class));
                    break;
                case "location_request":
                    listener.onLocationRequestReceived(gson.fromJson(json, RequestAskForFriendLocationMsg.class));
                    break;
                case "location_reply":
                    listener.onLocationReplyReceived(gson.fromJson(json, ReplyAskForFriendLocationMsg.class));
                    break;
                case "sos":
                    listener.onSosHelpReceived(gson.fromJson(json, HelpMeMsg.class));
                    break;
                case "safe":
                    listener.onSafeReceived(gson.fromJson(json, ISafeMsg.class));
                    break;
                // An unknown type is ignored.
                default:
                    break;
            }
        }
    }
}
