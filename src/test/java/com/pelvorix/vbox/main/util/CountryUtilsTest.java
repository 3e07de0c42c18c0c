/*
 * Checks that the country lookup fetches this machine's country from the user API server and
 * stores it. The test points SERVER_HOST at a local server and starts the lookup with a first
 * getCountryCode call. It then polls the "vpn_magic_private" store until KEY_LOCAL_COUNTRY_NET is
 * non-empty, and expects "DE".
 */
package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import userapi.UserApiServer;

@RunWith(RobolectricTestRunner.class)
public class CountryUtilsTest {

    @Test
    public void lookupStoresTheCountryOfThisMachine() throws Exception {
        // start returns the address of the server it opened, and that address is stored as
        // SERVER_HOST for the lookup to use.
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, UserApiServer.start("http://127.0.0.1:0"));
        // the first ask for the country starts the lookup; the stand-in places this machine in Germany
        CountryUtils.getCountryCode();
        PrefStore store = new PrefStore(RuntimeEnvironment.getApplication(), "vpn_magic_private");
        // Allows up to 100 rounds of 50 ms, idling the looper each time so the lookup's result can
        // reach the main thread. If it never does, the assertion after the loop fails.
        for (int i = 0; i < 100 && "".equals(store.get(AppPrefKeys.KEY_LOCAL_COUNTRY_NET, "")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DE", CountryUtils.getCountryCode());
    }
}
