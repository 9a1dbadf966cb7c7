// Stand-in for the lobby's servers: one program that brings up the plain http stand-ins (reachability, downloads,
// activation, picture system, registry), the https ones (auth, store) and the game server, sharing their state.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the stand-in servers and the few controls tests use. Ports, data directory, keystore and server
 * type come from the system properties standin.*.
 */
public final class StandIns {

    /** What the download of a module answers instead of its zip. */
    public enum DownloadFault { NOT_FOUND, CORRUPT }

    static final Map<Long, Long> sBalances = new ConcurrentHashMap<>();
    static final Map<String, DownloadFault> sDownloadFaults = new ConcurrentHashMap<>();
    static volatile String sServerType = "GLOBAL";
    static Path sDataDir;
    static JsonObject sData;
    static int sGamePort;

    private static boolean sStarted;
    private static GameServer sGameServer;

    private StandIns() {
    }

    /** Brings every server up once; later calls do nothing. */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        try {
            sDataDir = Paths.get(System.getProperty("standin.data", "stubs/data")).toAbsolutePath();
            try (Reader reader = Files.newBufferedReader(sDataDir.resolve("standin.json"))) {
                sData = JsonParser.parseReader(reader).getAsJsonObject();
            }
            sServerType = System.getProperty("standin.serverType", "GLOBAL");
            sGamePort = Integer.getInteger("standin.gamePort", 18090);
            PlainHttp.start(Integer.getInteger("standin.httpPort", 18080));
            SecureHttp.start(Integer.getInteger("standin.httpsPort", 443),
                    System.getProperty("standin.keystore"), System.getProperty("standin.keystorePassword", ""));
            sGameServer = new GameServer(sGamePort);
            sGameServer.setUp(true);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
        sStarted = true;
    }

    public static long getBalance(long serial) {
        return sBalances.getOrDefault(serial, 0L);
    }

    public static void setBalance(long serial, long balance) {
        sBalances.put(serial, balance);
    }

    /** Down: open connections are dropped and new ones closed at once. Up: it serves again. */
    public static void setGameServerUp(boolean up) {
        sGameServer.setUp(up);
    }

    /** "LOCAL" or "GLOBAL": what the game server reports from now on. */
    public static void setServerType(String serverType) {
        sServerType = serverType;
    }

    /** Until called again with null, the module's download answers the fault instead of its zip. */
    public static void setDownloadFault(String module, DownloadFault fault) {
        if (fault == null) {
            sDownloadFaults.remove(module);
        } else {
            sDownloadFaults.put(module, fault);
        }
    }

    static void credit(long serial, long amount) {
        sBalances.merge(serial, amount, Long::sum);
    }

    static ExecutorService daemonPool() {
        return Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The request's host: from the absolute URI of a proxied request, else from the Host header, without port. */
    static String host(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    static JsonObject readJson(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement element = body.isBlank() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", new byte[0]);
    }

    static JsonObject object(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                json.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                json.addProperty(key, (Boolean) value);
            } else {
                json.addProperty(key, (String) value);
            }
        }
        return json;
    }
}
