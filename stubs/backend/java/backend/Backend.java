// Stand-in for the shop backend (the HTTP server the app's NetworkInterfaces talks to): a small JDK
// HttpServer on 127.0.0.1 answering under /api/, serving uploaded and placeholder files under /files/
// and the payment pages under /pay/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();

    /**
     * When true the payment pages lead to the success return URL and grant what was bought; false
     * (the default, or system property yoursale.backend.paid) leads to the error return URL.
     */
    private static volatile boolean paid = Boolean.getBoolean("yoursale.backend.paid");

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** While held, answers under /api/ wait, as on a slow network, until released. */
    private static final Object hold = new Object();
    private static boolean held;

    public static void holdAnswers(boolean value) {
        synchronized (hold) {
            held = value;
            hold.notifyAll();
        }
    }

    /** Answers for this page of a list under /api/ are 500 server errors (still counted by hits); 0 for none. */
    private static volatile int failingPage;

    public static void failPage(int page) {
        failingPage = page;
    }

    interface Handler {
        Object handle(Req r);
    }

    /** An answer other than 200: {"errors":[{"key":..,"value":..}]}. */
    static class ApiError extends RuntimeException {
        final int status;
        final String key;

        ApiError(int status, String key, String value) {
            super(value);
            this.status = status;
            this.key = key;
        }
    }

    static class Route {
        final String method;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segs = pattern.split("/");
            this.handler = handler;
        }
    }

    /** One uploaded or stored file. */
    static class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** The parsed request. */
    static class Req {
        String method;
        Map<String, String> path = new LinkedHashMap<>();
        Map<String, List<String>> query = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        String token, lang = "en";
        int countryId = 1;
        Map<String, Object> user;

        int id() {
            return Integer.parseInt(path.get("id"));
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(q("page")));
            } catch (RuntimeException e) {
                return 1;
            }
        }

        /** A body field as text, or null. */
        String s(String name) {
            Object v = body.get(name);
            if (v == null) return null;
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return String.valueOf(v);
        }

        /** Indexed fields sent as name[0], name[1], ... or as a JSON list under name. */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            Object v = body.get(name);
            if (v instanceof List) {
                for (Object o : (List<?>) v) out.add(Store.str(o));
            }
            for (int i = 0; body.containsKey(name + "[" + i + "]"); i++) out.add(s(name + "[" + i + "]"));
            return out;
        }

        Map<String, Object> member() {
            if (user == null) throw new ApiError(401, "auth", "Unauthenticated");
            return user;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    final Store db;
    private final List<Route> routes = new ArrayList<>();
    /** Requests per path and page ("adv/company/3 page 2"), for tests of the app's paging. */
    private final Map<String, Integer> pageHits = new java.util.concurrent.ConcurrentHashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        db = Store.load(System.getProperty("yoursale.backend.data", "stubs/backend/data.json"),
                "http://127.0.0.1:" + server.getAddress().getPort());
        Catalog.register(this);
        Account.register(this);
        server.createContext("/", this::serve);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public String url() {
        return base() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The activation code waiting for the account with this phone (as printed), or null. */
    public String activationCode(String phone) {
        synchronized (db) {
            for (Map<String, Object> u : db.t("users")) {
                if (phone.equals(u.get("phone")) && u.get("active_code") != null) return String.valueOf(u.get("active_code"));
            }
        }
        return null;
    }

    /** How many times this path (as "adv/company/3", without /api/) was asked for this page. */
    public int hits(String path, int page) {
        return pageHits.getOrDefault(path + " page " + page, 0);
    }

    /** The file names that the uploads were sent under, oldest first. */
    public List<String> uploadedFileNames() {
        List<String> out = new ArrayList<>();
        synchronized (db) {
            for (Part f : db.files.values()) if (f.filename != null) out.add(f.filename);
        }
        return out;
    }

    /** The id of the country at this position of the countries list (GET countries). */
    public int countryIdAt(int index) {
        synchronized (db) {
            return (int) Store.num(db.t("countries").get(index).get("id"));
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + b.url());
    }

    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/api/")) {
                api(ex, raw.substring(5));
            } else if (raw.startsWith("/files/")) {
                Part f;
                synchronized (db) {
                    f = db.file(dec(raw.substring(7)));
                }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.contentType, f.data);
            } else if (raw.startsWith("/pay/")) {
                String target;
                synchronized (db) {
                    target = Account.payPage(db, raw.substring(5), paid);
                }
                if (target == null) {
                    send(ex, 404, "text/plain", "no such payment".getBytes(StandardCharsets.UTF_8));
                } else {
                    ex.getResponseHeaders().set("Location", target);
                    send(ex, 302, "text/html; charset=utf-8", ("<html><body><a href=\"" + target
                            + "\">continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"errors\":[{\"key\":\"server\",\"value\":\"Server error\"}]}"
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rawPath) throws IOException {
        synchronized (hold) {
            while (held) {
                try {
                    hold.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        String[] segs = rawPath.split("/", -1);
        Route found = null;
        boolean pathKnown = false;
        Req r = new Req();
        r.method = ex.getRequestMethod();
        for (Route route : routes) {
            Map<String, String> params = match(route.segs, segs);
            if (params == null) continue;
            pathKnown = true;
            if (route.method.equals(r.method)) {
                found = route;
                r.path = params;
                break;
            }
        }
        int status = 200;
        Object out;
        try {
            if (found == null) throw new ApiError(pathKnown ? 405 : 404, "path", pathKnown ? "Method not allowed" : "Not found");
            readRequest(ex, r);
            pageHits.merge(rawPath + " page " + r.page(), 1, Integer::sum);
            if (r.page() == failingPage) throw new ApiError(500, "server", "Server error");
            synchronized (db) {
                r.user = db.userByToken(r.token);
                out = Store.localized(found.handler.handle(r), r.lang);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errors(e.key, e.getMessage());
        } catch (NumberFormatException | JsonSyntaxException e) {
            status = 422;
            out = errors("request", "Bad request: " + e.getMessage());
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> errors(String key, String value) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("key", key);
        e.put("value", value);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errors", Collections.singletonList(e));
        return m;
    }

    /** Path parameters by name, or null when the pattern does not fit; {id} takes digits only. */
    private static Map<String, String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i], s = dec(segs[i]);
            if (p.startsWith("{")) {
                String name = p.substring(1, p.length() - 1);
                if (s.isEmpty() || (name.equals("id") && !s.matches("-?\\d{1,9}"))) return null;
                params.put(name, s);
            } else if (!p.equals(s)) {
                return null;
            }
        }
        return params;
    }

    private static void readRequest(HttpExchange ex, Req r) throws IOException {
        r.token = ex.getRequestHeaders().getFirst("Api-Token");
        String lang = ex.getRequestHeaders().getFirst("lang");
        if ("ar".equalsIgnoreCase(lang)) r.lang = "ar";
        try {
            r.countryId = Integer.parseInt(ex.getRequestHeaders().getFirst("Country-Id"));
        } catch (RuntimeException ignored) {
            // no or bad header: country 1
        }
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = dec(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : dec(pair.substring(eq + 1));
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        if (type.toLowerCase().startsWith("multipart/")) {
            for (Part p : Multipart.parse(body, type)) {
                if (p.filename != null) r.files.put(p.name, p);
                else r.body.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) r.body.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        } else if (body.length > 0) {
            Object json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            if (json instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) r.body.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
