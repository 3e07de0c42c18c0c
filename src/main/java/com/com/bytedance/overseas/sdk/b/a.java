/*
 * Keeps one shared instance that caches a gaid string, which b() fills on first use from
 * c_2.a(m_2.a()).b("gaid", "") and returns only while m_2.h().p("gaid") is true, else "".
 * a(String) hands non-empty values to c_2 under the same key, and b(String) overwrites the cache
 * directly.
 */
package com.com.bytedance.overseas.sdk.b;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.c_2;
import com.bytedance.sdk.openadsdk.core.m_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
    private String a = "";

    private static volatile a c;

    private final ExecutorService b;

    private a() {
        b = Executors.newSingleThreadExecutor();
    }

    public static a a() {
        // c is volatile, so this double-checked lock gives every thread the same fully built
        // instance.
        if (c == null) {
            synchronized (a.class) {
                if (c == null) {
                    c = new a();
                }
            }
        }
        return c;
    }

    public String b() {
        if (m_2.h().p("gaid")) {
            // An empty cached value counts as not loaded, so the read repeats on each call until
            // it returns something non-empty.
            return TextUtils.isEmpty(a) ? (a = c_2.a(m_2.a()).b("gaid", "")) : a;
        }
        return "";
    }

    public static void a(String gaid) {
        if (!TextUtils.isEmpty(gaid)) {
            c_2.a(m_2.a()).a("gaid", gaid);
        }
    }

    public void b(String gaid) {
        this.a = gaid;
    }
}
