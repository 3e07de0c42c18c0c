package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryUtilsTest {

    @Test
    public void lookupStoresTheCountryOfALocalReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"countryCode\":\"DE\",\"lat\":52.5,\"lon\":13.4}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, "http://127.0.0.1:" + server.getAddress().getPort());
            // the preload keeps the place; the first ask for the country starts its own lookup
            CountryUtils.preloadCountryFromNet();
            CountryUtils.getCountryCode();
            PrefStore store = new PrefStore(RuntimeEnvironment.getApplication(), "vpn_magic_private");
            for (int i = 0; i < 100 && ("".equals(store.get(AppPrefKeys.KEY_LOCAL_COUNTRY_NET, ""))
                    || "".equals(store.get(AppPrefKeys.KEY_LOCAL_COUNTRY_NET_LAT, ""))); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("DE", CountryUtils.getCountryCode());
            assertEquals("52.5", store.get(AppPrefKeys.KEY_LOCAL_COUNTRY_NET_LAT, ""));
        } finally {
            server.stop(0);
        }
    }
}
