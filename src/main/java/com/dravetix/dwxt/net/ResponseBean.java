/*
 * Holds a reply's head, its result code and message, built once and read through getters.
 */
package com.dravetix.dwxt.net;

/**
 * A reply with a head: resultCode "0" on success, else the server's code and resultMsg.
 */
public class ResponseBean {
    private final Head head;

    public ResponseBean(String resultCode, String resultMsg) {
        head = new Head(resultCode, resultMsg);
    }

    public Head getHead() {
        return head;
    }

    /**
     * An immutable pair; its constructor is package-private, so only code in this package builds
     * one, as ResponseBean does.
     */
    public static class Head {
        private final String resultCode;
        private final String resultMsg;

        Head(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }
}
