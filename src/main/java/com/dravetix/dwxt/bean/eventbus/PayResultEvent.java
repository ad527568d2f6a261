package com.dravetix.dwxt.bean.eventbus;

/**
 * The end of an order: paid (succes) or not, with the text to show.
 */
public class PayResultEvent {
    private boolean succes;
    private String result;

    public PayResultEvent setSucces(boolean succes) {
        this.succes = succes;
        return this;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }

    public boolean isSucces() {
        return succes;
    }

    public String getResult() {
        return result;
    }
}
