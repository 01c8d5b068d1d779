// 代替后端服务器的本地桩：数据取自类路径上的 /seed.json，写入的内容只保存在内存里，只监听 127.0.0.1。
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    // 手机号 -> 最近一次下发的验证码
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> PAGE_NAMES = new LinkedHashMap<>();

    static {
        PAGE_NAMES.put("record", "健康档案");
        PAGE_NAMES.put("healthData", "健康数据");
        PAGE_NAMES.put("cardiovascular", "心脑血管风险报告");
        PAGE_NAMES.put("tumour", "肿瘤风险报告");
        PAGE_NAMES.put("osteoporosis", "骨质疏松风险报告");
        PAGE_NAMES.put("copd", "慢阻肺风险报告");
    }

    private final int port;
    private final HttpServer server;
    private final JsonObject doctor;
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    private final List<JsonObject> guidances = new ArrayList<>();
    private int nextId;

    private StubServer(int port) throws IOException {
        this.port = port;
        JsonObject seed;
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        doctor = seed.getAsJsonObject("doctor");
        for (JsonElement p : seed.getAsJsonArray("patients")) {
            patients.put(p.getAsJsonObject().get("personCode").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement g : seed.getAsJsonArray("guidances")) {
            JsonObject o = g.getAsJsonObject();
            guidances.add(o);
            nextId = Math.max(nextId, o.get("id").getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** 在本机端口启动；同一端口已在运行时返回正在运行的那个。 */
    public static StubServer start(int port) throws IOException {
        synchronized (RUNNING) {
            StubServer running = RUNNING.get(port);
            if (running != null) {
                return running;
            }
            StubServer s = new StubServer(port);
            // 从守护线程里启动，HttpServer 的分发线程随之也是守护线程
            Thread starter = new Thread(s.server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            RUNNING.put(port, s);
            return s;
        }
    }

    public void stop() {
        synchronized (RUNNING) {
            server.stop(0);
            RUNNING.remove(port);
        }
    }

    /** 最近一次发给该手机号的验证码，没有时为 null。 */
    public static String codeFor(String phone) {
        return CODES.get(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("[stub-server] 已启动 http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("page/")) {
                type = "text/html; charset=utf-8";
                String html = page(path.substring(5), query.get("personCode"));
                if (html == null) {
                    status = 404;
                    html = "<html><head><meta charset=\"utf-8\"><title>未找到</title></head><body>未找到页面</body></html>";
                }
                out = html.getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject body = readBody(ex);
                JsonObject res = api(path, ex, query, body);
                if (res == null) {
                    status = 404;
                    res = error("404", "接口不存在");
                }
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject api(String path, HttpExchange ex, Map<String, String> query, JsonObject body) {
        String token = ex.getRequestHeaders().getFirst("accessToken");
        String userCode = ex.getRequestHeaders().getFirst("userCode");
        switch (path) {
            case "doctor/code": {
                String phone = str(body, "phone");
                if (phone == null || phone.isEmpty()) {
                    return error("001000031", "手机号不能为空");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(phone, code);
                // No SMS is sent here. The code is only printed and stored, and it can be read
                // back through codeFor().
                System.out.println("[stub-server] 短信验证码 " + phone + ": " + code);
                return ok(null);
            }
            case "doctor/login": {
                JsonObject account = body.has("gareaAccount") && body.get("gareaAccount").isJsonObject()
                        ? body.getAsJsonObject("gareaAccount") : new JsonObject();
                String phone = str(account, "account");
                // Only the one seeded doctor can log in. Every other phone number gets the
                // not-registered error.
                if (phone == null || !phone.equals(str(doctor, "phone"))) {
                    return error("001000032", "该手机号未注册");
                }
                String code = CODES.get(phone);
                if (code == null || !code.equals(str(account, "password"))) {
                    return error("001000033", "验证码错误");
                }
                JsonObject info = new JsonObject();
                info.add("userCode", doctor.get("userCode"));
                info.add("accessToken", doctor.get("accessToken"));
                info.add("headPic", doctor.get("headPic"));
                info.add("doctorName", doctor.get("doctorName"));
                return ok(info);
            }
            case "doctor/schedule": {
                if (!tokenOk(token)) {
                    return tokenError();
                }
                if (!body.has("scheduleState")) {
                    return error("001000041", "缺少接诊状态");
                }
                doctor.addProperty("scheduleState", body.get("scheduleState").getAsInt());
                return ok(null);
            }
            default:
                break;
        }
        if (!tokenOk(token) || !doctor.get("userCode").getAsString().equals(userCode)) {
            return tokenError();
        }
        switch (path) {
            case "doctor/detail": {
                JsonObject custDoctor = new JsonObject();
                custDoctor.add("doctorName", doctor.get("doctorName"));
                custDoctor.add("address", doctor.get("address"));
                custDoctor.add("scheduleState", doctor.get("scheduleState"));
                JsonObject ext = new JsonObject();
                ext.add("descInfo", doctor.get("descInfo"));
                ext.add("clinicalTitles", doctor.get("clinicalTitles"));
                ext.add("skilled", doctor.get("skilled"));
                JsonObject detail = new JsonObject();
                detail.add("custDoctor", custDoctor);
                detail.add("custDoctorExt", ext);
                return ok(detail);
            }
            case "person/query": {
                JsonObject p = patients.get(query.get("personCode"));
                return p == null ? personError() : ok(person(p));
            }
            case "guidance/list": {
                String personCode = str(body, "personCode");
                if (!patients.containsKey(personCode)) {
                    return personError();
                }
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject g : guidances) {
                    if (personCode.equals(str(g, "personCode"))) {
                        mine.add(g);
                    }
                }
                mine.sort((a, b) -> Long.compare(b.get("guidanceTime").getAsLong(), a.get("guidanceTime").getAsLong()));
                int length = mine.size();
                try {
                    length = Math.min(length, Integer.parseInt(str(body, "length")));
                } catch (NumberFormatException ignored) {
                    // 没有或不是数字时全部返回
                }
                JsonArray list = new JsonArray();
                for (JsonObject g : mine.subList(0, Math.max(0, length))) {
                    JsonObject item = new JsonObject();
                    item.add("id", g.get("id"));
                    item.add("guidanceTime", g.get("guidanceTime"));
                    item.add("createTime", g.has("createTime") ? g.get("createTime") : g.get("guidanceTime"));
                    item.add("contentJson", null);
                    list.add(item);
                }
                return ok(list);
            }
            case "guidance/detail": {
                JsonObject g = null;
                for (JsonObject o : guidances) {
                    if (o.get("id").getAsString().equals(query.get("id"))) {
                        g = o;
                    }
                }
                if (g == null) {
                    return error("001000051", "健康指导不存在");
                }
                JsonObject doc = new JsonObject();
                doc.add("name", doctor.get("doctorName"));
                JsonObject detail = new JsonObject();
                detail.add("person", person(patients.get(str(g, "personCode"))));
                detail.add("doctor", doc);
                detail.add("guidanceContent", g.get("guidanceContent"));
                return ok(detail);
            }
            case "guidance/publish": {
                if (!doctor.get("userCode").getAsString().equals(str(body, "doctorCode"))) {
                    return tokenError();
                }
                String personCode = str(body, "personCode");
                if (!patients.containsKey(personCode)) {
                    return personError();
                }
                if (!body.has("guidanceContent") || !body.get("guidanceContent").isJsonArray()
                        || body.getAsJsonArray("guidanceContent").size() == 0) {
                    return error("001000052", "指导内容不能为空");
                }
                long now = System.currentTimeMillis();
                JsonObject g = new JsonObject();
                g.addProperty("id", ++nextId);
                g.addProperty("personCode", personCode);
                g.addProperty("guidanceTime", body.has("guidanceTime") ? body.get("guidanceTime").getAsLong() : now);
                g.addProperty("createTime", now);
                g.add("guidanceContent", body.getAsJsonArray("guidanceContent"));
                guidances.add(g);
                JsonObject res = new JsonObject();
                res.addProperty("id", nextId);
                return ok(res);
            }
            default:
                return null;
        }
    }

    /** 档案、健康数据和四种风险报告页面；未知页面或服务对象返回 null。 */
    private String page(String key, String personCode) {
        JsonObject p = patients.get(personCode);
        String name = PAGE_NAMES.get(key);
        if (p == null || name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(p, "nickName"))).append(" - ").append(name).append("</title>");
        StringBuilder body = new StringBuilder("<h3>").append(esc(str(p, "nickName"))).append(" ").append(name).append("</h3>");
        if (key.equals("record") || key.equals("healthData")) {
            body.append("<table border=\"1\">");
            JsonObject data = p.has(key) && p.get(key).isJsonObject() ? p.getAsJsonObject(key) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                body.append("<tr><td>").append(esc(e.getKey())).append("</td><td>")
                        .append(esc(e.getValue().getAsString())).append("</td></tr>");
            }
            body.append("</table>");
        } else {
            JsonObject reports = p.has("reports") && p.get("reports").isJsonObject() ? p.getAsJsonObject("reports") : new JsonObject();
            JsonObject r = reports.has(key) ? reports.getAsJsonObject(key) : null;
            if (r == null) {
                body.append("<p>暂无报告</p>");
            } else {
                String date = str(r, "date");
                sb.append("<script>function getReportDate(){return ").append(GSON.toJson(date)).append(";}</script>");
                body.append("<p>报告日期：").append(esc(date)).append("</p><p>风险等级：").append(esc(str(r, "level")))
                        .append("</p><p>建议：").append(esc(str(r, "advice"))).append("</p>");
            }
        }
        return sb.append("</head><body>").append(body).append("</body></html>").toString();
    }

    private boolean tokenOk(String token) {
        return token != null && token.equals(str(doctor, "accessToken"));
    }

    private static JsonObject person(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("headPic", p.get("headPic"));
        o.add("nickName", p.get("nickName"));
        o.add("gender", p.get("gender"));
        o.add("age", p.get("age"));
        o.add("relationType", p.get("relationType"));
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("errorCode", null);
        o.add("errorDesc", null);
        o.add("result", result);
        return o;
    }

    private static JsonObject error(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorCode", code);
        o.addProperty("errorDesc", desc);
        o.add("result", null);
        return o;
    }

    private static JsonObject tokenError() {
        return error("001000040", "登录已失效，请重新登录");
    }

    private static JsonObject personError() {
        return error("001000050", "服务对象不存在");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (com.google.gson.JsonParseException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
