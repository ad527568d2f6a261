/*
 * Starts LocationService; while the service is running, later calls do not run onCreate again, so
 * no second tick loop starts.
 */
package com.dravetix.dwxt.util.location;

import android.content.Context;
import android.content.Intent;

import com.dravetix.dwxt.service.LocationService;

public class LocationHelper {

    /**
     * Starts the background location service.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }
}
