// Backend stand-in: the app's server on 127.0.0.1 (transport, envelope, paging, uploads, served files; start/stop/reset for tests).
package com.elnemex.fxl.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

import static com.elnemex.fxl.server.State.map;

public class StubServer {
    /** Port of the standalone start (-Dfxl.server.port); the manifest's rpc_host_prod points at 18080. */
    public static final int PORT = Integer.getInteger("fxl.server.port", 18080);
    static final int PAGE_SIZE = 6;
    static final String API = "/m/api", COOKIE = "fxl_cid";
    static final ObjectMapper JSON = new ObjectMapper();
    static final Map<String, Api> ROUTES = new HashMap<>();
    static String host = "http://127.0.0.1:" + PORT;
    static State state;
    private static Http running;

    static {
        IndexApi.register(ROUTES);
        EventApi.register(ROUTES);
        OrderApi.register(ROUTES);
        UserApi.register(ROUTES);
    }

    interface Api {
        Map<String, Object> call(Req r) throws Exception;
    }

    /** A business error: statusCode 100 (log in again) or 101-199 with a message for the user. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static synchronized void start(int port) throws Exception {
        if (running != null && running.getListeningPort() != port) stop();
        host = "http://127.0.0.1:" + port;
        reset();
        if (running == null) {
            running = new Http(port);
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
    }

    public static synchronized void stop() {
        if (running != null) running.stop();
        running = null;
    }

    /** Back to the seed: drops users, tickets, codes, orders, likes, uploads... */
    public static synchronized void reset() throws Exception {
        state = new State(host);
    }

    /** The last SMS code the server would have texted to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        String[] c = state.codes.get(phone);
        return c == null ? null : c[0];
    }

    /** What the server keeps under this key for the user with this phone (e.g. "deviceTokens"), or null. */
    public static synchronized String userField(String phone, String key) {
        Map<String, Object> u = UserApi.byKey("phone", phone);
        return u == null ? null : State.s(u, key);
    }

    /** The merchant checks the e-ticket in at the venue: a paid order (20) becomes "to review" (60). */
    public static synchronized boolean verifyOrder(String orderId) {
        Map<String, Object> o = state.orders.get(orderId);
        if (o == null || State.i(o, "status") != 20) return false;
        o.put("status", 60);
        state.push(State.s(o, "userId"), "活动已核销", "快来评价一下这次活动吧", "order_comm", orderId);
        return true;
    }

    public static void main(String[] args) throws Exception {
        start(PORT);
        System.out.println("Backend stand-in listening on " + host + API);
        Thread.currentThread().join();
    }

    static Map<String, Object> page(Req r, Map<String, Object> data, String key, List<?> all) {
        int off = Math.max(0, r.i("offset", 0)), size = r.i("pageSize", 0) > 0 ? r.i("pageSize", 0) : PAGE_SIZE;
        List<?> part = new ArrayList<>(all.subList(Math.min(off, all.size()), Math.min(off + size, all.size())));
        int next = off + part.size();
        data.put(key, part);
        data.put("page", map("offset", off, "pageSize", size, "totalCount", all.size(), "nextOffset", next, "lastPage", next >= all.size()));
        return data;
    }

