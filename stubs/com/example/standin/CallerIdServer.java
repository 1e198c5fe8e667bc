/*
 * Stand-in for the two web services the app calls and that can't be had here: the app's own backend
 * (LOCATION_URL, and SEARCH_URL with the primary key) and the public caller-ID API (SEARCH_URL with the
 * public key). A small HTTP server on loopback that answers from a directory file whose rows are
 *     service (own|public),country code,number,name,image
 * Tests start it in-process; by hand (JDK only, no build needed):
 *     java stubs/com/example/standin/CallerIdServer.java stubs/directory.csv [port [primaryKey publicKey]]
 */
package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallerIdServer {
    private final List<String[]> directory = new ArrayList<>();
    private final String primaryKey;
    private final String publicKey;
    private final HttpServer server;

    public CallerIdServer(Path directoryFile, int port, String primaryKey, String publicKey) throws IOException {
        for (String line : Files.readAllLines(directoryFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                directory.add(line.split(",", -1));
            }
        }
        this.primaryKey = primaryKey;
        this.publicKey = publicKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/location", this::location);
        server.createContext("/search", this::search);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** POST country_code, phone, user_id, token, Bearer: the backend knows the `own` numbers. */
    private void location(HttpExchange exchange) throws IOException {
        String[] row = find("own", readForm(exchange));
        if (row == null) {
            respond(exchange, 200, "{\"status_code\":0,\"msg\":\"Number not found\"}");
        } else {
            respond(exchange, 200, "{\"status_code\":1,\"msg\":\"Success\",\"first_name\":" + quote(row[3]) + "}");
        }
    }

    /** POST country_code, phone, key: the primary key searches the `own` rows, the public key the `public` ones. */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String key = form.get("key");
        if (primaryKey.equals(key)) {
            String[] row = find("own", form);
            if (row == null) {
                respond(exchange, 404, "{\"error\":true,\"errorMsg\":\"Number not found\"}");
            } else {
                respond(exchange, 200, "{\"name\":" + quote(row[3]) + ",\"image\":" + quote(row[4]) + "}");
            }
        } else if (publicKey.equals(key)) {
            String[] row = find("public", form);
            if (row == null) {
                respond(exchange, 200, "{\"error\":true,\"errorMsg\":\"Number not found\"}");
            } else {
                respond(exchange, 200, "{\"number\":" + quote(row[2]) + ",\"name\":" + quote(row[3]) + ",\"gender\":\"\","
                        + "\"spamScore\":\"\",\"spamType\":\"\",\"address\":\"\",\"email\":\"\",\"facebook\":\"\",\"twitter\":\"\","
                        + "\"image\":" + quote(row[4]) + ",\"tags\":\"\",\"lastSeen\":\"\"}");
            }
        } else {
            respond(exchange, 403, "{\"error\":true,\"errorMsg\":\"Invalid key\"}");
        }
    }

    private String[] find(String service, Map<String, String> form) {
        for (String[] row : directory) {
            if (row[0].equals(service) && row[1].equals(form.get("country_code")) && row[2].equals(form.get("phone"))) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8077;
        String primaryKey = args.length > 3 ? args[2] : "own-search-key";
        String publicKey = args.length > 3 ? args[3] : "public-search-key";
        CallerIdServer server = new CallerIdServer(Paths.get(args[0]), port, primaryKey, publicKey);
        System.out.println("Caller-ID stand-in on localhost:" + server.getPort());
    }
}
