/*
 * Turns a service interface into a dynamic proxy whose every call becomes a blocking HTTP POST, so
 * calls must run off the UI thread. The reply body is parsed with Gson into the method's generic
 * return type, and a body code of 401 also posts a TokenEvent on the EventBus. The single instance
 * is built lazily and reads the base URL from app resources.
 */
package com.dravetix.dwxt.net.net;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.MyApplication;
import com.dravetix.dwxt.bean.eventbus.TokenEvent;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.greenrobot.event.EventBus;

/**
 * Makes the backend services: each call POSTs its argument as JSON to the base URL plus the
 * method's name, with the login token, and returns the parsed reply, or null when none came.
 */
public class HttpUtils {
    /**
     * The code of a reply to a token the server does not know.
     */
    public static final int TOKEN_INVALID = 401;

    private static HttpUtils instance;
    private final Gson gson = new Gson();
    private final String baseUrl;

    private HttpUtils() {
        baseUrl = MyApplication.appContext.getString(R.string.api_base_url);
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                (proxy, method, args) -> post(method.getName(), args == null ? null : args[0], method.getGenericReturnType()));
    }

    private Object post(String path, Object body, Type replyType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Read on every call, so a newly saved login takes effect on the next request.
            String token = CacheUtils.getLoginData().getToken();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, so the TokenEvent fires only for a
            // 401 in the body of a non-error response.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                ApiResponse reply = gson.fromJson(in, replyType);
                if (reply != null && reply.getCode() == TOKEN_INVALID) {
                    EventBus.getDefault().post(new TokenEvent());
                }
                return reply;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
