// Stand-in for the app's own service (the host that SpManager.getServiceUrl() names), which can't be had here:
// an HTTP server on the JDK's com.sun.net.httpserver serving the paths of the app's IApi, its sync and
// data-operate URLs and /files/ downloads (with Range), from the data files under service/ on the class path
// and from what clients posted (accounts, cloud data per user). Replies take the shapes the app parses; a
// missing parameter gets the service's "missing params" code (ServerRetCode.RTCODE_PARAMSERROR, -2).
package com.zendarel.wzdq.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request passes through handle, which is synchronized, picks a reply builder by path and
 * sends the reply string as application/json; so the in-memory accounts and per-user cloud lists
 * are read and changed by one request at a time, and they are gone once the process ends. A sync
 * or data-operate call with a correct token still answers NOT_FOUND until /user/create has stored
 * an account under the same snsid and pt. The data files are read and parsed again on each
 * request, and one that is missing makes resource throw IllegalStateException.
 */
public class ServiceStub {
    private static final String MISSING = "-2", NOT_FOUND = "-5", ERROR = "-6";
    // The service's signing secret: a sync or data-operate token is md5("snsid&pt&ts&" + this), in lower-case hex.
    private static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    private static final String[] LISTS = {"bklst", "mbklst", "hrlst"};
    private static final String[][] KEYS = {{"userWebID", "url"}, {"userWebID", "serverUrl"}, {"historicalID", "url"}};

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, List<Map<String, JsonObject>>> cloud = new HashMap<>();

