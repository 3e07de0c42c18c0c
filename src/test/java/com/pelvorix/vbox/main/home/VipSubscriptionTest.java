/*
 * Tests the VIP subscription flows against a local user API server. The flows are the VIP page's
 * plans taken from the CMS price group, sign-in asked for before a purchase, restore with and
 * without a purchase, a day's theme unlock, the invite code, and an account bound from another
 * install. setUp points the server-host preference at the freshly started server and waits for the
 * CMS price groups. tearDown clears purchases, turns ad fill off and stops the server, so each
 * test starts unpaid.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydezo.sdk.ads.ADMgr;
import com.google.android.gms.ads.AdView;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.AppPrefKeys;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.welvinor.android.SGameActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import userapi.UserApiServer;

/**
 * The VIP subscription as a new user meets it: the app started, the CMS price groups applied, the
 * billing stand-in unpaid unless a test sets a purchase, sign-in signed out, the user API on the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest {

    @Before
    public void setUp() throws Exception {
        // UserApiServer.start is given port 0, and its result is stored as the server host that
        // both the app and callAsOtherInstall read.
        PrefsManager.getInstance().putString(AppPrefKeys.SERVER_HOST, UserApiServer.start("http://127.0.0.1:0"));
        // the CMS entry's price groups, which replace the built-in defaults (group C: 16% off)
        await(() -> "16".equals(CmsVpnConfig.getPriceInfo("C").discount2));
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTest();
        AdView.fillForTest(false);
        UserApiServer.stop();
    }

    /**
     * Polls up to 50 times, 100 ms apart, running the main looper between checks, for about 5
     * seconds in all.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static VipMember1Activity openVipPage() {
        VipMember1Activity page = Robolectric.buildActivity(VipMember1Activity.class).setup().get();
        // Runs the work the page posted to the main looper during setup, so the assertions see its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void buy(String sku) throws Exception {
        // The purchase JSON names the product and a token made from it, so sku "abc" yields token
        // "t-abc"; the signature is an empty string.
        BillingClient.setPurchasesForTest(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1,\"purchaseToken\":\"t-" + sku + "\"}", ""));
    }

    private static int adViews(View view) {
        // Counts AdView instances in the view tree, the view itself included, recursing into every
        // ViewGroup child; a decor view holding one banner deep in its layout gives 1.
        int n = view instanceof AdView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += adViews(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static boolean vip() {
        // The VIP state the tests check is this stored boolean, false when it was never written.
        return PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
    }

    @Test
    public void vipPageShowsTheThreePlansOfTheCmsPriceGroup() {
        // the price group C (its products are not the built-in fallbacks), as the CMS test sets it
        new PrefStore(RuntimeEnvironment.getApplication(), "vpn_magic_private").put(AppPrefKeys.KEY_CMS_VPN_TEST, "C");
        // The group pref is written before the page opens, and the product IDs expected below are
        // group C's.
        VipMember1Activity page = openVipPage();

        assertEquals("10371302_month01", text(page, R.id.prodId1));
        assertEquals("10371302_month03", text(page, R.id.prodId2));
        assertEquals("10371302_year01", text(page, R.id.prodId3));
        assertEquals("US$2.99", text(page, R.id.money1));
        assertEquals("US$6.99", text(page, R.id.money2));
        // Group C's discount "16", awaited in setUp, is shown as "16%" and "OFF" on two lines.
        assertEquals("16%\nOFF", text(page, R.id.title2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.package_ly).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.subs_success).getVisibility());
    }

    @Test
    public void buyingSignedOutAsksForSignInAndAFailedSignInLeavesTheUserUnpaid() {
        VipMember1Activity page = openVipPage();
        page.findViewById(R.id.btn_subs).performClick();

        // With no account signed in, the buy button starts the sign-in activity for a result.
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // Delivers a cancelled result to the page, as a sign-in that ended without an account
        // would; idling then runs the handling posted to the main looper.
        shadowOf(page).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page.getString(R.string.gp_bind_exception), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsManager.getInstance().getString("personEmail", ""));
        assertFalse(vip());
        assertEquals(View.GONE, page.findViewById(R.id.subs_success).getVisibility());
    }

    @Test
    public void restoreWithNoPurchaseStaysUnpaid() {
        VipMember1Activity page = openVipPage();
        page.findViewById(R.id.restory_gpsub).performClick();

        assertEquals(page.getString(R.string.no_found_vipmsg), ShadowToast.getTextOfLatestToast());
        assertFalse(vip());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_subs).getVisibility());
    }

    @Test
    public void restoreOfABoughtPlanMarksTheUserVipStopsAdsAndOpensTheLockedTheme() throws Exception {
        VipMemberManager.getInstance().initVipData();
        SelectColorLaunchActivity themes = Robolectric.buildActivity(SelectColorLaunchActivity.class,
                new Intent().putExtra("package", "com.whatsapp")).setup().get();
        RecyclerView list = themes.findViewById(R.id.color_module_recycleview);
        // "blue" is locked: it asks for the subscription
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Fragment commits run on the main looper, so idling lets the fragment tagged "dialog" be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = themes.getSupportFragmentManager().findFragmentByTag("dialog");

        // Buys the second plan of whichever price group is active, so the restore finds a purchase
        // that matches a plan of that group.
        buy(CmsVpnConfig.getPriceInfo(CmsVpnConfig.getVpnTestGroup()).productId2);
        // Restore is pressed inside the dialog rather than on the VIP page; afterwards the dialog
        // is gone, as the null lookup below checks.
        dialog.getView().findViewById(R.id.restory_gpsub).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(vip());
        assertEquals(themes.getString(R.string.found_vipmsg), ShadowToast.getTextOfLatestToast());
        assertNull(themes.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The same locked row, clicked again now that the user is VIP, selects the theme, as the
        // name check shows.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("blue", VipMemberManager.getInstance().getSelectedThemeName());
        // the VIP page shows the subscription, and the settings screen shows no banner ad
        assertEquals(View.VISIBLE, openVipPage().findViewById(R.id.subs_success).getVisibility());
        // Clearing the static _Instance field means the next ADMgr access builds a new instance
        // after the user became VIP, instead of reusing an earlier one.
        ReflectionHelpers.setStaticField(ADMgr.class, "_Instance", null);
        Robolectric.buildActivity(SGameActivity.class).setup();
        // Ad fill is switched on before the settings screen is built, so its zero count is taken
        // with fill on.
        AdView.fillForTest(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adViews(settings.getWindow().getDecorView()));
    }

    @Test
    public void aSharedThemeIsUnlockedForADayFromTheServersDate() throws Exception {
        VipMemberManager vip = VipMemberManager.getInstance();
        vip.initVipData();
        // the main screen's start reads the date; a share then unlocks the theme last tapped
        vip.updateResidueDays();
        vip.setLastClickName("blue");
        vip.unlockLastClicked();
        for (VipModule module : vip.getDao().getAll()) {
            if (module.getFunctionName().equals("blue")) {
                // Expiry is stored as a millisecond string about 86,400,000 ms (24 hours) past
                // now; the 60,000 ms delta allows one minute between the unlock and this check.
                assertEquals(System.currentTimeMillis() + 86_400_000L, Long.parseLong(module.getExpireTime()), 60_000);
            }
        }
    }

    @Test
    public void inviteCodeIsFetchedFromTheServerAndShown() throws Exception {
        VpnMainActivity vpn = Robolectric.buildActivity(VpnMainActivity.class,
                new Intent().putExtra(AppConstants.GO_VPNMAIN_ACTION, 1)).setup().get();
        // The code arrives asynchronously, so polling waits until the manager holds a non-empty
        // one.
        await(() -> !RequestControlManager.getInstance().getInviteCode().isEmpty());

        String code = RequestControlManager.getInstance().getInviteCode();
        // Exactly six capital letters: "ABCDEF" matches, while "abcdef" or "ABCDE" does not.
        assertTrue(code.matches("[A-Z]{6}"));
        assertEquals(code, text(vpn, R.id.invite_code));
    }

    /** A call to the user server as another install of the app makes it. */
    private static String callAsOtherInstall(String path, String method, String form) throws Exception {
        // Targets the same server host the app uses, so both installs talk to one server.
        HttpURLConnection call = (HttpURLConnection) new URL(PrefsManager.getInstance().getString(AppPrefKeys.SERVER_HOST) + path).openConnection();
        call.setRequestMethod(method);
        // The uid header names a different install, so the server treats this caller apart from
        // the app's own calls.
        call.setRequestProperty("uid", "other-install");
        if (form != null) {
            // setDoOutput must be set before getOutputStream; with a form, the request carries
            // that body.
            call.setDoOutput(true);
            call.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a failed call fails the
        // test instead of returning a body.
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signingInWithAnAccountBoundElsewhereTakesOverThatAccount() throws Exception {
        // Another install binds the account first, with the email URL-encoded in the form body
        // (%40 is "@").
        callAsOtherInstall("/users/bind", "PUT", "gg=a%40example.com");
        // The status response's result field holds JSON as a string, so it is parsed twice to
        // reach that install's token.
        String token = new JSONObject(new JSONObject(callAsOtherInstall("/users/status", "GET", null)).getString("result")).getString("token");
        // signed in as the sign-in screens store it, then bound: the server answers "already bound"
        PrefsManager.getInstance().putString("personEmail", "a@example.com");
        RequestControlManager.getInstance().bindGoogleAccount(RuntimeEnvironment.getApplication(), "a@example.com");

        // After the server answers that the account is bound elsewhere, the app must end up using
        // the other install's token.
        await(() -> token.equals(RequestControlManager.getInstance().getRequestToken()));
    }
}
