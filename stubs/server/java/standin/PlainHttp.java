// Stand-in for the plain http servers the lobby reaches through the http proxy setting: the vendor site
// (reachability), the module downloads on 203.0.113.10, activation (GLOBAL and LOCAL), the picture system and the
// terminal registry.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** One root context; every request is routed by its host and path. */
final class PlainHttp {
    static final int ERROR_UNKNOWN_CODE = 1;
    static final int ERROR_USED_CODE = 2;
    static final int ERROR_NO_BALANCE = 3;
    static final int ERROR_UNKNOWN_PICTURE_CODE = 11;
    static final int ERROR_USED_PICTURE_CODE = 12;

    /** Voucher code -> value, per activation host's store ("GLOBAL", "LOCAL"), and the codes used. */
    private static final Map<String, Map<String, Long>> sVouchers = new ConcurrentHashMap<>();
    private static final Map<String, Long> sPictureCodes = new ConcurrentHashMap<>();
    private static final Set<String> sUsed = ConcurrentHashMap.newKeySet();
    /** terminal id -> (operator login -> alias), in registration order. */
    private static final Map<Long, Map<String, Integer>> sRegistrations = new ConcurrentHashMap<>();
    private static final AtomicInteger sNextAlias = new AtomicInteger(7001);
    private static final AtomicInteger sNextSession = new AtomicInteger(1);

    private PlainHttp() {
    }

    static void start(int port) throws IOException {
        JsonObject vouchers = StandIns.sData.getAsJsonObject("vouchers");
        for (String store : vouchers.keySet()) {
            sVouchers.put(store, codes(vouchers.getAsJsonObject(store)));
        }
        sPictureCodes.putAll(codes(StandIns.sData.getAsJsonObject("picture_codes")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PlainHttp::handle);
        server.setExecutor(StandIns.daemonPool());
        server.start();
    }

    private static Map<String, Long> codes(JsonObject json) {
        Map<String, Long> codes = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            codes.put(entry.getKey(), entry.getValue().getAsLong());
        }
        return codes;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = StandIns.host(exchange);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (host.equals("vendor.example") && "GET".equals(exchange.getRequestMethod())) {
            StandIns.send(exchange, 200, "text/plain", new byte[0]);
        } else if (host.equals("203.0.113.10") && path.startsWith("/slotandroid/") && path.endsWith(".zip")) {
            download(exchange, path.substring("/slotandroid/".length()));
        } else if ((host.equals("activation.example") || host.equals("activation-dev.example")) && post) {
            String store = host.equals("activation.example") ? "GLOBAL" : "LOCAL";
            if (path.equals("/orders/json_activate")) {
                StandIns.sendJson(exchange, activate(store, StandIns.readJson(exchange)));
            } else if (path.equals("/orders/json_deactivate")) {
                StandIns.sendJson(exchange, deactivate(store, StandIns.readJson(exchange)));
            } else {
                StandIns.notFound(exchange);
            }
        } else if (host.equals("picture.example") && post && path.equals("/api/add")) {
            StandIns.sendJson(exchange, pictureAdd(StandIns.readJson(exchange)));
        } else if (host.equals("registry.example") && post && path.equals("/index.php")
                && "r=Terminal/shareFromDevice".equals(query)) {
            StandIns.sendJson(exchange, share(StandIns.readJson(exchange)));
        } else if (host.equals("registry.example") && post && path.equals("/index.php")
                && "r=Terminal/showDeviceRegInfo".equals(query)) {
            StandIns.sendJson(exchange, regInfo(StandIns.readJson(exchange)));
        } else {
            StandIns.notFound(exchange);
        }
    }

