/*
 * OkHttp interceptor that logs each request's URL, connection and headers, then the response's
 * URL, body text, elapsed time and headers, and returns the response unchanged.
 */
package com.pelvorix.vbox.main.util;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求同行拦截器
 */
public class LoggingInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        EsLog.d("okhttp", String.format("\u53d1\u9001\u8bf7\u6c42 %s on %s%n%s",
            request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // peekBody copies at most 1 MiB and leaves the real body unread for the caller, so longer
        // bodies appear truncated in the log.
        ResponseBody responseBody = response.peekBody(1024 * 1024);
        // Nanoseconds divided by 1e6 give milliseconds, e.g. 2,500,000 ns is logged as 2.5ms.
        EsLog.d("okhttp", String.format("\u63a5\u6536\u54cd\u5e94: [%s] %n\u8fd4\u56dejson:\u3010%s\u3011 %.1fms%n%s",
            response.request().url(), responseBody.string(), (t2 - t1) / 1e6d, response.headers()));
        return response;
    }
}
