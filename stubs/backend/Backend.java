/*
 * Stand-in for the two servers the app needs and that can't be had here: its backend API and the
 * public-IP lookup. A single-file program: java stubs/backend/Backend.java <port>
 * It serves the ads and the version from data.properties beside it (read on every request), prints
 * each log it receives with its fields, and answers the caller's address at /ip. Replies carry
 * error_code 0 when the request has what its endpoint needs: 1 when the Authorization header is
 * missing, 2 when the JSON body lacks a field.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final Path DATA = Path.of(System.getProperty("backend.data", "stubs/backend/data.properties"));
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\d.]+)");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/advertisement", exchange -> get(exchange, true, () -> "\"advertisements\":" + ads()));
        server.createContext("/version", exchange -> get(exchange, false, () -> {
            Properties data = data();
            return "\"versions\":{\"android\":{\"code\":" + Integer.parseInt(data.getProperty("version.code").trim())
                    + ",\"name\":" + quote(data.getProperty("version.name", "")) + "}}";
        }));
        log(server, "app/log", "os");
        log(server, "advertisement/log", "id", "os");
        log(server, "channel/log", "channel", "os");
        log(server, "listening/log", "channel", "start_time", "end_time", "os");
        server.createContext("/ip", exchange -> send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/, data " + DATA);
    }

    interface Body {
        String json() throws IOException;
    }

    private static void get(HttpExchange exchange, boolean needsToken, Body body) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "");
        } else if (needsToken && exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 200, "{\"error_code\":1}");
        } else {
            send(exchange, 200, "{\"error_code\":0," + body.json() + "}");
        }
    }

    /** A POST log endpoint: the token and each named field are required. */
    private static void log(HttpServer server, String endpoint, String... required) {
        server.createContext("/" + endpoint, exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "");
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher matcher = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                fields.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3) : matcher.group(2));
            }
            int errorCode = 0;
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                errorCode = 1;
            } else if (!fields.keySet().containsAll(java.util.List.of(required))) {
                errorCode = 2;
            }
            System.out.println("log " + endpoint + " " + fields + (errorCode == 0 ? "" : " refused, error_code " + errorCode));
            send(exchange, 200, "{\"error_code\":" + errorCode + "}");
        });
    }

    private static Properties data() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    private static String ads() throws IOException {
        Properties data = data();
        TreeSet<Integer> ids = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("ad.")) {
                ids.add(Integer.parseInt(key.split("\\.")[1]));
            }
        }
        StringBuilder json = new StringBuilder("[");
        for (int id : ids) {
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id);
            for (String field : new String[]{"link", "photo1", "photo2"}) {
                json.append(",\"").append(field).append("\":").append(quote(data.getProperty("ad." + id + "." + field, "")));
            }
            json.append("}");
        }
        return json.append("]").toString();
    }

    private static String quote(String text) {
        return "\"" + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
