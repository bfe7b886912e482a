package stubs.stats;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import stubs.market.MarketServer;

/**
 * STAND-IN for the statistics server the SDK (com.milevio) uploads to, which cannot be had here.
 * It decodes each upload (Base64, then XOR with the MD5 of the app's key, then the project name
 * cut off the end), keeps it, and answers as StatisticsUploader reads: {"status":true,"st":...,
 * "data":{intervals and activation window}} for session data, {"code":200} for the APK-MD5
 * report.
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=stubs.stats.StatsServer [-Dstats.port=8701]
 */
public class StatsServer {
    /** The key the app is registered under (its manifest's app_key). */
    private static final String APP_KEY = "solravia-market";

    private final HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final List<String> apkReports = new CopyOnWriteArrayList<>();
    private volatile boolean refusing;
    private volatile boolean omittingStamp;
    private volatile int[] schedule = {2, 1, 10, 30};

    private static StatsServer shared;

    public static void main(String[] args) throws IOException {
        StatsServer server = new StatsServer(Integer.getInteger("stats.port", 8701));
        System.out.println("statistics stand-in at " + server.getBaseUrl());
    }

    /**
     * The JVM's one stand-in, started on a free port, with the app's setting stats.base.url
     * pointed at it.
     */
    public static synchronized StatsServer shared() {
        if (shared == null) {
            try {
                shared = new StatsServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("stats.base.url", shared.getBaseUrl());
        }
        return shared;
    }

    private StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/index.php", exchange -> handle(exchange, false));
        server.createContext("/app_use/", exchange -> handle(exchange, false));
        server.createContext("/apk_md5/", exchange -> handle(exchange, true));
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The decoded launch batches and start/activation reports (JSON text), in the order received. */
    public List<String> getUploads() {
        return uploads;
    }

    /** The decoded first-start APK-MD5 reports (JSON text). */
    public List<String> getApkReports() {
        return apkReports;
    }

    /** While refusing, uploads are answered {"status":false}. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** While set, accepted uploads are answered without the server time "st". */
    public void setOmittingStamp(boolean omittingStamp) {
        this.omittingStamp = omittingStamp;
    }

    /**
     * What accepted uploads tell the SDK: the activation window (nai, in days when naiType is 1,
     * else seconds) and the seconds to wait before the start (nd) and activation (ad) reports.
     */
    public void setSchedule(int nai, int naiType, int nd, int ad) {
        schedule = new int[]{nai, naiType, nd, ad};
    }

    private void handle(HttpExchange exchange, boolean apkReport) throws IOException {
        Map<String, String> form = MarketServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String text = decode(form.getOrDefault("data", ""));
        String project = form.get("project");
        if (!apkReport && project != null && text.endsWith(project)) {
            text = text.substring(0, text.length() - project.length());
        }
        JsonParser.parseString(text).getAsJsonObject(); // each upload is one JSON object
        JsonObject answer = new JsonObject();
        if (apkReport) {
            apkReports.add(text);
            answer.addProperty("code", 200);
        } else if (refusing) {
            answer.addProperty("status", false);
        } else {
            uploads.add(text);
            answer.addProperty("status", true);
            if (!omittingStamp) {
                answer.addProperty("st", System.currentTimeMillis() / 1000);
            }
            JsonObject data = new JsonObject();
            data.addProperty("nai", schedule[0]);
            data.addProperty("nai_type", schedule[1]);
            data.addProperty("nd", schedule[2]);
            data.addProperty("ad", schedule[3]);
            answer.add("data", data);
        }
        MarketServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reverses the SDK's encoding: Base64, then XOR with the hex MD5 of the app key. */
    static String decode(String data) {
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        String key = md5(APP_KEY);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key.charAt(i % key.length()));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
