package unnamed;

import android.content.Context;
import android.net.Uri;

import com.caltavik.auro.vsdk.vpn.Proxy;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the API requests: _sign is the HMAC-SHA256 (hex) under the ConfigStore key of the
 * arguments sorted by name, joined as k=v&k=v.
 */
public class SignUtil {

    /**
     * The query string for a GET, "?" and the URL-encoded arguments with their _sign.
     */
    public static String buildQuery(Context context, Map<String, Object> args) {
        StringBuilder query = new StringBuilder("?");
        for (Map.Entry<String, Object> entry : new TreeMap<>(args).entrySet()) {
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue()))).append('&');
        }
        return query.append("_sign=").append(sign(context, args)).toString();
    }

    public static String sign(Context context, Map<String, Object> args) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(args).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ConfigStore.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A signed report of an event (code) on a proxy: its state or profile, and a message.
     */
    public static JSONObject buildReport(Context context, String code, Proxy proxy, String profile, String msg) throws JSONException {
        Map<String, Object> args = new TreeMap<>();
        args.put("code", code);
        args.put("ip", proxy == null ? "" : proxy.ip);
        args.put("cc", proxy == null ? "" : proxy.countryCode);
        args.put("profile", profile);
        args.put("msg", msg);
        args.put("uid", Prefs.getString("uid", ""));
        args.put("com", Prefs.getString("com", ""));
        args.put("ts", System.currentTimeMillis());
        JSONObject report = new JSONObject(args);
        report.put("_sign", sign(context, args));
        return report;
    }
}
