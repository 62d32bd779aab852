package com.tornevel.stub.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 描述：一次接口调用：表单参数、上传文件、token 对应的用户，以及可追加顶层键（如 ext）的应答外层
 */
public class Request {

    /** 上传的文件 */
    public static class Upload {
        public final String name;
        public final String fileName;
        public final byte[] data;

        public Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public final String endpoint;
    public final Map<String, String> params;
    public final List<Upload> files;
    /** 本服务的地址，如 http://127.0.0.1:8888/ */
    public final String baseUrl;
    /** 应答外层，处理器可加 ext 等顶层键 */
    public final JsonObject envelope = new JsonObject();
    /** token 有效时的当前用户，否则为 null */
    public JsonObject user;

    Request(String endpoint, Map<String, String> params, List<Upload> files, String baseUrl) {
        this.endpoint = endpoint;
        this.params = params;
        this.files = files;
        this.baseUrl = baseUrl;
    }

    /** 参数值，未传时为 "" */
    public String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