    /** Starts a server on 127.0.0.1 (port 0: any free one) and returns its base URL, ending in "/". */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ServiceStub stub = new ServiceStub();
        server.createContext("/", exchange -> stub.handle(exchange));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("service stub: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
        String reply;
        switch (path) {
            case "/video/list": reply = videos(q); break;
            case "/novel/home": reply = data("novel.json").toString(); break;
            case "/live/server": reply = data("live.json").toString(); break;
            case "/home/bookmark": reply = data("homebookmark.json").toString(); break;
            case "/website": reply = data("website.json").toString(); break;
            case "/section": reply = data("section.json").toString(); break;
            case "/website/recommend": reply = data("website_recommend.json").toString(); break;
            case "/update/check": reply = update(q, ex); break;
            case "/config/params": reply = codeMsgReply(data("config.json")); break;
            case "/search/recommend": reply = recommend(q); break;
            case "/adblock/rules": reply = adBlock(); break;
            case "/web/forbidden": reply = forbidden(q); break;
            case "/hotword": reply = hotWord(q); break;
            case "/news/category": reply = newsCategories(); break;
            case "/news/list": reply = news(q); break;
            case "/search/suggestion": reply = suggestions(q); break;
            case "/user/create": reply = createUser(params(body)); break;
            case "/weather": reply = weather(q); break;
            case "/browser/datasynch/index.html": reply = sync(q, body, false); break;
            case "/browser/dataoperate/index.html": reply = sync(q, body, true); break;
            default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return;
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    // Videos, newest first, a page of pageSize from pageIndex 1; rowNum answers the total.
    private String videos(Map<String, String> q) {
        if (!has(q, "pageIndex", "pageSize")) return MISSING;
        JsonArray all = data("videos.json").getAsJsonArray();
        int size = Integer.parseInt(q.get("pageSize")), from = (Integer.parseInt(q.get("pageIndex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) page.add(all.get(i));
        JsonObject reply = new JsonObject();
        reply.addProperty("rowNum", all.size());
        reply.add("list", page);
        return reply.toString();
    }

    // The installed version v against the latest: head.code 10000 is no update; status 3 forces one (v below min).
    private String update(Map<String, String> q, HttpExchange ex) {
        if (!has(q, "v")) return MISSING;
        JsonObject latest = data("update.json").getAsJsonObject();
        String v = q.get("v");
        boolean newer = compareVersions(latest.get("latest").getAsString(), v) > 0;
        JsonObject body = new JsonObject();
        body.addProperty("status", !newer ? 0 : compareVersions(v, latest.get("min").getAsString()) < 0 ? 3 : 1);
        body.addProperty("version_name", latest.get("latest").getAsString());
        body.addProperty("download_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + latest.get("file").getAsString());
        for (String key : new String[]{"dialog_remark", "dialog_title", "first_btn", "second_btn"}) body.add(key, latest.get(key));
        JsonObject head = new JsonObject();
        head.addProperty("code", newer ? 10001 : 10000);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        reply.add("body", body);
        return reply.toString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // Search recommendations changed after ts, with the newest ts among them.
    private String recommend(Map<String, String> q) {
        if (!has(q, "ts")) return MISSING;
        long since = Long.parseLong(q.get("ts")), newest = since;
        JsonArray list = new JsonArray();
        for (JsonElement e : data("recommend.json").getAsJsonArray()) {
            long ts = e.getAsJsonObject().get("ts").getAsLong();
            if (ts > since) { list.add(e); newest = Math.max(newest, ts); }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ts", String.valueOf(newest));
        reply.add("list", list);
        return reply.toString();
    }

    // Black and white lists joined with "|", as the app stores them.
    private String adBlock() {
        JsonObject rules = data("adblock.json").getAsJsonObject(), reply = new JsonObject();
        for (String key : new String[]{"bs", "ws"}) {
            List<String> items = new ArrayList<>();
            for (JsonElement e : rules.getAsJsonArray(key)) items.add(e.getAsString());
            reply.addProperty(key, String.join("|", items));
        }
        reply.add("jc", rules.get("jc"));
        return reply.toString();
    }

    // Forbidden sites added/updated or deleted after ts.
    private String forbidden(Map<String, String> q) {
        if (!has(q, "ts")) return "{\"code\":" + MISSING + ",\"msg\":\"missing params\",\"data\":\"\"}";
        long since = Long.parseLong(q.get("ts"));
        JsonArray add = new JsonArray(), del = new JsonArray();
        for (JsonElement e : data("forbidden.json").getAsJsonArray()) {
            JsonObject site = e.getAsJsonObject();
            if (site.get("timestamp").getAsLong() > since) (site.has("deleted") ? del : add).add(site);
        }
        JsonObject changes = new JsonObject();
        changes.add("add_update", add);
        changes.add("del", del);
        return codeMsgReply(changes);
    }

    private String hotWord(Map<String, String> q) {
        if (!has(q, "code")) return MISSING;
        JsonObject all = data("hotword.json").getAsJsonObject();
        if (!all.has(q.get("code"))) return NOT_FOUND;
        JsonObject reply = new JsonObject();
        reply.add("hot", all.get(q.get("code")));
        return reply.toString();
    }

    private String newsCategories() {
        JsonArray categories = data("news.json").getAsJsonObject().getAsJsonArray("categories");
        JsonObject reply = newsReply(10000, "ok");
        reply.addProperty("TotalCount", categories.size());
        reply.add("CategoryList", categories);
        return reply.toString();
    }

    // A category's news, newest first. index > 0 loads the page after startKey (EndKey moves on); index < 0
    // refreshes with what is newer than newKey. Newkey names the newest item the client then holds.
    private String news(Map<String, String> q) {
        if (!has(q, "category", "index", "size")) return MISSING;
        JsonArray all = data("news.json").getAsJsonObject().getAsJsonObject("news").getAsJsonArray(q.get("category"));
        if (all == null) return NOT_FOUND;
        int index = Integer.parseInt(q.get("index")), size = Integer.parseInt(q.get("size"));
        String startKey = q.containsKey("startKey") ? q.get("startKey") : "", newKey = q.containsKey("newKey") ? q.get("newKey") : "";
        int from = 0, to = all.size();
        for (int i = 0; i < all.size(); i++) {
            String key = all.get(i).getAsJsonObject().get("RowKey").getAsString();
            if (index > 0 && key.equals(startKey)) from = i + 1;
            if (index < 0 && key.equals(newKey)) to = i;
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(to, from + size); i++) page.add(all.get(i));
        JsonObject reply = newsReply(10000, "ok");
        boolean any = page.size() > 0;
        reply.addProperty("EndKey", any && index > 0 ? page.get(page.size() - 1).getAsJsonObject().get("RowKey").getAsString() : "");
        reply.addProperty("Newkey", any && (index < 0 || from == 0) ? page.get(0).getAsJsonObject().get("RowKey").getAsString() : "");
        reply.addProperty("TotalCount", all.size());
        reply.add("NewsList", page);
        return reply.toString();
    }

    private static JsonObject newsReply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ReturnCode", code);
        reply.addProperty("Msg", msg);
        return reply;
    }

    // Up to 10 words starting with wd (any case), as a JSONP call cb({"s":[...]});
    private String suggestions(Map<String, String> q) {
        if (!has(q, "wd")) return MISSING;
        String prefix = q.get("wd").toLowerCase();
        JsonArray words = new JsonArray();
        for (String word : new String(resource("suggest.txt"), StandardCharsets.UTF_8).split("\n")) {
            if (words.size() < 10 && !word.isEmpty() && word.toLowerCase().startsWith(prefix)) words.add(word);
        }
        JsonObject reply = new JsonObject();
        reply.add("s", words);
        return "cb(" + reply + ");";
    }

    private String createUser(Map<String, String> form) {
        if (!has(form, "snsid", "pt")) return MISSING;
        JsonObject account = new JsonObject();
        for (Map.Entry<String, String> e : form.entrySet()) account.addProperty(e.getKey(), e.getValue());
        accounts.put(form.get("snsid") + "&" + form.get("pt"), account);
        return account.toString();
    }

    // {error, status, results}: the city named by location, or the one whose address prefix matches ip.
    private String weather(Map<String, String> q) {
        if (!has(q, "location") && !has(q, "ip")) return "{\"error\":" + MISSING + ",\"status\":\"missing params\",\"results\":\"\"}";
        for (JsonElement e : data("weather.json").getAsJsonArray()) {
            JsonObject city = e.getAsJsonObject();
            boolean match = q.get("location") != null && city.get("currentCity").getAsString().equalsIgnoreCase(q.get("location"));
            for (JsonElement ip : city.getAsJsonArray("ips")) match |= q.get("ip") != null && q.get("ip").startsWith(ip.getAsString());
            if (!match) continue;
            JsonObject result = city.deepCopy();
            result.remove("ips");
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject reply = new JsonObject();
            reply.addProperty("error", 0);
            reply.addProperty("status", "success");
            reply.add("results", results);
            return reply.toString();
        }
        return "{\"error\":" + NOT_FOUND + ",\"status\":\"no result available\",\"results\":\"\"}";
    }

    // The signed-in user's cloud data, for a correctly signed request (else ERROR). Sync merges the posted lists into
    // the stored ones (by each item's key) and answers with all of them; data-operate applies each item's action
    // (del, update, alldel).
    private String sync(Map<String, String> q, String body, boolean operate) {
        if (!has(q, "token", "snsid", "pt", "ts")) return MISSING;
        String user = q.get("snsid") + "&" + q.get("pt");
        if (!q.get("token").equals(md5(user + "&" + q.get("ts") + "&" + TOKEN_SALT))) return ERROR;
        if (!accounts.containsKey(user)) return NOT_FOUND;
        List<Map<String, JsonObject>> stored = cloud.get(user);
        if (stored == null) {
            stored = new ArrayList<>();
            for (String ignored : LISTS) stored.add(new LinkedHashMap<String, JsonObject>());
            cloud.put(user, stored);
        }
        JsonObject posted = JsonParser.parseString(body).getAsJsonObject(), reply = new JsonObject();
        int applied = 0;
        for (int l = 0; l < LISTS.length; l++) {
            Map<String, JsonObject> items = stored.get(l);
            if (posted.has(LISTS[l]) && posted.get(LISTS[l]).isJsonArray()) {
                for (JsonElement e : posted.getAsJsonArray(LISTS[l])) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    String action = item.has("action") ? item.remove("action").getAsString() : "";
                    item.remove("id");
                    String key = key(item, KEYS[l]);
                    if (operate && action.equals("alldel")) items.clear();
                    else if (operate && action.equals("del")) items.remove(key);
                    else if (!operate || action.equals("update")) items.put(key, item);
                    else continue;
                    applied++;
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject item : items.values()) list.add(item);
            reply.add(LISTS[l], list);
        }
        return operate ? "{\"applied\":" + applied + "}" : reply.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(JsonObject item, String[] names) {
        for (String name : names) if (item.has(name) && !item.get(name).isJsonNull()) return item.get(name).getAsString();
        return item.toString();
    }

    // A file under service/files/, whole or the part a "Range: bytes=start-[end]" header asks for.
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes = name.contains("..") ? null : resourceOrNull("files/" + name);
        if (bytes == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) { send(ex, 200, "application/octet-stream", bytes); return; }
        long start = Long.parseLong(m.group(1)), end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
        if (start >= bytes.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(bytes, (int) start, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }

    private static String codeMsgReply(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 10000);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply.toString();
    }

    private static boolean has(Map<String, String> q, String... names) {
        for (String name : names) if (q.get(name) == null || q.get(name).isEmpty()) return false;
        return true;
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static JsonElement data(String name) {
        return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) {
        byte[] bytes = resourceOrNull(name);
        if (bytes == null) throw new IllegalStateException("no data file service/" + name);
        return bytes;
    }

    private static byte[] resourceOrNull(String name) {
        try (InputStream in = ServiceStub.class.getResourceAsStream("/service/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
