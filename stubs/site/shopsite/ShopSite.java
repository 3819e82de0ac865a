// Stand-in for the shop site's API (travel-portal.example, shop-host.example: wp-json/appsite/v1/) and
// for the address lookup of ipapi.co, which can't be reached here: one HTTPS server on 127.0.0.1:443.
// The JVM's hosts file (stubs/site/hosts) sends the three names here; the build makes its certificate.
package shopsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopSite {
    /** The published release that check-update-version answers, read on each request. */
    public static Path release = Paths.get("stubs/site/release.json");
    private static final Path PLACES = Paths.get("stubs/site/places.tsv");
    /** The device log: user_imei to device_model, app_version and location. */
    private static final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/site/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ShopSite::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply;
            if (path.equals("/json/")) {
                reply = place(exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.endsWith("/check-user-exist/")) {
                JSONObject device = device(new JSONObject(body).optString("user_imei"));
                reply = new JSONObject().put("user_exist", device != null)
                        .put("location", device == null ? "" : device.getString("location"));
            } else if (path.endsWith("/update-app-log/")) {
                record(new JSONObject(body));
                reply = new JSONObject().put("status", "recorded");
            } else if (path.endsWith("/check-update-version/")) {
                reply = new JSONObject(Files.readString(release));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Looks the address up in places.tsv: first address, last address, city, country on each line. */
    private static JSONObject place(String ip) throws Exception {
        // ipapi.co answers /json/ for the caller's address from its own database and returns many
        // more fields; this stub looks the address up in places.tsv and sets only ip, city and
        // country_name, and it gives error true with the reason "address not found" for an address
        // that falls in no listed range.
        JSONObject place = new JSONObject().put("ip", ip);
        for (String line : Files.readAllLines(PLACES, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 4 && number(f[0]) <= number(ip) && number(ip) <= number(f[1])) {
                return place.put("city", f[2]).put("country_name", f[3]);
            }
        }
        return place.put("error", true).put("reason", "address not found");
    }

    private static long number(String ip) {
        long n = 0;
        for (String part : ip.split("\\.")) n = n * 256 + Long.parseLong(part);
        return n;
    }

    /** Holds the device under its user_imei; an empty location keeps the one held. */
    public static synchronized void record(JSONObject post) throws Exception {
        JSONObject device = devices.computeIfAbsent(post.getString("user_imei"),
                imei -> new JSONObject());
        device.put("device_model", post.optString("device_model"));
        device.put("app_version", post.optString("app_version"));
        String location = post.optString("location");
        if (!location.isEmpty() || !device.has("location")) device.put("location", location);
    }

    public static synchronized JSONObject device(String imei) {
        return devices.get(imei);
    }

    public static synchronized String log() {
        StringBuilder log = new StringBuilder();
        devices.forEach((imei, device) -> log.append(imei).append(": ").append(device).append('\n'));
        return log.toString();
    }
}
