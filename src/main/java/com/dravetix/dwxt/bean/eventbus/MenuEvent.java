package com.dravetix.dwxt.bean.eventbus;

/**
 * Asks MainActivity to select the tab with this title.
 */
public class MenuEvent {
    private final String index;

    public MenuEvent(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
