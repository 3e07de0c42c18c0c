/*
 * Builds a user id from the request token, falling back to the app identifier when the token is
 * empty, and replaces plus, slash and equals characters with underscores.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.util.CommonUtils;

public class VpnUserIdUtil {
    public static final String TOKEN_SALT = "YOUR_TOKEN_SALT";

    public static String getUserId(Context context) {
        String token = RequestControlManager.getInstance().getRequestToken();
        if (TextUtils.isEmpty(token)) {
            token = CommonUtils.getAppIdentifier(context);
        }
        EsLog.e("VpnUserIdUtil", "token resolved");
        return sanitizeToken(token);
    }

    private static String sanitizeToken(String token) {
        // For example, a token ending in a+b/c== becomes a_b_c__.
        return token.replaceAll("\\+|\\/|\\=", "_");
    }
}
