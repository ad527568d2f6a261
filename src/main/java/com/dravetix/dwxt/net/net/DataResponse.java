/*
 * An ApiResponse whose data field is filled by Gson from the reply's JSON; there is no setter, so
 * the two-argument constructor leaves it null.
 */
package com.dravetix.dwxt.net.net;

public class DataResponse<T> extends ApiResponse {
    private T data;

    public DataResponse() {
    }

    public DataResponse(int code, String message) {
        super(code, message);
    }

    public T getData() {
        return data;
    }

    /**
     * True when the reply came, succeeded and carries data.
     */
    public static boolean hasData(DataResponse<?> reply) {
        return reply != null && reply.success() && reply.getData() != null;
    }
}
