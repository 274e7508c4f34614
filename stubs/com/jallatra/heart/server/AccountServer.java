// Stand-in for the account/update server: the one POST endpoint the app's commands and AppDataUtils talk to
// (/CI/index.php/Api/api, form fields with a "method" and either plain fields or a JSON "content"), plus the APK
// and firmware downloads, served on 127.0.0.1 from memory. Start it with main() or in-process (tests); the app
// reaches it when the system property "heart.server" names it (see util.ServerUrl).
package com.jallatra.heart.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {

    public static final String API_PATH = "/CI/index.php/Api/api";
    public static final String APK_PATH = "/apk/app.apk";

    private final HttpServer server;
    /** email → account (email, password, uid, nick_name, sex, birth, height, weight). */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** uid → last profile sent by update_user_info. */
    private final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    /** band address → last record sent by update_iwown. */
    private final Map<String, JSONObject> bands = new LinkedHashMap<>();
    /** "sport" / "sleep" / "step" → row key → row (a row sent again replaces the old one). */
    private final Map<String, Map<String, JSONObject>> records = new HashMap<>();
    /** model → {version, file}. */
    private final Map<String, Object[]> firmware = new HashMap<>();
    private String offeredVersion = "";
    private File apk;
    private int nextUid = 1;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
    }

    /** Offers an app update: version (e.g. "1.1") and the APK served at /apk/app.apk. */
    public synchronized AccountServer offerVersion(String version, File apkFile) {
        offeredVersion = version == null ? "" : version;
        apk = apkFile;
        return this;
    }

    /** Offers firmware for a band model code (I7, I72, V6, V6C, I5, I6HR, I6NH, I6NI). */
    public synchronized AccountServer offerFirmware(String model, String version, File image) {
        firmware.put(model, new Object[]{version, image});
        return this;
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. "http://127.0.0.1:8080": the value for the "heart.server" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized JSONObject getAccount(String email) {
        return accounts.get(email);
    }

    public synchronized JSONObject getProfile(String uid) {
        return profiles.get(uid);
    }

    public synchronized JSONObject getBand(String address) {
        return bands.get(address);
    }

    /** The kept rows of one kind ("sport", "sleep", "step" or "heart_rate"). */
    public synchronized List<JSONObject> getRecords(String kind) {
        Map<String, JSONObject> rows = records.get(kind);
        return rows == null ? new ArrayList<JSONObject>() : new ArrayList<>(rows.values());
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && API_PATH.equals(path)) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            JSONObject answer = answer(form, exchange.getRequestHeaders().getFirst("Host"));
            Map<String, String> shown = new LinkedHashMap<>(form);
            for (String key : new String[]{"password", "new_password"}) {
                if (shown.containsKey(key)) {
                    shown.put(key, "***");
                }
            }
            System.out.println("[server] " + shown + " -> " + answer);
            reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
            return;
        }
        File file = null;
        synchronized (this) {
            if (APK_PATH.equals(path)) {
                file = apk;
            } else if (path.startsWith("/firmware/")) {
                for (Object[] offer : firmware.values()) {
                    if (path.equals("/firmware/" + ((File) offer[1]).getName())) {
                        file = (File) offer[1];
                    }
                }
            }
        }
        if (file != null && file.isFile()) {
            System.out.println("[server] GET " + path + " (" + file.length() + " bytes)");
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** One request: the fields, with those of a JSON "content" object merged in. */
    synchronized JSONObject answer(Map<String, String> form, String host) throws Exception {
        JSONObject in = new JSONObject();
        for (Map.Entry<String, String> e : form.entrySet()) {
            in.put(e.getKey(), e.getValue());
        }
        String content = form.get("content");
        if (content != null && content.trim().startsWith("{")) {
            JSONObject c = new JSONObject(content);
            for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!in.has(key)) {
                    in.put(key, c.get(key));
                }
            }
        }
        String method = in.optString("method");
        if ("register".equals(method)) {
            return register(in);
        } else if ("login".equals(method)) {
            return login(in);
        } else if ("update_password".equals(method)) {
            return updatePassword(in);
        } else if ("update_user_info".equals(method)) {
            return updateUserInfo(in);
        } else if ("update_iwown".equals(method)) {
            String address = in.optString("address");
            if (address.isEmpty()) {
                return fail("address missing");
            }
            bands.put(address, in);
            return ok();
        } else if ("check_update".equals(method)) {
            boolean newer = compareVersions(offeredVersion, in.optString("version")) > 0;
            return ok().put("update", newer).put("version", offeredVersion);
        } else if ("firmware_check".equals(method)) {
            Object[] offer = firmware.get(in.optString("model"));
            if (offer == null) {
                return fail("no firmware for " + in.optString("model"));
            }
            return ok().put("version", offer[0])
                    .put("url", "http://" + host + "/firmware/" + ((File) offer[1]).getName());
        } else if (method.startsWith("upload_")) {
            return upload(method.substring("upload_".length()), content, in.optString("auth"));
        }
        return fail("unknown method " + method);
    }

    private JSONObject register(JSONObject in) throws Exception {
        String email = in.optString("email");
        String password = in.optString("password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("email and password required");
        }
        if (accounts.containsKey(email)) {
            return fail("account exists");
        }
        JSONObject account = new JSONObject().put("email", email).put("password", password)
                .put("uid", nextUid++);
        for (String key : new String[]{"nick_name", "sex", "birth", "height", "weight"}) {
            account.put(key, in.optString(key));
        }
        accounts.put(email, account);
        return ok().put("uid", account.getInt("uid"));
    }

    private JSONObject login(JSONObject in) throws Exception {
        JSONObject account = accounts.get(in.optString("email"));
        if (account == null) {
            return fail("no such account");
        }
        if (!account.getString("password").equals(in.optString("password"))) {
            return fail("wrong password");
        }
        JSONObject answer = ok();
        for (String key : new String[]{"uid", "nick_name", "sex", "birth", "height", "weight"}) {
            answer.put(key, account.get(key));
        }
        return answer;
    }

    private JSONObject updatePassword(JSONObject in) throws Exception {
        JSONObject account = accounts.get(in.optString("email"));
        if (account == null || !account.getString("password").equals(in.optString("password"))) {
            return fail("wrong password");
        }
        if (in.optString("new_password").isEmpty()) {
            return fail("new password required");
        }
        account.put("password", in.getString("new_password"));
        return ok();
    }

    /** Keeps the profile under its uid; an account with that uid takes its fields. */
    private JSONObject updateUserInfo(JSONObject in) throws Exception {
        String uid = in.optString("uid");
        profiles.put(uid, in);
        for (JSONObject account : accounts.values()) {
            if (uid.equals(account.optString("uid"))) {
                account.put("nick_name", in.optString("name")).put("sex", in.optString("sex"))
                        .put("birth", in.optString("birth")).put("height", in.optString("height"))
                        .put("weight", in.optString("weight"));
            }
        }
        return ok();
    }

    /** content: one row or an array of rows; a row with the same device, time/date and types replaces the old. */
    private JSONObject upload(String kind, String content, String auth) throws Exception {
        if (content == null) {
            return fail("content missing");
        }
        JSONArray rows = content.trim().startsWith("[") ? new JSONArray(content)
                : new JSONArray().put(new JSONObject(content));
        Map<String, JSONObject> kept = records.get(kind);
        if (kept == null) {
            kept = new LinkedHashMap<>();
            records.put(kind, kept);
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i).put("auth", auth);
            String key = row.optString("device") + "|" + row.optString("time") + row.optString("date")
                    + "|" + row.optString("period")
                    + "|" + row.optString("sport_type") + "|" + row.optString("type")
                    + "|" + row.optString("sleep_type") + "|" + row.optString("hr_type") + "|" + row.optString("r_type");
            kept.put(key, row);
        }
        return ok().put("count", rows.length());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("reason", "ok");
    }

    private static JSONObject fail(String reason) throws Exception {
        return new JSONObject().put("code", 1).put("reason", reason);
    }

    /** Dot-separated numbers compared left to right; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * usage: AccountServer [--port 8080] [--version 1.1 --apk app.apk] [--firmware MODEL=VERSION=file ...]
     */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        AccountServer server = new AccountServer(port);
        String version = null;
        File apkFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--version".equals(args[i])) {
                version = args[i + 1];
            } else if ("--apk".equals(args[i])) {
                apkFile = new File(args[i + 1]);
            } else if ("--firmware".equals(args[i])) {
                String[] parts = args[i + 1].split("=", 3);
                server.offerFirmware(parts[0], parts[1], new File(parts[2]));
            }
        }
        server.offerVersion(version, apkFile).start();
        System.out.println("[server] listening on " + server.getBaseUrl()
                + " (start the app with -Dheart.server=" + server.getBaseUrl() + ")");
    }
}
