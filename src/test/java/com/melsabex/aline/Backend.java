package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.Unit.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The backend and the IP lookup for the tests: one local HTTP server per JVM, which the app reaches
 * through the aline.api.url and aline.ip.url settings. Each path answers what reply() last set
 * (by default HTTP 200 with error_code 0); every request is kept as "METHOD /path body".
 */
public final class Backend {
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private static HttpServer server;

    private Backend() {
    }

    /** Starts the server once, and clears the replies, the requests and the app's shared state. */
    public static synchronized void reset() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestMethod() + " " + path + " " + body);
                Object[] reply = replies.getOrDefault(path, new Object[]{200, "{\"error_code\":0}"});
                byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("aline.api.url", base);
            System.setProperty("aline.ip.url", base + "ip");
        }
        replies.clear();
        requests.clear();
        reply("/ip", 200, "203.0.113.7");
        reply("/advertisement", 200, "{\"error_code\":0,\"advertisements\":[]}");
        version(61);
        Constants.IP = "";
        Constants.VERSIONCODE = "";
        Constants.VERSIONNAME = "";
        Constants.Ad_ArrayList.clear();
        Constants.isShowUpdateDialog = false;
        // A new process on a device: the player's static flag starts false again.
        Field playing = PlayerActivity.class.getDeclaredField("isplaying");
        playing.setAccessible(true);
        playing.setBoolean(null, false);
        // Nor does it hold the local broadcast receivers of the screens of earlier tests.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    public static void reply(String path, int status, String body) {
        replies.put(path, new Object[]{status, body});
    }

    public static void version(int code) {
        reply("/version", 200, "{\"error_code\":0,\"versions\":{\"android\":{\"code\":" + code + ",\"name\":\"v" + code + "\"}}}");
    }

    /** Runs the main looper until the condition holds, as the app's threads and replies arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first request kept for the path, or null. */
    public static String request(String method, String path) {
        for (String request : requests) {
            if (request.startsWith(method + " " + path + " ")) {
                return request;
            }
        }
        return null;
    }
}
