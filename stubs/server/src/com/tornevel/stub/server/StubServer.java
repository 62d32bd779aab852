package com.tornevel.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：后台替身服务。收 POST /tornevel_api_service/&lt;接口&gt; 的表单（含文件上传），
 * 在内存里保存收到的数据并据此应答；参考数据（字典、地区、商品类型、菜单权限）来自 stub-seed.json。
 * 各业务在 XxxApi.register 里用 route(接口, 是否需要token, 处理器) 登记接口。
 */
public class StubServer {

    public static final String API_PATH = "/tornevel_api_service/";

    /** 接口处理器：返回值作为 result（null 表示无 result），拒绝时抛 Refused */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** 输入被拒绝：应答 status "1" 与 errorMsg */
    public static class Refused extends RuntimeException {
        public Refused(String errorMsg) {
            super(errorMsg);
        }
    }

    private static class Route {
        final boolean needToken;
        final Handler handler;

        Route(boolean needToken, Handler handler) {
            this.needToken = needToken;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        store = new Store(loadSeed());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        UserApi.register(this);
        IndexApi.register(this);
        SharedApi.register(this);
        ProductApi.register(this);
        BusyApi.register(this);
        BaseDataApi.register(this);
        AccountApi.register(this);
        CanYinApi.register(this);
        OrderApi.register(this);
    }

    /** 启动服务（测试可在同一 JVM 中调用） */
    public static StubServer start(int port) throws IOException {
        StubServer stubServer = new StubServer(port);
        stubServer.server.start();
        return stubServer;
    }

    public void stop() {
        server.stop(0);
        store.deleteUploads();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    /** 登记接口，endpoint 为 API_PATH 之后的部分，如 "login.htm" */
    public void route(String endpoint, boolean needToken, Handler handler) {
        routes.put(endpoint, new Route(needToken, handler));
    }

    /** 最近发给该手机号的短信验证码（替身不能发短信，验证码只打印在控制台） */
    public String captchaFor(String phone) {
        synchronized (store) {
            return store.lastCaptcha(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8888;
        start(port);
        System.out.println("[StubServer] 已启动 http://127.0.0.1:" + port + API_PATH);
        Thread.currentThread().join();
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json");
        if (in == null) {
            in = new FileInputStream("stubs/server/resources/stub-seed.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API_PATH) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                answer(ex, 200, "application/json;charset=UTF-8",
                        GSON.toJson(call(ex, path.substring(API_PATH.length()))).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject call(HttpExchange ex, String endpoint) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        List<Request.Upload> files = new ArrayList<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, boundary(contentType), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        Request req = new Request(endpoint, params, files, baseUrl);

        Route route = routes.get(endpoint);
        if (route == null) {
            System.out.println("[StubServer] 未实现的接口: " + endpoint);
            return fail("暂不支持该接口: " + endpoint);
        }
        synchronized (store) {
            req.user = store.userByToken(req.get("token"));
            if (route.needToken && req.user == null) {
                JsonObject expired = new JsonObject();
                expired.addProperty("status", "2");
                expired.addProperty("errorMsg", "登录已失效，请重新登录");
                return expired;
            }
            try {
                Object result = route.handler.handle(req);
                if (!req.envelope.has("status")) {
                    req.envelope.addProperty("status", "0");
                }
                if (result != null) {
                    req.envelope.add("result", GSON.toJsonTree(result));
                }
                return req.envelope;
            } catch (Refused e) {
                return fail(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                return fail("服务器内部错误");
            }
        }
    }

    private static JsonObject fail(String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("errorMsg", errorMsg);
        return o;
    }

    /** GET：上传的文件（/upload/...），其余路径取类路径 /static 下的文件（菜单图标等） */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        int i = path.indexOf("/upload/");
        if (i >= 0) {
            File file = store.uploadedFile(path.substring(i + "/upload/".length()));
            if (file != null) {
                data = readAll(new FileInputStream(file));
            }
        } else if (!path.contains("..")) {
            InputStream in = StubServer.class.getResourceAsStream("/static" + path);
            if (in != null) {
                data = readAll(in);
            }
        }
        if (data == null) {
            answer(ex, 404, "text/plain;charset=UTF-8", "404".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(ex, 200, contentTypeOf(path), data);
        }
    }

    private static String contentTypeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    private static void answer(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       List<Request.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int dataStart = indexOf(body, headerEnd, start);
            if (next < 0 || dataStart < 0 || dataStart > next) {
                break;
            }
            String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
            String name = headerAttr(headers, "name");
            String fileName = headerAttr(headers, "filename");
            if (fileName != null) {
                files.add(new Request.Upload(name, fileName, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile("[;\\s]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
