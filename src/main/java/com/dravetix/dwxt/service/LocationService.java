/*
 * Bound service that, once a minute on the main looper, calls requestLocation on every callback
 * registered through its binder. onCreate posts the first tick one period after the service
 * starts, and each tick then posts itself again, so ticks are spaced by the period plus the loop's
 * own run time. onDestroy removes the pending tick before killing the callback list, so no tick
 * runs against a killed list.
 */
package com.dravetix.dwxt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dravetix.dwxt.ILocationService;
import com.dravetix.dwxt.ILocationServiceCallback;

/**
 * Background location: on a fixed period it asks each registered callback for a fix.
 */
public class LocationService extends Service {
    private static final long PERIOD = 60 * 1000;

    private final RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // beginBroadcast and finishBroadcast must come in pairs; a RemoteException from one
            // callback is printed and the remaining callbacks are still asked.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            handler.postDelayed(this, PERIOD);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback callback) {
            // RemoteCallbackList does not add a callback that is already registered, and it drops
            // the callback when its process dies.
            callbacks.register(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(tick, PERIOD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        callbacks.kill();
        super.onDestroy();
    }
}
