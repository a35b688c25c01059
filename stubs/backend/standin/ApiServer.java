/*
 * Stand-in for the app's API server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine's loopback that serves every endpoint the app calls
 * under /api/, with its own logic over an in-memory store seeded from stubs/backend/data.
 * Sign-in by OTP stands in for an SMS gateway: login makes an OTP and prints it on the output.
 *
 * Start: java -cp <classes> standin.ApiServer [port] [data directory]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final int PAGE_SIZE = 10;

    /** Answers one request: a value written as JSON, or an ApiError. */
    interface Handler {
        Object handle(Request request);
    }

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private volatile Store store;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        SignIn.register(this);
        FarmerApi.register(this);
        AgentApi.register(this);
        CommissionApi.register(this);
        AdminApi.register(this);
        TradeApi.register(this);
        ReportApi.register(this);
    }

    public static ApiServer start(int port, Path dataDir) throws IOException {
        ApiServer apiServer = new ApiServer(port, dataDir);
        apiServer.server.start();
        return apiServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data");
        ApiServer apiServer = start(port, dataDir);
        System.out.println("API stand-in serving " + apiServer.baseUrl());
    }

    /** The base URL the app's EndPoints take from the system property humblecows.base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The OTP last sent to this mobile number, or null. */
    public String otp(String mobile) {
        return otps.get(mobile);
    }

    /** Seeds the store again from the data files, dropping every change. */
    public void reload() throws IOException {
        store = new Store(dataDir);
        otps.clear();
    }

    public void stop() {
        server.stop(0);
    }

    Store store() {
        return store;
    }

    void sendOtp(String role, String mobile) {
        String otp = String.format("%04d", (int) (Math.random() * 10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + role + " " + mobile + ": " + otp);
    }

    boolean checkOtp(String mobile, String otp) {
        return otp != null && otp.equals(otps.get(mobile)) && otps.remove(mobile, otp);
    }

    /** Serves a path under /api/; a path that ends with "/" takes whatever follows it too. */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        Object body;
        try {
            Request request = new Request(this, exchange, path);
            Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> route : routes.entrySet()) {
                    if (route.getKey().endsWith("/") && path.startsWith(route.getKey())) {
                        handler = route.getValue();
                        request.tail = path.substring(route.getKey().length());
                    }
                }
            }
            if (handler == null) {
                throw new ApiError(404, "path", "No such endpoint: " + path);
            }
            body = handler.handle(request);
        } catch (ApiError error) {
            status = error.status;
            body = Json.obj("error_keys", Json.arr(error.key), "errors", Json.obj(error.key, Json.arr(error.getMessage())));
        } catch (RuntimeException error) {
            status = 500;
            body = Json.obj("message", String.valueOf(error));
        }
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A failed request: answered as {"error_keys":[key],"errors":{key:[message]}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String key;

        ApiError(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    /** One request: its form and query parameters and its AUTHORIZATION header. */
    static final class Request {
        final ApiServer server;
        final String path;
        final String authorization;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String host;
        String tail = "";

        Request(ApiServer server, HttpExchange exchange, String path) throws IOException {
            this.server = server;
            this.path = path;
            this.authorization = exchange.getRequestHeaders().getFirst("AUTHORIZATION");
            this.host = exchange.getRequestHeaders().getFirst("Host");
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        Store store() {
            return server.store();
        }

        /** The parameter's value, or null when it was not sent or is empty. */
        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.get(0).trim().isEmpty() ? null : values.get(0).trim();
        }

        String require(String name) {
            String value = param(name);
            if (value == null) {
                throw new ApiError(422, name, "The " + name.replace('_', ' ') + " field is required.");
            }
            return value;
        }

        /** The start of the day (d-M-yyyy) sent under that name, which is required. */
        long day(String name) {
            try {
                return Store.day(require(name));
            } catch (DateTimeParseException e) {
                throw new ApiError(422, name, "The " + name.replace('_', ' ') + " is not a valid date.");
            }
        }

        /** The row of the table whose column holds the value, or a 422 under the key. */
        Map<String, String> found(String table, String column, String value, String key) {
            Map<String, String> row = store().find(table, column, value);
            if (row == null) {
                throw new ApiError(422, key, "The selected " + key.replace('_', ' ') + " is invalid.");
            }
            return row;
        }

        /** The signed-in user of the role ("farmer", "agent" or "admin") whose key came. */
        Map<String, String> user(String role) {
            Map<String, String> user = authorization == null ? null : store().find(role + "s", "api_key", authorization);
            if (user == null) {
                throw new ApiError(401, "authorization", "Unauthenticated.");
            }
            return user;
        }

        /**
         * One page of the items, as {"data","next_page_url"}. The next
         * page's URL carries this request's parameters, so that it filters as this one did.
         */
        Map<String, Object> page(List<?> items) {
            String pageParam = param("page");
            int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
            int from = Math.min((page - 1) * PAGE_SIZE, items.size());
            int to = Math.min(from + PAGE_SIZE, items.size());
            String next = null;
            if (to < items.size()) {
                StringBuilder url = new StringBuilder("http://" + host + "/api/" + path + "?");
                for (Map.Entry<String, List<String>> param : params.entrySet()) {
                    if (!param.getKey().equals("page")) {
                        for (String value : param.getValue()) {
                            url.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&');
                        }
                    }
                }
                next = url.append("page=").append(page + 1).toString();
            }
            return Json.obj("data", new ArrayList<>(items.subList(from, to)), "next_page_url", next);
        }
    }
}
