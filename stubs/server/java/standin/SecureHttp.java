// Stand-in for the https servers of vendor.example (device authentication) and store.example (product list,
// purchase verification and provisioning).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** TLS server with the keystore's "standin" certificate; routes by host and path. */
final class SecureHttp {
    private static final Map<String, Long> sSerials = new ConcurrentHashMap<>();
    private static final AtomicLong sNextSerial = new AtomicLong(100001);
    private static final Set<String> sVerifiedOrders = ConcurrentHashMap.newKeySet();
    private static final Set<String> sCommittedOrders = ConcurrentHashMap.newKeySet();

    private SecureHttp() {
    }

    static void start(int port, String keystore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", SecureHttp::handle);
        server.setExecutor(StandIns.daemonPool());
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = StandIns.host(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (host.equals("vendor.example") && post && path.equals("/api/app/auth_device")) {
            StandIns.sendJson(exchange, auth(StandIns.readJson(exchange)));
        } else if (host.equals("store.example") && path.equals("/api/app/get_products/lobby_android")) {
            products(exchange);
        } else if (host.equals("store.example") && post
                && path.equals("/api/android/getPurchaseStatus/lobby_android")) {
            StandIns.sendJson(exchange, purchaseStatus(StandIns.readJson(exchange)));
        } else if (host.equals("store.example") && post
                && path.equals("/api/android/commitTransaction/lobby_android")) {
            StandIns.sendJson(exchange, commit(StandIns.readJson(exchange)));
        } else {
            StandIns.notFound(exchange);
        }
    }

    /** A new uuid gets a new serial and the gift credited once; a known one its serial and gift 0. */
    private static JsonObject auth(JsonObject request) {
        JsonArray devices = request.has("devices") ? request.getAsJsonArray("devices") : new JsonArray();
        JsonObject device = devices.size() > 0 ? devices.get(0).getAsJsonObject() : new JsonObject();
        String uuid = device.has("uuid") ? device.get("uuid").getAsString() : "";
        if (uuid.isEmpty()) {
            return StandIns.object("result", JsonNull.INSTANCE);
        }
        long gift = 0;
        Long serial;
        synchronized (sSerials) {
            serial = sSerials.get(uuid);
            if (serial == null) {
                serial = sNextSerial.getAndIncrement();
                sSerials.put(uuid, serial);
                gift = StandIns.sData.get("gift").getAsLong();
                StandIns.credit(serial, gift);
            }
        }
        JsonObject user = StandIns.object("serial", serial, "gift", gift);
        JsonObject server = StandIns.object("ip", "127.0.0.1", "port", StandIns.sGamePort);
        return StandIns.object("result", StandIns.object("user", user, "server", server));
    }

    private static void products(HttpExchange exchange) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement product : StandIns.sData.getAsJsonArray("products")) {
            items.add(StandIns.object("item", product.deepCopy()));
        }
        StandIns.sendJson(exchange, StandIns.object("items", items));
    }

    private static JsonObject product(String id) {
        for (JsonElement product : StandIns.sData.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** 0 for a new order id, 3 for one seen before, 1 without order id or for an unknown product. */
    private static JsonObject purchaseStatus(JsonObject request) {
        JsonElement data = request.get("inapp_purchase_data");
        JsonObject purchase = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        if (!purchase.has("orderId") || !purchase.has("productId")
                || product(purchase.get("productId").getAsString()) == null) {
            return StandIns.object("status", 1);
        }
        return StandIns.object("status", sVerifiedOrders.add(purchase.get("orderId").getAsString()) ? 0 : 3);
    }

    /** Credits the product's amount to the serial in developerPayload, once per order id. */
    private static JsonObject commit(JsonObject purchase) {
        JsonObject product = purchase.has("productId") ? product(purchase.get("productId").getAsString()) : null;
        long serial;
        try {
            serial = Long.parseLong(purchase.get("developerPayload").getAsString());
        } catch (RuntimeException e) {
            return StandIns.object("status", 2);
        }
        if (product == null || !purchase.has("orderId")) {
            return StandIns.object("status", 2);
        }
        if (sCommittedOrders.add(purchase.get("orderId").getAsString())) {
            StandIns.credit(serial, product.get("consumable_amount").getAsLong());
        }
        return StandIns.object("status", 0);
    }
}
