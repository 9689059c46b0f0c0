package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's HTTP JSON server (the real one can't be had). A plain JDK HTTP server
 * with the shop's state in memory ({@link Store}, seeded from stubs/server/data/shop.json):
 * <ul>
 * <li>/hn-mobile-api/moapi/&lt;head&gt;/&lt;path&gt; the JSON API; the paths live in the *Api classes</li>
 * <li>/hn-mobile-api/file/download?path= stored images</li>
 * <li>/hn-mobile-api/whoapi/account/upload multipart uploads (parts file_data, file_data0..N)</li>
 * <li>/hn-web/&lt;page&gt;.html the H5 pages the app opens</li>
 * <li>/app/&lt;name&gt; downloadable files (the update APK)</li>
 * </ul>
 * Success replies carry "code":"0"; errors are HTTP 200 with another code and the message under
 * the key the app reads. Start: {@code java shopserver.ShopServer [port]} (or -Dshop.port=port); point the app at it
 * with the system property wk.http=http://127.0.0.1:port.
 */
public class ShopServer {
    public static final String API = "/hn-mobile-api/moapi/";

    public final Store store = new Store();
    private final Map<String, Api> routes = new HashMap<String, Api>();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private HttpServer http;

    public ShopServer() {
        AccountApi.register(this);
        AddressApi.register(this);
        GoodsApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        PayApi.register(this);
        AppApi.register(this);
        HomeApi.register(this);
        ListApi.register(this);
    }

    /** a JSON path, relative to /hn-mobile-api/moapi/, e.g. "account/login"; returns the one it replaces */
    public Api route(String path, Api api) {
        return routes.put(path, api);
    }

    /** an H5 page, relative to /hn-web/, e.g. "protocol.html" */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", "0");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    /** an error under the key most screens read */
    public static JSONObject fail(String errMsg) {
        return fail("errMsg", errMsg);
    }

    /** an error under the key the calling screen reads (errMsg, message, return_code ...) */
    public static JSONObject fail(String key, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", "1");
        reply.put(key, message);
        return reply;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    store.log("error on " + exchange.getRequestURI() + ": " + e);
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    /** where this server listens, e.g. http://127.0.0.1:8080 (for the addresses it hands out) */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Req req = new Req(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), Store.readAll(exchange.getRequestBody()));
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.host = host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
        synchronized (store) {
            if (path.startsWith(API)) {
                Api api = routes.get(path.substring(API.length()));
                if (api == null) {
                    send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject reply = api.handle(req, store);
                store.log(path + " " + (req.param("body") == null ? "" : req.body().toJSONString()) + " -> " + reply);
                sendJson(exchange, reply);
            } else if (path.equals("/hn-mobile-api/file/download")) {
                byte[] file = store.files.get(req.param("path", ""));
                store.log("image " + req.param("path", "") + (file == null ? " not found" : ""));
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", file);
                }
            } else if (path.equals("/hn-mobile-api/whoapi/account/upload")) {
                sendJson(exchange, upload(req));
            } else if (path.startsWith("/hn-web/") && pages.containsKey(path.substring(8))) {
                String html = pages.get(path.substring(8)).render(req, store);
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/") && store.files.containsKey(path.substring(1))) {
                send(exchange, 200, "application/vnd.android.package-archive", store.files.get(path.substring(1)));
            } else {
                send(exchange, 404, "text/plain", ("no such page " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** stores every file part; the reply's data is the stored path, or the paths joined by "," */
    private JSONObject upload(Req req) {
        if (req.files.isEmpty()) {
            return fail("没有上传文件");
        }
        StringBuilder paths = new StringBuilder();
        for (Map.Entry<String, byte[]> part : req.files.entrySet()) {
            String path = "upload/" + store.nextId() + ".png";
            store.files.put(path, part.getValue());
            paths.append(paths.length() == 0 ? "" : ",").append(path);
        }
        JSONObject reply = ok(paths.toString());
        reply.put("code", 0);
        store.log("upload " + req.files.keySet() + " -> " + paths);
        return reply;
    }

    private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("shop.port", "8080"));
        ShopServer server = new ShopServer();
        System.out.println("[shop-server] listening on http://127.0.0.1:" + server.start(port)
                + " (run the app with -Dwk.http=http://127.0.0.1:" + port + ")");
    }
}
