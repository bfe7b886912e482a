/*
 * Answers every API action from three tables read once at construction, so the catalogue, rankings
 * and comments never change while it runs. Download-log posts and APK requests pile up for tests
 * to read. Tests steer the server through setFailing, which answers with HTTP 500 and cuts off
 * running APK transfers, and setThrottle. Each APK is built with aapt the first time it is asked
 * for and then kept per softId, so its bytes and ETag stay the same on later requests.
 */
package stubs.market;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

/**
 * STAND-IN for the app market's server, which cannot be had here. It serves on loopback every
 * endpoint of the app's API (com.solravia.app.market.http.request.AppApi), computed from its own
 * data files (apps.tsv, categories.tsv, comments.tsv beside this class), plus the download log
 * endpoint, real minimal APKs made with aapt (honouring Range and ETag) and placeholder images.
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=stubs.market.MarketServer [-Dmarket.port=8700]
 * or inside a JVM with {@link #start(int)} (port 0 picks a free one).
 */
public class MarketServer {
    private static final String API = "/index.php";
    private static final int COMMENT_PAGE_SIZE = 10;
    private static final Gson gson = new Gson();

    private final HttpServer server;
    private final List<StubApp> apps = new ArrayList<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final List<String[]> comments = new ArrayList<>();
    private final List<Map<String, String>> downloadLogs = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> apks = new ConcurrentHashMap<>();
    private final List<String> apkRequests = new CopyOnWriteArrayList<>();
    private volatile boolean failing;
    private volatile int bytesPerSecond;

    public static void main(String[] args) throws IOException {
        MarketServer server = start(Integer.getInteger("market.port", 8700));
        System.out.println("market stand-in at " + server.getBaseUrl());
    }

    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    private static MarketServer shared;

