package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 描述：替身服务的内存数据：用户、登录 token、注册凭证、短信验证码、上传文件，
 * 以及各业务的记录（records(种类)，每条带 id、owner（所属单位 hashcode）、createtime）。
 * 调用方需持有 synchronized (store)（StubServer 处理每个请求时已持有）。
 */
public class Store {

    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    /** userId -> 密码（不随用户信息返回） */
    public final Map<String, String> passwords = new HashMap<>();
    /** 登录 token -> 用户 */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** 注册凭证 -> 所选地区编码 */
    public final Map<String, String> regTokens = new HashMap<>();
    /** 手机号|类型 -> 验证码 */
    public final Map<String, String> captchas = new HashMap<>();
    /** 已通过校验的 手机号|类型 */
    public final Set<String> checkedCaptchas = new HashSet<>();
    private final Map<String, String> lastCaptcha = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, File> uploads = new HashMap<>();
    private final Random random = new Random();
    private File uploadDir;
    private long nextId = 10001;

    Store(JsonObject seed) {
        this.seed = seed;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public JsonArray seedArray(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    /** 按用户名或手机号找用户 */
    public JsonObject findUser(String nameOrPhone) {
        for (JsonObject u : users) {
            if (nameOrPhone.equals(str(u, "userName")) || nameOrPhone.equals(str(u, "userMobile"))) {
                return u;
            }
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    /** 登记一个短信验证码（替身不能发短信，打印在控制台） */
    public String newCaptcha(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone + "|" + type, code);
        lastCaptcha.put(phone, code);
        System.out.println("[StubServer] 短信验证码 " + phone + "（类型" + type + "）: " + code);
        return code;
    }

    public String lastCaptcha(String phone) {
        return lastCaptcha.get(phone);
    }

    /** 某种业务记录的全部数据 */
    public List<JsonObject> records(String kind) {
        List<JsonObject> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        return list;
    }

    /** 新增一条记录：补上 id、owner（用户所属单位 hashcode）、createtime */
    public JsonObject add(String kind, JsonObject record, JsonObject user) {
        record.addProperty("id", newId());
        record.addProperty("owner", user == null ? "" : str(user, "hashcode"));
        record.addProperty("createtime", now());
        records(kind).add(record);
        return record;
    }

    /** 该用户单位的记录 */
    public List<JsonObject> mine(String kind, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records(kind)) {
            if (str(r, "owner").equals(str(user, "hashcode"))) {
                list.add(r);
            }
        }
        return list;
    }

    /** 分页：{data:[...], totalResult}，pageNo 从 1 开始 */
    public static JsonObject page(List<JsonObject> list, String pageNo, String pageSize) {
        int no = parseInt(pageNo, 1);
        int size = parseInt(pageSize, 20);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (no - 1) * size); i < list.size() && i < no * size; i++) {
            data.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("totalResult", list.size());
        return o;
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 保存上传文件，返回 {fileId, filePath, fileName}，filePath 可经 GET 取回 */
    public JsonObject saveUpload(Request.Upload upload) throws IOException {
        if (uploadDir == null) {
            uploadDir = Files.createTempDirectory("stub-upload").toFile();
        }
        String id = newId();
        String name = upload.fileName == null ? "" : upload.fileName;
        int dot = name.lastIndexOf('.');
        String stored = id + (dot >= 0 ? name.substring(dot).toLowerCase() : "");
        File file = new File(uploadDir, stored);
        Files.write(file.toPath(), upload.data);
        uploads.put(stored, file);
        JsonObject o = new JsonObject();
        o.addProperty("fileId", id);
        o.addProperty("filePath", "upload/" + stored);
        o.addProperty("fileName", name);
        return o;
    }

    File uploadedFile(String stored) {
        synchronized (this) {
            return uploads.get(stored);
        }
    }

    void deleteUploads() {
        synchronized (this) {
            for (File f : uploads.values()) {
                f.delete();
            }
            if (uploadDir != null) {
                uploadDir.delete();
            }
        }
    }
}
