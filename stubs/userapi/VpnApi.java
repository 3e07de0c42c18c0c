// Stand-in for the VPN vendor's API, which can't be had: UserApiServer serves it on this machine
// under /open/api/v1/ (country/list, server/list, server/connect/intend, server/connect/cancel,
// suber/packet/list) beside the user API, with the SDK's event reports at /api/s and its
// connectivity probe at /. Its servers are addresses of this machine (127.0.0.x) in a few
// countries. Each request must carry the _sign the SDK makes with the shared key. A user's packets
// are only what the app's rules gave that user on the user server (see UserApiServer): traffic for
// a bound Google account, for an entered invite code and for each friend invited (the amounts of
// the CMS config's vpn_flow_control), and a 30-day period for a reported subscription. A connect
// opens a session with its own password, which a cancel with that password closes.
package userapi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VpnApi {
    /** The key the SDK signs with (VpnController's ConfigStore). */
    static final String SECRET = "SECRET_KEY_PLACEHOLDER";
    static final long MB = 1024L * 1024L;
    static final long PERIOD_MS = 30L * 24 * 60 * 60 * 1000;

    /** country, code, lat, lng, city, ip */
    private static final String[][] SERVERS = {
            {"United States", "us", "37.09", "-95.71", "New York", "127.0.0.11"},
            {"United States", "us", "37.09", "-95.71", "Los Angeles", "127.0.0.12"},
            {"Germany", "de", "51.16", "10.45", "Frankfurt", "127.0.0.21"},
            {"Japan", "jp", "36.20", "138.25", "Tokyo", "127.0.0.31"},
            {"Singapore", "sg", "1.35", "103.82", "Singapore", "127.0.0.41"},
            {"United Kingdom", "gb", "55.38", "-3.44", "London", "127.0.0.51"},
    };
    private static final int PORT = 8388;

    static class Packet {
        final int pid;
        final String product;
        final int type;
        final long amount;
        final long start;
        final long due;

        Packet(int pid, String product, int type, long amount, long start, long due) {
            this.pid = pid;
            this.product = product;
            this.type = type;
            this.amount = amount;
            this.start = start;
            this.due = due;
        }

        boolean active(long now) {
            return type == 1 ? amount > 0 : now < due;
        }
    }

    private final SecureRandom random = new SecureRandom();
    /** open sessions by "uid ip" */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextPid = 1;

    void grantTraffic(List<Packet> packets, String product, long mb) {
        if (mb > 0) {
            packets.add(new Packet(nextPid++, product, 1, mb * MB, -1, -1));
        }
    }

    void grantPeriod(List<Packet> packets, long now) {
        for (Packet packet : packets) {
            if (packet.type != 1 && packet.active(now)) {
                return;
            }
        }
        packets.add(new Packet(nextPid++, "vip", 2, 0, now, now + PERIOD_MS));
    }

    /**
     * The reply to a call (the path after /open/api/v1/) of a user with these packets (empty for
     * a uid the user server does not know), or null for an unknown call.
     */
    String answer(String call, Map<String, String> params, List<Packet> packets) throws JSONException {
        long now = System.currentTimeMillis();
        Map<String, String> args = new HashMap<>(params);
        String sign = args.remove("_sign");
        if (sign == null || !sign.equals(sign(args))) {
            return error("sign error", "102");
        }
        switch (call) {
            case "country/list": {
                Map<String, JSONObject> countries = new LinkedHashMap<>();
                for (String[] server : SERVERS) {
                    JSONObject country = countries.get(server[1]);
                    if (country == null) {
                        country = new JSONObject().put("country", server[0]).put("countryCode", server[1])
                                .put("lat", server[2]).put("lng", server[3]).put("LV0", 0).put("LV1", 0);
                        countries.put(server[1], country);
                    }
                    country.put("LV0", country.getInt("LV0") + 1);
                }
                return ok(new JSONArray(countries.values()), now);
            }
            case "server/list": {
                JSONArray data = new JSONArray();
                for (String[] server : SERVERS) {
                    if ((args.get("args.cc") == null || server[1].equalsIgnoreCase(args.get("args.cc")))
                            && (args.get("args.cn") == null || server[0].equalsIgnoreCase(args.get("args.cn")))) {
                        data.put(new JSONObject().put("country", server[0]).put("city", server[4]).put("countryCode", server[1])
                                .put("ip", server[5]).put("lat", server[2]).put("lng", server[3]).put("level", 0));
                    }
                }
                return ok(data, now);
            }
            case "server/connect/intend": {
                if (server(args.get("args.ip")) == null) {
                    return error("no such server", "104");
                }
                JSONArray active = packets(packets, true, now);
                if (active.length() == 0) {
                    return error("no traffic left", "106");
                }
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    password.append(Integer.toHexString(random.nextInt(16)));
                }
                sessions.put(args.get("args.uid") + " " + args.get("args.ip"), password.toString());
                return reply(new JSONObject().put("port", PORT).put("password", password).put("encrypt", "aes-256-gcm"), now)
                        .put("info", new JSONObject().put("suber", new JSONObject().put("packets", active))).toString();
            }
            case "server/connect/cancel": {
                String key = args.get("args.uid") + " " + args.get("args.ip");
                if (!String.valueOf(PORT).equals(args.get("args.port")) || !String.valueOf(sessions.get(key)).equals(args.get("args.password"))) {
                    return error("no such session", "104");
                }
                sessions.remove(key);
                return new JSONObject().put("msg", "OK").toString();
            }
            case "suber/packet/list":
                return ok(packets(packets, "12".equals(args.get("args.state")), now), now);
            default:
                return null;
        }
    }

    private static String[] server(String ip) {
        for (String[] server : SERVERS) {
            if (server[5].equals(ip)) {
                return server;
            }
        }
        return null;
    }

    /** The packets in use (traffic left, period running) or all of them, as the API lists them. */
    private static JSONArray packets(List<Packet> packets, boolean activeOnly, long now) throws JSONException {
        JSONArray data = new JSONArray();
        for (Packet packet : packets) {
            if (activeOnly && !packet.active(now)) {
                continue;
            }
            JSONObject item = new JSONObject().put("pid", packet.pid).put("product", packet.product)
                    .put("state", packet.active(now) ? 1 : 0).put("type", packet.type);
            if (packet.type == 1) {
                item.put("amount", packet.amount).put("_amount", packet.amount);
            } else {
                item.put("startTime", packet.start).put("dueTime", packet.due);
            }
            data.put(item);
        }
        return data;
    }

    private static String ok(Object data, long now) throws JSONException {
        return reply(data, now).toString();
    }

    private static JSONObject reply(Object data, long now) throws JSONException {
        return new JSONObject().put("msg", "OK").put("code", 0).put("time", now).put("data", data);
    }

    private static String error(String msg, String code) throws JSONException {
        return new JSONObject().put("msg", msg).put("code", code).toString();
    }

    /** HMAC-SHA256 (hex) of the arguments sorted by name as k=v&k=v. */
    static String sign(Map<String, String> args) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(args).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
