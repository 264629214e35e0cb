/*
 * Stand-ins for the servers the app talks to, all on 127.0.0.1: the app's backend
 * (webservice.php?action=...), the IP lookup (/json/) and the Minimob offers API
 * (/api/v1.1/myoffers/) on one HTTP port, and SMTP (GreenMail) on the app's port 587.
 * The backend keeps users and redeem requests in memory and answers as the app's WS* classes parse.
 * The start file (JSON) gives the backend's app_version, the IP lookup's country_code, the offers,
 * and fields of users that only the offer networks or the operator change.
 */
package com.calmelor.dailyearncash.standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServers {
    // What userdetail gives back for every user
    private static final String[] USER_FIELDS = {"user_id", "email", "fyberBalance", "tapjoyBalance", "totalBalance",
            "appnext_ad_date", "appWallInstalled", "daily_attendence", "app_install_bonus", "app_install_count",
            "referralCode", "countryCode", "minimobBalance", "invitationCodeEarned", "withdrawed_points",
            "invitationCodeUsed", "invitedUserAwarded", "invitePointsSignup", "lastDailyCheckin"};
    // adduser sends these under other names than userdetail gives them back
    private static final Map<String, String> ADDUSER_NAMES = new HashMap<>();

    static {
        ADDUSER_NAMES.put("dailyAttendence", "daily_attendence");
        ADDUSER_NAMES.put("appInstallBonus", "app_install_bonus");
        ADDUSER_NAMES.put("withdrawedPoints", "withdrawed_points");
    }

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final List<Map<String, String>> redeemRequests = new ArrayList<>();
    public final List<String> answered = new CopyOnWriteArrayList<>();
    public String appVersion;
    public String countryCode;
    public JSONArray offers;
    public final GreenMail smtp;
    private final HttpServer http;

    public StandInServers(String startJson) throws IOException, JSONException {
        JSONObject start = new JSONObject(startJson);
        appVersion = start.optString("app_version", "1");
        countryCode = start.optString("country_code", "US");
        offers = start.optJSONArray("offers") != null ? start.getJSONArray("offers") : new JSONArray();
        JSONObject seeded = start.optJSONObject("users");
        for (Iterator<String> emails = seeded == null ? new ArrayList<String>().iterator() : seeded.keys(); emails.hasNext(); ) {
            String email = emails.next();
            Map<String, String> user = user(email);
            JSONObject fields = seeded.getJSONObject(email);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, fields.getString(key));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> answer(exchange));
        http.start();
        smtp = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("payment@mail.example", "payment@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
        smtp.start();
    }

    // The value of the app's server setting: host and port of the HTTP stand-ins
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        smtp.stop();
    }

    // The backend's clock, moved by the given time, as the app reads it
    public String serverDate(long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    // The user with that e-mail, made new when the backend holds none
    public synchronized Map<String, String> user(String email) {
        return users.containsKey(email) ? users.get(email) : newUser(email);
    }

    private Map<String, String> newUser(String email) {
        Map<String, String> user = new LinkedHashMap<>();
        for (String field : USER_FIELDS) {
            user.put(field, "");
        }
        user.put("user_id", String.valueOf(users.size() + 1));
        user.put("email", email);
        user.put("app_install_count", "0");
        users.put(email, user);
        return user;
    }

    private Map<String, String> userWithCode(String referralCode) {
        for (Map<String, String> user : users.values()) {
            if (!referralCode.isEmpty() && referralCode.equalsIgnoreCase(user.get("referralCode"))) {
                return user;
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        try {
            synchronized (this) {
                if (path.equals("/json/")) {
                    body = new JSONObject().put("ip", "127.0.0.1").put("country_code", countryCode).toString();
                } else if (path.equals("/api/v1.1/myoffers/")) {
                    body = new JSONObject().put("nextPageUrl", "").put("offers", offers).toString();
                } else {
                    path = query.get("action");
                    body = backend(path == null ? "" : path, query).toString();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.add(path);
    }

    private JSONObject reply(String success, String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("settings", new JSONObject().put("success", success).put("message", message));
        return data == null ? reply : reply.put("data", data);
    }

    private JSONObject backend(String action, Map<String, String> query) throws JSONException {
        String email = query.get("email");
        Map<String, String> user = email == null ? null : users.get(email);
        switch (action) {
            case "registerappdetails":
                return reply("1", "App details.", new JSONObject().put("app_version", appVersion));
            case "userdetail":
                if (user == null) {
                    return reply("0", "No details found for entered email.", null);
                }
                JSONObject detail = new JSONObject(user).put("current_server_date", serverDate(0));
                return reply("1", "User details.", new JSONArray().put(detail));
            case "adduser":
                user = user(email);
                for (Map.Entry<String, String> param : query.entrySet()) {
                    String field = ADDUSER_NAMES.containsKey(param.getKey()) ? ADDUSER_NAMES.get(param.getKey()) : param.getKey();
                    if (!field.equals("action") && !field.equals("deviceId")) {
                        user.put(field, param.getValue());
                    }
                }
                return reply("1", "User saved.", new JSONObject().put("userId", user.get("user_id")));
            case "checkReferralCode":
                if (userWithCode(String.valueOf(query.get("referralCode"))) == null) {
                    return reply("0", "Referral Code Not Existed in Database.", null);
                }
                return reply("1", "Referral Code Existed.", null);
            case "awardUserInvite":
                Map<String, String> inviter = userWithCode(String.valueOf(query.get("invitedUserReferralCode")));
                if (user == null || inviter == null) {
                    return reply("0", "Referral Code Not Existed in Database.", null);
                }
                inviter.put("invitationCodeEarned", String.valueOf(number(inviter.get("invitationCodeEarned")) + number(query.get("awardedPoints"))));
                user.put("invitedUserAwarded", "1");
                return reply("1", "User awarded.", null);
            case "redeempoints":
                if (user == null) {
                    return reply("0", "No details found for entered email.", null);
                }
                Map<String, String> request = new LinkedHashMap<>();
                request.put("id", String.valueOf(redeemRequests.size() + 1));
                request.put("user_id", user.get("user_id"));
                request.put("email", email);
                request.put("paypal_email", query.get("paypalEmail"));
                request.put("redeem_points", query.get("redeemPoints"));
                request.put("amount", query.get("amount"));
                request.put("date", query.get("date"));
                request.put("paymentType", query.get("paymentType"));
                request.put("process_complete", "0");
                redeemRequests.add(request);
                user.put("withdrawed_points", String.valueOf(number(user.get("withdrawed_points")) + number(query.get("redeemPoints"))));
                return reply("1", "Redeem request saved.", new JSONObject().put("payment_id", request.get("id")));
            case "getuserredeemhistory":
                JSONArray history = new JSONArray();
                for (Map<String, String> each : redeemRequests) {
                    if (each.get("email").equals(email)) {
                        history.put(new JSONObject(each));
                    }
                }
                if (history.length() == 0) {
                    return reply("0", "No history found for entered email.", null);
                }
                return reply("1", "Redeem history.", history);
            default:
                return reply("0", "Unknown action.", null);
        }
    }

    private static int number(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
