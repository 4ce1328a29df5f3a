// Stand-in for the vendor's promo-code / purchase-report server behind ApiClient: a small HTTP server on this machine that refuses every promo code and keeps the purchase reports.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POST /promocode/check answers 404 (no such promo code) for every code; POST /purchase/report
 * keeps the report and answers 200. {@link #start()} listens on a free localhost port and points
 * {@link ApiClient} at it through the system property {@value ApiClient#BASE_URL_PROPERTY}.
 */
public final class PromoCodeServer {

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private PromoCodeServer(HttpServer server) {
        this.server = server;
    }

    public static PromoCodeServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PromoCodeServer promo = new PromoCodeServer(http);
        http.createContext("/promocode/check", exchange -> promo.answer(exchange, 404, true));
        http.createContext("/purchase/report", exchange -> promo.answer(exchange, 200, false));
        http.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return promo;
    }

    private void answer(HttpExchange exchange, int code, boolean promo) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(exchange.getRequestURI().getPath() + " " + body);
            requests.notifyAll();
        }
        String answer = "{}";
        if (promo) {
            JsonObject refused = new JsonObject();
            try {
                refused.add("responseRequestDeviceId", JsonParser.parseString(body).getAsJsonObject().get("deviceId"));
            } catch (RuntimeException e) {
                // not a JSON request: answered without the device id
            }
            refused.addProperty("responseCode", "PROMO_CODE_NOT_FOUND");
            refused.addProperty("responsePromoCodeId", -1);
            answer = refused.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Waits up to timeoutMs for a request to the path; returns it ("path body") or null. */
    public String awaitRequest(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (String request : requests) {
                    if (request.startsWith(path)) {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }
}
