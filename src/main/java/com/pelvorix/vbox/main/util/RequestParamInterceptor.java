package com.pelvorix.vbox.main.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import n0.c;

/**
 * Adds the configured headers, raw header lines, query parameters and form fields to each request
 * passing through a().
 */
public class RequestParamInterceptor implements m0.w {
    /**
     * LinkedHashMaps keep insertion order when the entries are applied. Adding a key again
     * replaces its earlier value.
     */
    Map<String, String> queryParams = new LinkedHashMap();
    Map<String, String> formParams = new LinkedHashMap();
    Map<String, String> headers = new LinkedHashMap();
    List<String> rawHeaders = new ArrayList();

    public static class Builder {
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
            // Lines without a colon are rejected here, at build time, instead of failing per
            // request.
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
            // Returns the Builder's own instance, so builder calls made after build() still change
            // it.
            return this.interceptor;
        }
    }

    private RequestParamInterceptor() {
    }

    @Override
    public m0.e0 a(m0.w.a chain) throws IOException {
        m0.c0 request = chain.b();
        m0.c0.a requestBuilder = request.f();
        m0.u.a headersBuilder = request.c().c();
        if (this.headers.size() > 0) {
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                headersBuilder.a(entry.getKey(), entry.getValue());
            }
            requestBuilder.a(headersBuilder.a());
        }
        // Uses the same headersBuilder as the keyed headers, so this second build carries both
        // sets.
        if (this.rawHeaders.size() > 0) {
            for (String rawHeader : this.rawHeaders) {
                headersBuilder.a(rawHeader);
            }
            requestBuilder.a(headersBuilder.a());
        }
        if (this.queryParams.size() > 0) {
            // request is reassigned here because isFormPost below checks it. withQueryParams
            // returns null only for an empty map, which this guard excludes.
            request = withQueryParams(request.h().j(), requestBuilder, this.queryParams);
        }
        // Form fields are dropped for requests that isFormPost rejects.
        if (this.formParams.size() > 0 && isFormPost(request)) {
            m0.s.a formBuilder = new m0.s.a();
            for (Map.Entry<String, String> entry : this.formParams.entrySet()) {
                formBuilder.a(entry.getKey(), entry.getValue());
            }
            m0.s formBody = formBuilder.a();
            String bodyToString = bodyToString(request.a());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(bodyToString);
            // "&" is added only when a body already exists. "a=1" plus "b=2" gives "a=1&b=2", and
            // an empty body gives just "b=2".
            stringBuilder.append(bodyToString.length() > 0 ? "&" : "");
            stringBuilder.append(bodyToString(formBody));
            bodyToString = stringBuilder.toString();
            requestBuilder.c(m0.d0.a(m0.x.b("application/x-www-form-urlencoded;charset=UTF-8"), bodyToString));
        }
        return chain.a(requestBuilder.a());
    }

    private boolean isFormPost(m0.c0 request) {
        if (request == null) {
            return false;
        }
        if (!TextUtils.equals(request.e(), "POST")) {
            return false;
        }
        m0.d0 body = request.a();
        if (body == null) {
            return false;
        }
        m0.x mediaType = body.b();
        // The value must equal "x-www-form-urlencoded" exactly, or the request is not treated as a
        // form post.
        if (mediaType == null || !TextUtils.equals(mediaType.b(), "x-www-form-urlencoded")) {
            return false;
        }
        return true;
    }

    private m0.c0 withQueryParams(m0.v.a urlBuilder, m0.c0.a requestBuilder, Map<String, String> map) {
        m0.c0 result = null;
        if (map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                urlBuilder.b(entry.getKey(), entry.getValue());
            }
            requestBuilder.a(urlBuilder.a());
            result = requestBuilder.a();
        }
        return result;
    }

    private static String bodyToString(m0.d0 body) {
        try {
            // A null body gives "", so no leading "&" is added.
            if (body != null) {
                c buffer = new c();
                body.a(buffer);
                return buffer.p();
            }
            return "";
        } catch (IOException unused) {
            return "did not work";
        }
    }
}
