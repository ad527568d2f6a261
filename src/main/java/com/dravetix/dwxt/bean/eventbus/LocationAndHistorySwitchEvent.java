package com.dravetix.dwxt.bean.eventbus;

/**
 * Type 0 shows the location page, any other the history page.
 */
public class LocationAndHistorySwitchEvent {
    private final int type;

    public LocationAndHistorySwitchEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