    static String store(byte[] bytes) {
        String name = state.id("f") + (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        state.files.put(name, bytes);
        return host + "/m/files/" + name;
    }

    /** One request: its form fields (last value wins), uploaded files and the caller's identity. */
    static class Req {
        final String path, cookie;
        final Map<String, String> p;
        final Map<String, byte[]> uploads;
        String msg = "";

        Req(String path, Map<String, String> p, Map<String, byte[]> uploads, String cookie) {
            this.path = path;
            this.p = p;
            this.uploads = uploads;
            this.cookie = cookie;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        String need(String k, String msg) {
            if (!has(k)) throw new Fail(101, msg);
            return s(k);
        }

        int i(String k, int def) {
            try {
                return has(k) ? (int) Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                throw new Fail(101, "参数有误：" + k);
            }
        }

        double d(String k, double def) {
            try {
                return has(k) ? Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                throw new Fail(101, "参数有误：" + k);
            }
        }

        @SuppressWarnings("unchecked")
        List<String> jsonList(String k) {
            if (!has(k)) return new ArrayList<>();
            try {
                return JSON.readValue(s(k), List.class);
            } catch (Exception e) {
                throw new Fail(101, "参数有误：" + k);
            }
        }

        Map<String, Object> ticketUser() {
            Map<String, Object> t = state.tickets.get(s("ticket"));
            if (t != null && State.d(t, "expires") < System.currentTimeMillis()) {
                state.tickets.remove(s("ticket"));
                t = null;
            }
            return t == null ? null : state.users.get(State.s(t, "userId"));
        }

        Map<String, Object> user() {
            Map<String, Object> u = ticketUser();
            if (u == null) throw new Fail(100, "请先登录");
            return u;
        }

        /** The caller when known: a valid ticket, else the user this cookie logged in as. */
        Map<String, Object> userOpt() {
            Map<String, Object> u = ticketUser();
            return u != null ? u : state.users.get(state.cookieUser.get(cookie));
        }

        String caller() {
            Map<String, Object> u = userOpt();
            return u != null ? State.s(u, "userId") : has("deviceId") ? "d:" + s("deviceId") : "c:" + cookie;
        }

        double[] loc() {
            Map<String, Object> u = userOpt();
            double[] l = u == null ? null : state.locations.get(State.s(u, "userId"));
            if (l == null) l = state.locations.get("c:" + cookie);
            return l != null || !has("deviceId") ? l : state.locations.get("d:" + s("deviceId"));
        }
    }

    static class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession s) {
            String uri = s.getUri();
            if (s.getMethod() == Method.GET) return get(uri);
            if (s.getMethod() != Method.POST || !uri.startsWith(API + "/")) return plain(Response.Status.NOT_FOUND, "not found");
            String cookie = s.getCookies().read(COOKIE);
            boolean fresh = cookie == null || cookie.isEmpty();
            if (fresh) cookie = UUID.randomUUID().toString();
            String path = uri.substring(API.length());
            Map<String, Object> env;
            try {
                Map<String, String> files = new HashMap<>();
                s.parseBody(files);
                Map<String, String> p = new HashMap<>();
                for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
                    p.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
                }
                Map<String, byte[]> uploads = new HashMap<>();
                for (Map.Entry<String, String> f : files.entrySet()) {
                    if (f.getKey().equals("postData")) continue;
                    byte[] b = Files.readAllBytes(Paths.get(f.getValue()));
                    // nanohttpd saves every part with a Content-Type as a file; a part without a filename is a text field
                    if (p.get(f.getKey()) == null) p.put(f.getKey(), new String(b, StandardCharsets.UTF_8));
                    else uploads.put(f.getKey(), b);
                }
                Req r = new Req(path, p, uploads, cookie);
                Api api = ROUTES.get(path);
                if (api == null) throw new Fail(404, "接口不存在");
                Map<String, Object> data;
                synchronized (StubServer.class) {
                    data = api.call(r);
                }
                env = map("success", true, "statusCode", 200, "msg", r.msg, "data", data == null ? new LinkedHashMap<>() : data);
            } catch (Fail f) {
                System.out.println("[server] " + path + " -> " + f.code + " " + f.getMessage());
                env = map("success", false, "statusCode", f.code, "msg", f.getMessage(), "data", new LinkedHashMap<>());
            } catch (Exception e) {
                System.out.println("[server] " + path + " failed: " + e);
                e.printStackTrace(System.out);
                env = map("success", false, "statusCode", 500, "msg", "服务器错误", "data", new LinkedHashMap<>());
            }
            byte[] body;
            try {
                body = JSON.writeValueAsBytes(env);
            } catch (Exception e) {
                body = "{\"success\":false,\"statusCode\":500,\"msg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            }
            Response res = newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", new ByteArrayInputStream(body), body.length);
            if (fresh) {
                // Max-Age, not an RFC 1123 Expires: the app's HttpClient rejects that date form and drops the cookie
                res.addHeader("Set-Cookie", COOKIE + "=" + cookie + "; Path=/; Max-Age=31536000");
            }
            return res;
        }

        private Response get(String uri) {
            byte[] bytes = null;
            String type = "image/png";
            try {
                if (uri.matches("/m/img/[a-z0-9]+\\.png")) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/server/img/" + uri.substring(7))) {
                        if (in != null) bytes = in.readAllBytes();
                    }
                } else if (uri.startsWith("/m/files/")) {
                    synchronized (StubServer.class) {
                        bytes = state.files.get(uri.substring(9));
                    }
                    if (uri.endsWith(".jpg")) type = "image/jpeg";
                } else if (uri.startsWith("/m/page/")) {
                    String[] part = uri.substring(8).split("/");
                    String html;
                    synchronized (StubServer.class) {
                        html = part.length == 2 ? IndexApi.page(part[0], part[1]) : null;
                    }
                    if (html != null) bytes = html.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                }
            } catch (Exception e) {
                System.out.println("[server] GET " + uri + " failed: " + e);
            }
            if (bytes == null) return plain(Response.Status.NOT_FOUND, "not found");
            return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(bytes), bytes.length);
        }

        private Response plain(Response.Status status, String text) {
            return newFixedLengthResponse(status, "text/plain", text);
        }
    }
}
