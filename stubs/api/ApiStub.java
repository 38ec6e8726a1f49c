/*
 * Stand-in for the product directory's API server, which can't be had here: it serves the rows of
 * stubs/api-data.txt (a table name, a tab, one JSON row a line) as the app asks for them,
 * GET /?table=T[&page=N&limit=L] answering {"T": [rows]}, over https on 127.0.0.1:443
 * (api.foodguide.example) and http on 127.0.0.1:80 (api.productdirectory.example). stubs/hosts points
 * those names here; the certificate is the build's target/stub.p12, named by javax.net.ssl.trustStore.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStub {
    static HttpServer http;
    static HttpsServer https;
    /** While set, requests for this table are answered with an error object and no rows, as by a failing API. */
    public static volatile String failing;

    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        final Map<String, List<String>> tables = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/api-data.txt"), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t", 2);
            if (row.length == 2)
                tables.computeIfAbsent(row[0], table -> new ArrayList<>()).add(row[1]);
        }
        HttpHandler handler = exchange -> answer(exchange, tables);

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.start();
    }

    /** Takes the API off the network, as when it is down. */
    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    static void answer(HttpExchange exchange, Map<String, List<String>> tables) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String table = query.getOrDefault("table", "");
        List<String> rows = tables.getOrDefault(table, Collections.<String>emptyList());
        // Pages count from 1; a page past the end is empty, and no page asks for every row.
        if (query.containsKey("page")) {
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : rows.size();
            int from = Math.min((Integer.parseInt(query.get("page")) - 1) * limit, rows.size());
            rows = rows.subList(from, Math.min(from + limit, rows.size()));
        }
        String json = table.equals(failing) ? "{\"error\": \"Database unavailable\"}" : "{\"" + table + "\": [" + String.join(",", rows) + "]}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
