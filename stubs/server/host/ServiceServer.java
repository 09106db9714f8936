/*
 * A small working replacement of the service's server (its hosts cannot be reached from these
 * machines), for the endpoints in ApiUrls that ChargeClient posts to. Each endpoint reads the
 * form body the app sends (the CPI check's "av" parameter decoded as its protocol encodes it),
 * checks the fields it needs, keeps what it was sent and answers {"result":..,"msg":..}. An
 * orderId or txid charged a second time is refused.
 *
 * Run by itself: java -cp target/classes:target/test-classes host.ServiceServer [port]
 * The app reaches it when the system properties api.host and cpi.host point at it
 * (http://127.0.0.1:<port>); the tests and the start command do that through the pom.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.logic.StringCodec;

public class ServiceServer {
    public static final String PURCHASE = "purchaseProc";
    public static final String SUBSCRIPTION = "purchaseProc_sub";
    public static final String STORE_PURCHASE = "purchaseProcStore";
    public static final String PHONE_INFO = "phoneInfoInsert";
    public static final String GCM_MEMBER = "gcmMemberUpdate";
    public static final String CPI = "verchk_new";
    public static final String MARKET_REFERRER = "market_ref";

    private static ServiceServer running;

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private final Set<String> chargedOrders = new HashSet<>();
    private final Set<String> chargedTxids = new HashSet<>();

    public ServiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port of the api.host setting, once per process. */
    public static synchronized ServiceServer startOnce() throws IOException {
        if (running == null) {
            running = new ServiceServer(URI.create(System.getProperty("api.host")).getPort());
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18431;
        new ServiceServer(port);
        System.out.println("service server on http://127.0.0.1:" + port);
    }

    public synchronized void stop() {
        server.stop(0);
        if (running == this) running = null;
    }

    /** What the endpoint accepted, oldest first. */
    public synchronized List<Map<String, String>> records(String endpoint) {
        List<Map<String, String>> list = records.get(endpoint);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String mode = query == null ? "" : parseForm(query, true).getOrDefault("mode", "");
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);

        String answer;
        int status = 200;
        if (path.equals("/api/app/intf/") && mode.equals(PURCHASE)) {
            answer = charge(PURCHASE, form, chargedOrders, "orderId",
                    "plog_inapp_idx", "orderId", "packageName", "productId", "purchaseToken");
        } else if (path.equals("/api/app/intf/") && mode.equals(SUBSCRIPTION)) {
            answer = accept(SUBSCRIPTION, form, "subscription verified", "inappState", "inappType",
                    "plog_inapp_idx", "orderId", "packageName", "productId", "purchaseToken", "subDate");
        } else if (path.equals("/api/app/intf/") && mode.equals(STORE_PURCHASE)) {
            answer = charge(STORE_PURCHASE, form, chargedTxids, "txid",
                    "plog_inapp_idx", "txid", "receipt", "packageName");
        } else if (path.equals("/api/phoneInfoInsert.php")) {
            answer = accept(PHONE_INFO, form, "phone info saved", "phoneNo", "deviceId", "email");
        } else if (path.equals("/api/app/gcmMemberUpdate.php")) {
            answer = accept(GCM_MEMBER, form, "gcm member updated", "apikey", "pkgname", "uid", "gcmid", "ver");
        } else if (path.equals("/verchk_new.php")) {
            Map<String, String> av = parseForm(StringCodec.decode(form.getOrDefault("av", "")), false);
            answer = "2".equals(av.get("type"))
                    ? accept(CPI, av, "join cpi saved", "type", "ref", "package_name", "joinid")
                    : accept(CPI, av, "install cpi saved", "type", "ref", "package_name");
        } else if (path.equals("/api/native_app/v1/") && mode.equals(MARKET_REFERRER)) {
            answer = accept(MARKET_REFERRER, form, "market referrer saved", "market_referrer", "package_name");
        } else {
            status = 404;
            answer = json(false, "no such endpoint");
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Keeps the form when every required field is there; a charge key seen before is refused. */
    private synchronized String charge(String endpoint, Map<String, String> form, Set<String> charged,
                                       String chargeKey, String... required) {
        String missing = missing(form, required);
        if (missing != null) return json(false, missing + " is missing");
        if (!charged.add(form.get(chargeKey))) return json(false, chargeKey + " already charged");
        return accept(endpoint, form, "charged", required);
    }

    private synchronized String accept(String endpoint, Map<String, String> form, String msg, String... required) {
        String missing = missing(form, required);
        if (missing != null) return json(false, missing + " is missing");
        List<Map<String, String>> list = records.get(endpoint);
        if (list == null) records.put(endpoint, list = new ArrayList<>());
        list.add(form);
        return json(true, msg);
    }

    private static String missing(Map<String, String> form, String... required) {
        for (String key : required) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) return key;
        }
        return null;
    }

    private static String json(boolean result, String msg) {
        return "{\"result\":" + result + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /** The av query carries its values as they are; other forms are URL-decoded. */
    private static Map<String, String> parseForm(String body, boolean urlDecoded) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!urlDecoded) {
                form.put(key, value);
                continue;
            }
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                form.put(key, value);
            }
        }
        return form;
    }
}
