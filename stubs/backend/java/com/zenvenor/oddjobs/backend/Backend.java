/*
 * Stand-in for the OddJobs backend server (test scope): a small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's Constant.Url endpoints as {ret, msg, data}.
 * This file is its core: start, routing, JSON answers, reset, and the review hook for tests.
 */
package com.zenvenor.oddjobs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMStandIn;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** One endpoint: its answer is written as JSON (or as is, when it is a {@link Raw}). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A group of endpoints with its own data. */
    public interface Area {
        void register(Backend b);

        void reset();
    }

    /** A non-JSON answer (HTML pages, uploaded files). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Backend instance;

    public final Db db = new Db();
    /** Server root as the app names it, e.g. http://127.0.0.1:8765 */
    public final String base;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Area> areas = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private ProfileApi profileApi;
    /** Paths whose requests are dropped unanswered, as by a failing network (tests); reset clears it. */
    public final Set<String> unreachable = ConcurrentHashMap.newKeySet();

    private Backend(String base) {
        this.base = base;
    }

    /** Starts the server once on the host/port of the "oddjobs.server" setting. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        String base = System.getProperty("oddjobs.server", "http://127.0.0.1:8765");
        URI uri = URI.create(base);
        Backend b = new Backend(base);
        b.profileApi = new ProfileApi();
        b.areas.add(new AccountApi());
        b.areas.add(b.profileApi);
        b.areas.add(new HomeApi());
        b.areas.add(new MoneyApi());
        b.areas.add(new PostsApi());
        for (Area a : b.areas) a.register(b);
        b.seed();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            server.createContext("/", b::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "oddjobs-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start on " + base, e);
        }
        instance = b;
        return b;
    }

    /** Sets the endpoint's handler; returns the one it replaces (a test may answer otherwise for a while). */
    public Handler route(String path, Handler h) {
        return routes.put(path, h);
    }

    public static Map<String, Object> ok(Object data) {
        return ok(data, "success");
    }

    public static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 1);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put("msg", msg);
        return m;
    }

    /** Clears every area's data and the IM stand-in, then seeds the fixed data again. */
    public synchronized void reset() {
        db.clear();
        unreachable.clear();
        TIMStandIn.reset();
        seed();
    }

    /**
     * The backend's review of a company certification (tests): sets the application and the
     * user's state (2 approved, 3 rejected) and tells the user through a system message.
     * Returns false when the user has no application under review.
     */
    public synchronized boolean review(String userId, boolean approve) {
        return profileApi.review(userId, approve);
    }

    /** Calls another endpoint of this server in-process (e.g. to read a list another area keeps). */
    synchronized Object call(String path) throws Exception {
        Handler h = routes.get(path);
        return h == null ? null : h.handle(new Req(path, "", null, null));
    }

    Gson gson() {
        return gson;
    }

    private void seed() {
        db.seed();
        // 系统消息的发送账号
        TIMStandIn.createAccount(Db.SYSTEM_SENDER, "系统消息", "");
        for (Area a : areas) a.reset();
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) {
        try {
            Object answer;
            int status = 200;
            String path = ex.getRequestURI().getPath();
            if (unreachable.contains(path)) return; // closed unanswered below
            Handler h = find(path);
            if (h == null) {
                status = 404;
                answer = fail("no such endpoint: " + path);
            } else {
                try {
                    Req req = new Req(path, ex.getRequestURI().getRawQuery(),
                            ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
                    synchronized (this) {
                        answer = h.handle(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    answer = fail("server error: " + e);
                }
            }
            byte[] body;
            String type;
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                status = raw.status;
                type = raw.contentType;
                body = raw.body;
            } else {
                type = "application/json; charset=UTF-8";
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
