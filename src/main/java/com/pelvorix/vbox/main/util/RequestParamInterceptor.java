/*
 * Rewrites each outgoing OkHttp request with fixed extra data collected through its Builder.
 * intercept adds the configured headers and then the raw header lines to the request's existing
 * headers, and appends the query parameters to the URL. Only for POST requests with a
 * form-urlencoded body, it also appends the configured form fields to the encoded body. The
 * rebuilt request is then passed down the chain.
 */
package com.pelvorix.vbox.main.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Adds the configured headers, raw header lines, query parameters and form fields to each request
 * passing through intercept().
 */
public class RequestParamInterceptor implements Interceptor {
    /**
     * Insertion-ordered maps keep parameters in the order they were added; adding an existing key
     * again replaces its value.
     */
    Map<String, String> queryParams = new LinkedHashMap();
    Map<String, String> formParams = new LinkedHashMap();
    Map<String, String> headers = new LinkedHashMap();
    List<String> rawHeaders = new ArrayList();

    public static class Builder {
        /**
         * Every builder call mutates this single instance, and build() hands out that same object,
         * so calls made after build() still change it.
         */
        RequestParamInterceptor interceptor = new RequestParamInterceptor();

        public Builder addHeader(String str, String str2) {
            this.interceptor.headers.put(str, str2);
            return this;
        }

        public Builder addFormField(String str, String str2) {
            this.interceptor.formParams.put(str, str2);
            return this;
        }

        public Builder addQueryParam(String str, String str2) {
            this.interceptor.queryParams.put(str, str2);
            return this;
        }

        public Builder addHeaders(Map<String, String> map) {
            this.interceptor.headers.putAll(map);
            return this;
        }

        public Builder addFormFields(Map<String, String> map) {
            this.interceptor.formParams.putAll(map);
            return this;
        }

        public Builder addQueryParams(Map<String, String> map) {
            this.interceptor.queryParams.putAll(map);
            return this;
        }

        public Builder addRawHeader(String str) {
            // Headers.Builder expects raw lines in name: value form, so a line without a colon is
            // rejected here, when the builder is configured rather than on each request.
            if (str.indexOf(":") != -1) {
                this.interceptor.rawHeaders.add(str);
                return this;
            }
            throw new IllegalArgumentException("Unexpected header: " + str);
        }

        public Builder addRawHeaders(List<String> list) {
            for (String header : list) {
                addRawHeader(header);
            }
            return this;
        }

        public RequestParamInterceptor build() {
            return this.interceptor;
        }
    }

    private RequestParamInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // Starting from the request's own headers means add() appends, so a configured header sits
        // beside any existing value of the same name instead of replacing it.
        Headers.Builder headersBuilder = request.headers().newBuilder();
        if (this.headers.size() > 0) {
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBuilder.headers(headersBuilder.build());
        }
        if (this.rawHeaders.size() > 0) {
            for (String rawHeader : this.rawHeaders) {
                // This builder still holds the configured headers, so this second build carries
                // both sets.
                headersBuilder.add(rawHeader);
            }
            requestBuilder.headers(headersBuilder.build());
        }
        if (this.queryParams.size() > 0) {
            // The returned request carries the new URL and is used only for the form check below;
            // requestBuilder was also given the URL, so the final build includes it.
            request = withQueryParams(request.url().newBuilder(), requestBuilder, this.queryParams);
        }
        if (this.formParams.size() > 0 && isFormPost(request)) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : this.formParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = formBuilder.build();
            // Existing fields come first, joined by an ampersand only when there are any, e.g.
            // body a=1 plus field token=x gives a=1&token=x, while an empty body gives token=x.
            String bodyToString = bodyToString(request.body());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(bodyToString);
            stringBuilder.append(bodyToString.length() > 0 ? "&" : "");
            stringBuilder.append(bodyToString(formBody));
            bodyToString = stringBuilder.toString();
            // The merged text is sent as a new form body that replaces the original one.
            requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), bodyToString));
        }
        return chain.proceed(requestBuilder.build());
    }

    private boolean isFormPost(Request request) {
        if (request == null) {
            return false;
        }
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        if (body == null) {
            return false;
        }
        MediaType mediaType = body.contentType();
        // Only the subtype is compared, and the method check above is case-sensitive.
        if (mediaType == null || !TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
            return false;
        }
        return true;
    }

    private Request withQueryParams(HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, Map<String, String> map) {
        Request result = null;
        if (map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            requestBuilder.url(urlBuilder.build());
            result = requestBuilder.build();
        }
        return result;
    }

    /**
     * A null body yields an empty string; otherwise the body is written into an okio Buffer and
     * read back as UTF-8 text.
     */
    private static String bodyToString(RequestBody body) {
        try {
            if (body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                return buffer.readUtf8();
            }
            return "";
        } catch (IOException unused) {
            return "did not work";
        }
    }
}