    /** name is "<module>_<version>.zip"; the zip holds "<module>/<file>" for each file of data/modules/<module>. */
    private static void download(HttpExchange exchange, String name) throws IOException {
        int underscore = name.lastIndexOf('_');
        String module = underscore < 0 ? "" : name.substring(0, underscore);
        Path dir = StandIns.sDataDir.resolve("modules").resolve(module);
        StandIns.DownloadFault fault = StandIns.sDownloadFaults.get(module);
        if (module.isEmpty() || !Files.isDirectory(dir) || fault == StandIns.DownloadFault.NOT_FOUND) {
            StandIns.notFound(exchange);
            return;
        }
        if (fault == StandIns.DownloadFault.CORRUPT) {
            StandIns.send(exchange, 200, "application/zip",
                    ("this is not a zip of " + module + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(module + "/" + file.getFileName()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        StandIns.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static JsonObject activate(String store, JsonObject request) {
        String code = Long.toString(request.get("code").getAsLong());
        long terminal = request.get("terminal_sn").getAsLong();
        Long value = sVouchers.get(store).get(code);
        if (value == null) {
            return StandIns.object("error", ERROR_UNKNOWN_CODE);
        }
        if (!sUsed.add(store + ":" + code)) {
            return StandIns.object("error", ERROR_USED_CODE);
        }
        StandIns.credit(terminal, value);
        return StandIns.object("credited", value);
    }

    /** Turns the terminal's whole balance into a new 3-digit voucher of this store. */
    private static synchronized JsonObject deactivate(String store, JsonObject request) {
        long terminal = request.get("terminal_sn").getAsLong();
        long balance = StandIns.getBalance(terminal);
        if (balance <= 0) {
            return StandIns.object("error", ERROR_NO_BALANCE);
        }
        int code = 100;
        while (isTaken(Integer.toString(code))) {
            code++;
        }
        sVouchers.get(store).put(Integer.toString(code), balance);
        StandIns.setBalance(terminal, 0);
        return StandIns.object("code", code);
    }

    private static boolean isTaken(String code) {
        for (Map<String, Long> vouchers : sVouchers.values()) {
            if (vouchers.containsKey(code)) {
                return true;
            }
        }
        return sPictureCodes.containsKey(code);
    }

    private static JsonObject pictureAdd(JsonObject request) {
        String code = request.get("code").getAsString();
        long terminal = request.get("terminal_sn").getAsLong();
        Long value = sPictureCodes.get(code);
        if (value == null) {
            return StandIns.object("error", ERROR_UNKNOWN_PICTURE_CODE);
        }
        if (!sUsed.add("PICTURE:" + code)) {
            return StandIns.object("error", ERROR_USED_PICTURE_CODE);
        }
        StandIns.credit(terminal, value);
        return StandIns.object("pscode", String.format("PS%06d", sNextSession.getAndIncrement()));
    }

    private static synchronized JsonObject share(JsonObject request) {
        long terminal = request.get("terminal_id").getAsLong();
        String login = request.get("operator_login").getAsString();
        if (terminal == 0) {
            return StandIns.object("success", false, "error_code", 42);
        }
        boolean known = false;
        for (JsonElement operator : StandIns.sData.getAsJsonArray("operators")) {
            known |= operator.getAsString().equals(login);
        }
        if (!known) {
            return StandIns.object("success", false, "error_code", 41);
        }
        int alias = sRegistrations.computeIfAbsent(terminal, t -> new LinkedHashMap<>())
                .computeIfAbsent(login, l -> sNextAlias.getAndIncrement());
        return StandIns.object("success", true, "terminal_alias", alias);
    }

    private static synchronized JsonObject regInfo(JsonObject request) {
        Map<String, Integer> registrations = sRegistrations.get(request.get("terminal_id").getAsLong());
        if (registrations == null || registrations.isEmpty()) {
            return StandIns.object("success", false, "error_code", 40);
        }
        JsonArray profiles = new JsonArray();
        registrations.forEach((login, alias) ->
                profiles.add(StandIns.object("alias", Integer.toString(alias), "username", login)));
        return StandIns.object("success", true, "profiles", profiles);
    }
}