    /**
     * The JVM's one stand-in, started on a free port, with the app's setting market.base.url
     * pointed at it.
     */
    public static synchronized MarketServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("market.base.url", shared.getBaseUrl());
        }
        return shared;
    }

    private MarketServer(int port) throws IOException {
        for (String[] row : readTable("apps.tsv")) {
            apps.add(new StubApp(row));
        }
        for (String[] row : readTable("categories.tsv")) {
            categories.put(Integer.parseInt(row[0]), row[1]);
        }
        comments.addAll(readTable("comments.tsv"));
        for (String[] comment : comments) {
            find(Integer.parseInt(comment[0])).commentTotal++;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(API, this::handleApi);
        server.createContext("/apk/", this::handleApk);
        server.createContext("/img/", this::handleImage);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The download-log reports received, each as its form parameters. */
    public List<Map<String, String>> getDownloadLogs() {
        return downloadLogs;
    }

    /** Each APK request as "softId:first byte asked for". */
    public List<String> getApkRequests() {
        return apkRequests;
    }

    /** While failing, requests are answered with HTTP 500 and running APK transfers break off. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Slows APK downloads to this many bytes per second; 0 for full speed. */
    public void setThrottle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- API

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (failing) {
            send(exchange, 500, "text/plain", "stand-in set to fail".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object data;
        try {
            data = answer(params, base);
        } catch (IllegalArgumentException e) {
            sendJson(exchange, envelope(400, null, e.getMessage()));
            return;
        }
        sendJson(exchange, data == null ? envelope(404, null, "not found") : envelope(200, data, null));
    }

    private Object answer(Map<String, String> params, String base) {
        String action = String.valueOf(params.get("d"));
        switch (action) {
            case "getAppList":
                return page(apps("soft"), params, 45, "soft", base);
            case "getGameCategories":
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<Integer, String> category : categories.entrySet()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("cateId", category.getKey());
                    item.put("cateTitle", category.getValue());
                    list.add(item);
                }
                return Collections.singletonMap("list", list);
            case "getGameList":
                int cateId = intParam(params, "cateId", 0);
                List<StubApp> games = apps("game").stream().filter(a -> a.cateId == cateId).collect(Collectors.toList());
                return page(games, params, 45, "game" + cateId, base);
            case "getRecommendData":
                return recommend(base);
            case "getRankList":
                Map<String, Object> ranks = new LinkedHashMap<>();
                ranks.put("rank0", json(top(a -> a.downloads, 30), base));
                ranks.put("rank1", json(top(a -> a.praise, 30), base));
                ranks.put("rank2", json(top(a -> a.surge, 30), base));
                return Collections.singletonMap("list", ranks);
            case "getAppDetail":
                StubApp app = find(intParam(params, "softId", -1));
                return app == null ? null : app.json(base);
            case "getComments":
                return comments(params);
            case "getHotWords":
                return Collections.singletonMap("list", json(top(a -> a.surge, 10), base));
            case "search":
                return search(params, base);
            case "checkUpgrade":
                return upgrades(params.get("apps"), base);
            case "checkSelfUpgrade":
                StubApp self = apps("self").get(0);
                return self.versionCode > intParam(params, "versionCode", 0) ? self.json(base) : new JsonObject();
            case "addDownLog":
                downloadLogs.add(new LinkedHashMap<>(params));
                return new JsonObject();
            default:
                return null;
        }
    }

    private Object recommend(String base) {
        List<StubApp> bySurge = top(a -> a.surge, 5);
        List<Map<String, Object>> featured = new ArrayList<>();
        featured.add(banner(bySurge.get(0), base));
        List<Map<String, Object>> carousel = new ArrayList<>();
        for (StubApp app : top(a -> a.downloads, 4)) {
            carousel.add(banner(app, base));
        }
        List<Map<String, Object>> sections = new ArrayList<>();
        sections.add(section("热门应用", topOf(apps("soft"), a -> a.downloads, 18), base));
        sections.add(section("热门游戏", topOf(apps("game"), a -> a.downloads, 18), base));
        sections.add(section("新品推荐", top(a -> a.surge, 9), base));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tuijian", featured);
        data.put("banana", carousel);
        data.put("appList", sections);
        return data;
    }

    private static Map<String, Object> banner(StubApp app, String base) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("icon", base + "/img/banner/" + app.softId + ".png");
        banner.put("appInfo", app.json(base));
        return banner;
    }

    private static Map<String, Object> section(String title, List<StubApp> apps, String base) {
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("title", title);
        section.put("softList", json(apps, base));
        return section;
    }

    private Object search(Map<String, String> params, String base) {
        String keyword = params.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new IllegalArgumentException("keyword missing");
        }
        List<StubApp> found = new ArrayList<>();
        for (StubApp app : apps) {
            if (!"self".equals(app.kind) && (app.title.toLowerCase(Locale.ROOT).contains(keyword)
                    || app.summary.toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(app);
            }
        }
        int resultType = 1;
        if (found.isEmpty()) {
            // Nothing matched: the hottest apps are offered instead.
            resultType = 2;
            found = top(a -> a.downloads, 18);
        }
        JsonObject page = page(found, params, 45, "search:" + keyword, base);
        page.addProperty("resultType", resultType);
        return page;
    }

    private Object comments(Map<String, String> params) {
        int softId = intParam(params, "softId", -1);
        if (find(softId) == null) {
            return null;
        }
        StubApp app = find(softId);
        List<String[]> rows = comments.stream()
                .filter(c -> Integer.parseInt(c[0]) == softId)
                .sorted(Comparator.comparingInt(c -> Integer.parseInt(c[4])))
                .collect(Collectors.toList());
        int[] written = new int[4];
        List<Map<String, Object>> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (String[] row : rows) {
            int type = Integer.parseInt(row[1]);
            written[type]++;
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("type", type);
            user.put("uname", row[2]);
            user.put("name", row[3]);
            user.put("date", format.format(new Date(System.currentTimeMillis() - Long.parseLong(row[4]) * 60000L)));
            user.put("top", Integer.parseInt(row[5]));
            user.put("comment", row[6]);
            list.add(user);
        }
        JsonObject page = pageOf(list, params, COMMENT_PAGE_SIZE, "comments:" + softId);
        JsonObject count = new JsonObject();
        JsonObject commentCount = new JsonObject();
        for (int type = 1; type <= 3; type++) {
            count.addProperty("dataCount_" + type, app.ratings[type - 1] + written[type]);
            commentCount.addProperty("commentCount_" + type, written[type]);
        }
        page.add("count", count);
        page.add("commentCount", commentCount);
        return page;
    }

    /**
     * The catalogue apps whose version code is newer than the one posted for their package, in
     * the app's {"sys":[{"pn","vc"}],"user":[...]} form.
     */
    private Object upgrades(String posted, String base) {
        if (posted == null) {
            throw new IllegalArgumentException("apps missing");
        }
        JsonObject installed = JsonParser.parseString(posted).getAsJsonObject();
        JsonArray result = new JsonArray();
        for (String group : new String[]{"sys", "user"}) {
            JsonArray entries = installed.has(group) ? installed.getAsJsonArray(group) : new JsonArray();
            for (JsonElement entry : entries) {
                String packageName = entry.getAsJsonObject().get("pn").getAsString();
                int versionCode = entry.getAsJsonObject().get("vc").getAsInt();
                for (StubApp app : apps) {
                    if (!"self".equals(app.kind) && app.packageName.equals(packageName) && app.versionCode > versionCode) {
                        result.add(app.json(base));
                    }
                }
            }
        }
        return result;
    }

    private List<StubApp> apps(String kind) {
        return apps.stream().filter(a -> a.kind.equals(kind)).collect(Collectors.toList());
    }

    private List<StubApp> top(ToIntFunction<StubApp> key, int count) {
        List<StubApp> all = apps.stream().filter(a -> !"self".equals(a.kind)).collect(Collectors.toList());
        return topOf(all, key, count);
    }

    private static List<StubApp> topOf(List<StubApp> list, ToIntFunction<StubApp> key, int count) {
        return list.stream().sorted(Comparator.comparingInt(key).reversed()).limit(count).collect(Collectors.toList());
    }

    private StubApp find(int softId) {
        for (StubApp app : apps) {
            if (app.softId == softId) {
                return app;
            }
        }
        return null;
    }

    private static List<JsonObject> json(List<StubApp> list, String base) {
        return list.stream().map(a -> a.json(base)).collect(Collectors.toList());
    }

    private static JsonObject page(List<StubApp> list, Map<String, String> params, int defaultSize, String context, String base) {
        return pageOf(json(list, base), params, defaultSize, context);
    }

    /**
     * One page of the list. The context names the list; a request that sends back another
     * context than the one the list gave out is refused.
     */
    private static JsonObject pageOf(List<?> list, Map<String, String> params, int defaultSize, String context) {
        String sentContext = params.get("contextData");
        if (sentContext != null && !sentContext.equals(context)) {
            throw new IllegalArgumentException("contextData does not belong to this list");
        }
        int size = Math.max(1, intParam(params, "pageSize", defaultSize));
        int nowPage = Math.max(1, intParam(params, "page", 1));
        int totalPage = (list.size() + size - 1) / size;
        int from = Math.min(list.size(), (nowPage - 1) * size);
        JsonObject pageBean = new JsonObject();
        pageBean.addProperty("nowPage", nowPage);
        pageBean.addProperty("totalPage", totalPage);
        pageBean.addProperty("dataCount", list.size());
        pageBean.addProperty("contextData", context);
        JsonObject page = new JsonObject();
        page.add("page", pageBean);
        page.add("list", gson.toJsonTree(list.subList(from, Math.min(list.size(), from + size))));
        return page;
    }

    private static JsonObject envelope(int code, Object data, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        if (data != null) {
            envelope.add("data", gson.toJsonTree(data));
        }
        if (message != null) {
            envelope.addProperty("msg", message);
        }
        return envelope;
    }

    // ---------------------------------------------------------------- files

    /**
     * Serves the APK of an app, honouring "Range: bytes=N-" and an If-Match ETag.
     */
    private void handleApk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        StubApp app = name.endsWith(".apk") ? find(parseInt(name.substring(0, name.length() - 4), -1)) : null;
        if (app == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (failing) {
            send(exchange, 500, "text/plain", new byte[0]);
            return;
        }
        byte[] apk = apks.computeIfAbsent(app.softId, id -> Apks.build(app.packageName, app.title, app.versionCode, app.version));
        String etag = "\"" + app.packageName + "-" + app.versionCode + "-" + apk.length + "\"";
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        // If-Match is compared as one exact string, so "*" or a comma-separated list of tags gets
        // 412. Under HTTP, If-Match matches "*" and any one tag in such a list.
        if (ifMatch != null && !ifMatch.equals(etag)) {
            send(exchange, 412, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start N is read. The end of "bytes=N-M" is ignored and the reply always
            // runs to the last byte, although HTTP lets a client ask for a closed range. A suffix
            // range such as "bytes=-500" parses an empty start, falls back to 0 and gets the whole
            // file with status 200, not the last 500 bytes.
            from = parseInt(range.substring(6, range.indexOf('-')), 0);
            if (from >= apk.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        apkRequests.add(app.softId + ":" + from);
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = 8192;
            for (int offset = from; offset < apk.length; offset += chunk) {
                if (failing) {
                    // The server goes away mid-transfer: the connection drops short of the length.
                    exchange.close();
                    return;
                }
                out.write(apk, offset, Math.min(chunk, apk.length - offset));
                out.flush();
                int rate = bytesPerSecond;
                if (rate > 0) {
                    sleep(chunk * 1000L / rate);
                }
            }
        } catch (IOException e) {
            // The client went away mid-download, as a pause does.
        }
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        send(exchange, 200, "image/png", Images.placeholder(path));
    }

    // ---------------------------------------------------------------- plumbing

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A URL-encoded form or query string as its parameters, in order. */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        return parseInt(params.get(name), fallback);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = MarketServer.class.getResourceAsStream(name)) {
            for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
        }
        return rows;
    }

    /** One row of apps.tsv. */
    private static final class StubApp {
        final int softId;
        final String packageName;
        final String title;
        final String kind;
        final int cateId;
        final int versionCode;
        final String version;
        final int downloads;
        final int praise;
        final int surge;
        final String size;
        final int minSdk;
        final int[] ratings;
        final String summary;
        int commentTotal;

        StubApp(String[] row) {
            softId = Integer.parseInt(row[0]);
            packageName = row[1];
            title = row[2];
            kind = row[3];
            cateId = Integer.parseInt(row[4]);
            versionCode = Integer.parseInt(row[5]);
            version = row[6];
            downloads = Integer.parseInt(row[7]);
            praise = Integer.parseInt(row[8]);
            surge = Integer.parseInt(row[9]);
            size = row[10] + "MB";
            minSdk = Integer.parseInt(row[11]);
            ratings = new int[]{Integer.parseInt(row[12]), Integer.parseInt(row[13]), Integer.parseInt(row[14])};
            summary = row[15];
        }

        JsonObject json(String base) {
            JsonObject app = new JsonObject();
            app.addProperty("softId", softId);
            app.addProperty("title", title);
            app.addProperty("packageName", packageName);
            app.addProperty("version", version);
            app.addProperty("versionCode", versionCode);
            app.addProperty("fileLength", size);
            app.addProperty("totalDown", downloads);
            app.addProperty("summary", summary);
            app.addProperty("icon", base + "/img/icon/" + softId + ".png");
            app.addProperty("url", base + "/apk/" + softId + ".apk");
            app.addProperty("smallImg", base + "/img/shot/" + softId + "_1.png," + base + "/img/shot/" + softId + "_2.png,"
                    + base + "/img/shot/" + softId + "_3.png");
            app.addProperty("commentTotal", commentTotal);
            app.addProperty("minSdk", minSdk);
            app.addProperty("typeId", "game".equals(kind) ? 2 : 1);
            app.addProperty("cateId", String.valueOf(cateId));
            app.addProperty("platform", "android");
            app.addProperty("sourceFrom", 1);
            app.addProperty("extraInfo", kind);
            return app;
        }
    }

    /** Where apps.tsv's APKs are made; kept apart so the server reads as its API. */
    static final class Apks {
        static byte[] build(String packageName, String label, int versionCode, String versionName) {
            try {
                Path dir = Files.createTempDirectory("stub-apk");
                Files.writeString(dir.resolve("AndroidManifest.xml"),
                        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName
                                + "\"><application android:label=\"" + label + "\"/></manifest>");
                Path assets = Files.createDirectories(dir.resolve("assets"));
                // Filler so that a download takes more than a few reads: deterministic per package.
                byte[] filler = new byte[256 * 1024];
                new java.util.Random(packageName.hashCode()).nextBytes(filler);
                Files.write(assets.resolve("filler.bin"), filler);
                Path apk = dir.resolve("app.apk");
                Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "bin",
                        "-M", dir.resolve("AndroidManifest.xml").toString(), "-A", assets.toString(),
                        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString())
                        .redirectErrorStream(true).start();
                String output = new String(readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
                if (aapt.waitFor() != 0) {
                    throw new IllegalStateException("aapt failed: " + output);
                }
                return Files.readAllBytes(apk);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
