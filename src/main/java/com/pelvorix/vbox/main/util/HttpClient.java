/*
 * A single shared client turns a relative or absolute url, a method code and a map of strings into
 * an OkHttp request and sends it asynchronously. resolve fixes the host, request builds either a
 * query or a form, and the enqueued callback reads the reply on OkHttp's thread before passing the
 * outcome through deliver.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.pelvorix.vbox.main.cms.ExecutorHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the app's server and other hosts. A url without a scheme is a path on the server
 * that the server_host setting names. Method 0 is GET with the params in the query, 1 POST and 2
 * PUT with the params as a form; each request names this install in its "uid" header. The reply
 * body (onSuccess) or the failure (onError) is handed back on the main thread.
 */
public class HttpClient {

    public interface ResponseCallback {
        void onSuccess(Object result);

        void onError(String message);
    }

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;

    private static HttpClient instance;
    /**
     * Built once with the instance. Both timeouts are ten seconds, and the interceptors run in the
     * order they are added. The uid value is read a single time here, not once per request.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(new LoggingInterceptor())
            .addInterceptor(new RequestParamInterceptor.Builder().addHeader("uid", CommonUtils.getAppIdentifier(null)).build())
            .build();

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static HttpClient with(Context context) {
        return getInstance(context);
    }

    public static String resolve(String url) {
        return url.contains("://") ? url : PrefsManager.getInstance().getString(AppPrefKeys.SERVER_HOST) + "/" + url;
    }

    public void request(String url, int method, Map<String, String> params, final ResponseCallback callback) {
        // parse gives null for a string it cannot read as an http or https url.
        HttpUrl httpUrl = HttpUrl.parse(resolve(url));
        if (httpUrl == null) {
            // Even this early failure goes through deliver, so the callback receives it the same
            // way as a network result.
            deliver(() -> callback.onError("bad url: " + url));
            return;
        }
        Request.Builder builder = new Request.Builder();
        // Any method code other than GET builds a form body. PUT gives PUT, and every other value,
        // not only POST, gives POST.
        if (method == GET) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build());
        } else {
            // With no params the form is empty but is still a body, which OkHttp requires for POST
            // and PUT.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            builder.url(httpUrl).method(method == PUT ? "PUT" : "POST", form.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null, and String.valueOf turns that into the text "null".
                deliver(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response through try-with-resources releases the connection whether
                // reading the body succeeds or throws.
                try (Response r = response) {
                    // The body is read here, on OkHttp's thread, because it cannot be read once
                    // the response is closed. For a failing status it is read and then dropped,
                    // and only the code is reported, e.g. "HTTP 404".
                    String body = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        deliver(() -> callback.onSuccess(body));
                    } else {
                        deliver(() -> callback.onError("HTTP " + r.code()));
                    }
                }
            }
        });
    }

    private static void deliver(Runnable result) {
        ExecutorHelper.getInstance().postMain(result);
    }
}
