// Stand-in for the app's user server (users/status, users/vcode, users/bind, users/subscribe,
// users/invite), which can't be had: a small HTTP server on this machine. It keeps users in memory:
// each device (the "uid" header) or bound Google email is one user with a token, a six-letter
// invite code, the number of friends invited, an optional email and the VPN packets it was given.
// Replies carry their JSON as a string in "result" or "message", as the app reads them.
// It also answers the IP-location lookup (json/) for this machine, at the place that the system
// property userapi.place names ("country code,region,city,latitude,longitude", Berlin by default),
// and takes the app's feedback (feedback) and crash-log uploads (crash/crash/upLoad.do), which it
// keeps in memory. Its replies carry the HTTP server's Date header, which the VIP date check reads.
// The same server answers the VPN API (VpnApi) for these users: the VPN user id is the user's token,
// or its install id before the app has a token, with '+', '/' and '=' as '_'.
package userapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.pelvorix.vbox.main.cms.CmsConfigs;
import com.pelvorix.vbox.main.cms.CmsKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApiServer {
    static class User {
        final String token;
        final String vcode;
        int invitations;
        boolean invited;
        String email;
        final List<VpnApi.Packet> packets = new ArrayList<>();

        User(String token, String vcode) {
            this.token = token;
            this.vcode = vcode;
        }
    }

    private static HttpServer server;
    private static String baseUrl;

    /** The feedback texts the app sent, in order. */
    public static final List<String> feedback = new CopyOnWriteArrayList<>();
    /** The crash-log uploads the app sent (their multipart bodies), in order. */
    public static final List<String> crashUploads = new CopyOnWriteArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> byCode = new HashMap<>();
    private final VpnApi vpn = new VpnApi();

    /**
     * Serves at the scheme-less host and port of the given base URL (port 0 picks a free one), once
     * per process; returns the base URL it answers at, which the app's server_host setting names.
     */
    public static synchronized String start(String url) throws IOException {
        if (server == null) {
            URI uri = URI.create(url);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
            UserApiServer api = new UserApiServer();
            server.createContext("/users/", api::handle);
            server.createContext("/json/", exchange -> send(exchange, location(exchange)));
            server.createContext("/feedback", exchange -> {
                feedback.add(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("content"));
                send(exchange, "");
            });
            server.createContext("/crash/crash/upLoad.do", exchange -> {
                crashUploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                send(exchange, "");
            });
            server.createContext("/", api::handleVpn);
            server.start();
            baseUrl = "http://" + uri.getHost() + ":" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath().substring("/users/".length()),
                    exchange.getRequestHeaders().getFirst("uid"), params);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, reply.isEmpty() ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String call, String device, Map<String, String> params) {
        String email = params.get("gg");
        User user = email != null && byEmail.containsKey(email) ? byEmail.get(email) : userOf(device);
        switch (call) {
            case "status":
                return result("{\"invitations\":" + user.invitations + ",\"token\":\"" + user.token + "\"}");
            case "vcode":
                return result("{\"vcode\":\"" + user.vcode + "\"}");
            case "bind":
                if (email == null || email.isEmpty()) {
                    return message(3000);
                }
                if (user.email != null) {
                    return message(2200);
                }
                user.email = email;
                byEmail.put(email, user);
                vpn.grantTraffic(user.packets, "bind", flow("bind_free_flow"));
                return message(200);
            case "subscribe":
                if (email == null || !byEmail.containsKey(email)) {
                    return message(3000);
                }
                vpn.grantPeriod(user.packets, System.currentTimeMillis());
                return message(200);
            case "invite":
                User inviter = byCode.get(String.valueOf(params.get("vcode")).toUpperCase());
                if (inviter == null) {
                    return message(2101);
                }
                if (inviter == user) {
                    return message(2100);
                }
                if (user.invited) {
                    return message(2102);
                }
                user.invited = true;
                inviter.invitations++;
                vpn.grantTraffic(user.packets, "invited", flow("be_invited_flow"));
                vpn.grantTraffic(inviter.packets, "invite", flow("invite_one_flow"));
                return message(200);
            default:
                return "";
        }
    }

    /**
     * The VPN API: its calls under /open/api/v1/, the SDK's reports (/api/s, taken and dropped) and
     * its connectivity probe (/).
     */
    private void handleVpn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            if (path.startsWith("/open/api/v1/")) {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                synchronized (this) {
                    User user = vpnUser(params.get("args.uid"));
                    reply = vpn.answer(path.substring("/open/api/v1/".length()), params, user == null ? new ArrayList<>() : user.packets);
                }
            } else {
                reply = path.equals("/") || path.equals("/api/s") ? "{\"msg\":\"OK\"}" : null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The IP-location service's answer for the caller's address, at the place userapi.place names. */
    private static String location(HttpExchange exchange) throws IOException {
        String[] place = System.getProperty("userapi.place", "DE,BE,Berlin,52.52,13.40").split(",");
        try {
            return new JSONObject().put("status", "success").put("countryCode", place[0]).put("region", place[1])
                    .put("city", place[2]).put("lat", Double.parseDouble(place[3])).put("lon", Double.parseDouble(place[4]))
                    .put("isp", "local").put("query", exchange.getRemoteAddress().getAddress().getHostAddress()).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A 200 reply with this body. */
    private static void send(HttpExchange exchange, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user whose token, or install id, is this VPN user id; null for none. */
    private User vpnUser(String uid) {
        for (Map.Entry<String, User> entry : byDevice.entrySet()) {
            if (vpnId(entry.getKey()).equals(uid) || vpnId(entry.getValue().token).equals(uid)) {
                return entry.getValue();
            }
        }
        for (User user : byEmail.values()) {
            if (vpnId(user.token).equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private static String vpnId(String id) {
        return id.replaceAll("[+/=]", "_");
    }

    /** A traffic amount (MB) of the CMS config's vpn_flow_control. */
    private static long flow(String name) {
        try {
            return new JSONObject(CmsConfigs.getConfig(CmsKeys.VPN_FLOW_CONTROL)).getJSONObject("datas").optLong(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    /** The device's user, made on its first call; with no device id, a new user each time. */
    private User userOf(String device) {
        User user = device == null ? null : byDevice.get(device);
        if (user == null) {
            byte[] bytes = new byte[15];
            random.nextBytes(bytes);
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append((char) ('A' + random.nextInt(26)));
                }
                code = sb.toString();
            } while (byCode.containsKey(code));
            user = new User(Base64.getEncoder().encodeToString(bytes), code);
            byCode.put(code, user);
            if (device != null) {
                byDevice.put(device, user);
            }
        }
        return user;
    }

    private static String result(String json) {
        return "{\"result\":" + quote(json) + "}";
    }

    private static String message(int code) {
        return "{\"message\":" + quote("{\"code\":" + code + "}") + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
