/*
 * Calls account endpoints through HttpClient and caches the replies in the "request_control"
 * preference store: invite code, invitation count and a server token. bindGoogleAccount and
 * subscribeWithServer write a pending marker before sending and remove it only on a recognised
 * reply code, so syncAccountRequests can resend whatever is still marked. Replies are JSON whose
 * "message" or "result" field is itself a JSON string, which is parsed a second time. When a
 * status reply carries a token that differs from the cached one, the VPN SDK is initialised again
 * and a flow-update event is posted. A single RequestCallback, set through setCallback, is told of
 * new invite codes and invitation counts.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.misc.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.lock.AppLockPreferences;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.caltavik.auro.vsdk.AuroVSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestControlManager {
    private static volatile RequestControlManager instance = null;
    private PrefStore requestStore;
    private String tag = "RequestControl";
    /**
     * Only one callback is held; setCallback replaces it, and null turns notifications off.
     */
    private RequestCallback callback;


    public static RequestControlManager getInstance() {
        if (instance == null) {
            synchronized (RequestControlManager.class) {
                if (instance == null) {
                    instance = new RequestControlManager();
                }
            }
        }
        return instance;
    }

    public RequestControlManager() {
        // Owns every key used here: pending markers, token, invite code and invitation count.
        requestStore = new PrefStore(ESApplication.getInstance(), "request_control");
    }


    /**
     * Empty until fetchUserStatus has cached a token from the server.
     */
    public String getRequestToken() {
        return (String) requestStore.get("request_token", "");
    }


    public void subscribeWithServer(final Context context) {
        // The marker is written before the email check, so even without an email the request stays
        // pending and syncAccountRequests calls this again each time it runs.
        requestStore.put("subScribeAsynWithServer", "requst");

        String email = PrefsManager.getInstance().getString("personEmail", "");

        if (TextUtils.isEmpty(email)) {
            EsLog.d(tag, "subScribeAsynWithServer account is null");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("gg", email);
        HttpClient.getInstance(context).request("users/subscribe", 2, params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSubscribeResult((String)o);
            }

            private void handleSubscribeResult(String result) {
                EsLog.d(tag, "subScribeAsynWithServer result" + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    // Expected shape: an outer object whose "message" string holds another JSON
                    // object with a numeric code.
                    JSONObject jo = new JSONObject(result);
                    String message = jo.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    JSONObject messageObj = new JSONObject(message);

                    int code = messageObj.optInt("code");
                    // Any other code, or a parse failure, keeps the marker so that the
                    // subscription is sent again later.
                    if (code == 200) {
                        requestStore.remove("subScribeAsynWithServer"); // 检查，订阅成功
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                EsLog.d(tag, "subScribeAsynWithServer err == " + err);
            }
        });
    }

    public void fetchUserStatus(final Context context) {

        // Email is optional here; without it the request goes out with no parameters.
        HashMap<String, String> params = new HashMap<>();
        String email = PrefsManager.getInstance().getString("personEmail", "");

        if (!TextUtils.isEmpty(email)) {
            params.put("gg", email);
        }

        HttpClient.getInstance(context).request("users/status", 0, params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUserStatusResult((String)o);
            }

            private void handleUserStatusResult(String result) {
                EsLog.d(tag, "getUserStatues result received");
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // -1 also means the field is absent, so such a reply leaves the stored count
                // untouched and skips the callback.
                int invitations = -1;
                try {
                    JSONObject statusJo = new JSONObject(result);
                    String resultStr = statusJo.optString("result");
                    if (TextUtils.isEmpty(resultStr)) {
                        return;
                    }
                    JSONObject jo = new JSONObject(resultStr);
                    invitations = jo.optInt("invitations", -1);
                    String serverToken = jo.optString("token", "");
                    if (invitations != -1) {
                        requestStore.put("request_invitations", invitations);
                        if (callback != null) {
                            callback.onInvitationsChanged();
                        }
                    }
                    // When no token is cached, the app identifier is compared instead, so a first
                    // server token that differs from it also triggers SDK setup.
                    String localToken = (String) requestStore.get("request_token", CommonUtils.getAppIdentifier(context));
                    // Re-initialise the VPN SDK when the server hands out a different token
                    if (!TextUtils.isEmpty(serverToken)  && !TextUtils.isEmpty(localToken) && !localToken.equals(serverToken)) {
                        String vpnUserId = buildVpnUserId(serverToken);
                        AuroVSDK.init(ESApplication.getInstance(), vpnUserId, "AURO_VSDK_KEY_PLACEHOLDER");
                        EventBusUtils.post2(new UpdateVpnFlowEvent());
                    }
                    // Cached whenever it is non-empty, even when unchanged, so the next comparison
                    // uses the latest server value.
                    if (!TextUtils.isEmpty(serverToken)) {
                        requestStore.put("request_token", serverToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    public void fetchInviteCodeIfMissing(Context context) {
        // Fetches only when no code is cached, so this path never refreshes an existing code.
        if (TextUtils.isEmpty(getInviteCode())) {
            fetchInviteCode(context);
        }
    }

    public void syncAccountRequests(Context context) {
        String email = PrefsManager.getInstance().getString("personEmail", "");
        // Binding is resent only when an email exists and its marker is still pending; the
        // subscription marker is checked on its own.
        if (!TextUtils.isEmpty(email) && requestStore.contains("bindGoogleAccount")) {
            bindGoogleAccount(context, email);
        }
        if (requestStore.contains("subScribeAsynWithServer")) {
            subscribeWithServer(context);
        }
    }


    public void bindGoogleAccount(final Context context, String email) {
        // The email is saved locally and the marker is set before sending, so a failed or
        // unanswered bind stays pending for syncAccountRequests.
        AppLockPreferences.getInstance().setEmail(email);
        requestStore.put("bindGoogleAccount", "request");
        HashMap<String, String> params = new HashMap<>();
        params.put("gg", email);
        HttpClient.getInstance(context).request("users/bind", 2, params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleBindResult((String)o);
            }

            private void handleBindResult(String result) {
                EsLog.d(tag, "bindGoogleAccount result is == " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    String message = jo.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    JSONObject messageObj = new JSONObject(message);

                    int code = messageObj.optInt("code");
                    // On 200 a flow-update event is posted, the bind bonus from CmsVpnConfig is
                    // shown as a toast in the form formatted by AppUiUtils.formatSize, and the
                    // marker is cleared.
                    if (code == 200) {
                        EsLog.d(tag, "绑定成功");
                        EventBusUtils.post2(new UpdateVpnFlowEvent());
                        int bindFreeFlow = CmsVpnConfig.getBindFreeFlow();
                        new CustomToast(context, R.layout.toast_center, "+" + AppUiUtils.formatSize(bindFreeFlow)).show();
                        requestStore.remove("bindGoogleAccount");
                    } else if (code == 2200) {
                        // 已经绑定过账号
                        EsLog.d(tag, "已经绑定过账号");

                        // For 2200 no toast is shown; status and invite code are fetched again and
                        // the marker is cleared. Any other code keeps the marker.
                        fetchUserStatus(context);
                        fetchInviteCode(context);
                        requestStore.remove("bindGoogleAccount");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                EsLog.d(tag, "bindGoogleAccount err is == " + err);
            }
        });
    }

    /**
     * Empty when no code has been fetched yet, which is what fetchInviteCodeIfMissing tests.
     */
    public String getInviteCode() {
        return (String) requestStore.get("request_invite_code", "");
    }

    /**
     * Replaces every '+', '/' and '=' with '_', so "ab+c/d==" becomes "ab_c_d__"; all other
     * characters pass through.
     */
    private static String buildVpnUserId(String token) {
        EsLog.e("VpnUserIdUtil", "token received");
        String vpnId = token.replaceAll("\\+|\\/|=", "_");
        return vpnId;
    }

    public void fetchInviteCode(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        String email = PrefsManager.getInstance().getString("personEmail", "");
        if (!TextUtils.isEmpty(email)) {
            params.put("gg", email);
        }
        HttpClient.getInstance(context).request("users/vcode", 0, params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleInviteCodeResult((String)o);
            }

            private void handleInviteCodeResult(String result) {
                EsLog.d(tag, "getInviteCode result is == " + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                String inviteCode;
                try {
                    JSONObject jo = new JSONObject(result);
                    String vcodeObj = jo.optString("result");
                    if (TextUtils.isEmpty(vcodeObj)) {
                        return;
                    }
                    // The code sits under "vcode" in the nested "result" object; an empty code is
                    // neither stored nor reported.
                    JSONObject codeObj = new JSONObject(vcodeObj);
                    inviteCode = codeObj.optString("vcode");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        requestStore.put("request_invite_code", inviteCode);
                        if (callback != null) {
                            callback.onInviteCodeReceived();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    public void retrySubscribe(Context context) {
        // Same as subscribeWithServer, including writing the pending marker again.
        subscribeWithServer(context);
    }

    public int getInvitations() {
        // 0 until a status reply has stored a count.
        return (int) requestStore.get("request_invitations", 0);
    }

    public int getSubscribeStatus() {
        // -1 when nothing is stored under this key.
        return (int) requestStore.get("sub_scribe_statue", -1);
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Both methods are called from the response handlers after the new value is stored, so the
     * matching getter already returns it.
     */
    public interface RequestCallback {

        void onInviteCodeReceived();

        void onInvitationsChanged();
    }



}
