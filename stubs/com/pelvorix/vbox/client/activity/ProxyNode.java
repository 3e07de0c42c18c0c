package com.pelvorix.vbox.client.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Engine stand-in: a call to a content provider of the host, by authority and method name.
 */
public class ProxyNode {
    public static class Builder {
        private final Context context;
        private final String authority;
        private final Bundle args = new Bundle();
        private String method;

        public Builder(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addArg(String key, Parcelable value) {
            args.putParcelable(key, value);
            return this;
        }

        public Bundle call() {
            return context.getContentResolver().call(Uri.parse("content://" + authority), method, null, args);
        }
    }
}
