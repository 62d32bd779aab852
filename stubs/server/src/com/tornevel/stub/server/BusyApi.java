package com.tornevel.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：商机：求购（caigou）、供应（gongying）、合作（hezuo）信息的发布、修改、删除、详情、列表与搜索。
 * 列表按 id 从新到旧，id 参数为上一页最后一条的 id（刷新传 0）。
 */
public class BusyApi {

    private static final String[] CAIGOU_FIELDS = {"ptypeId", "ptypeName", "procode", "proname", "guige", "shuliang",
            "danwei", "chandi", "detail", "imgfiles", "longitude", "latitude"};
    private static final String[] GONGYING_FIELDS = {"ptypeId", "ptypeName", "procode", "proname", "guige", "shuliang",
            "danjia", "addressCode", "address", "detail", "imgfiles", "longitude", "latitude"};
    private static final String[] HEZUO_FIELDS = {"ptypeId", "ptypeName", "htype", "stepcode", "stepcodename",
            "decription", "longitude", "latitude"};

    static void register(StubServer s) {
        Store store = s.getStore();
        kind(s, store, "caigou", "QiuGou", "CaiGou", "Caigou", CAIGOU_FIELDS);
        kind(s, store, "gongying", "ProductSupply", "GongYing", "Gongying", GONGYING_FIELDS);
        kind(s, store, "hezuo", "Hezuo", "Hezuo", "Hezuo", HEZUO_FIELDS);

        s.route("findbusiness/searchBusiness.htm", false, req -> {
            String kind = "1".equals(req.get("type")) ? "caigou" : "2".equals(req.get("type")) ? "gongying"
                    : "3".equals(req.get("type")) ? "hezuo" : null;
            if (kind == null) {
                throw new StubServer.Refused("暂不支持该类型的搜索");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : newestFirst(store.records(kind))) {
                String text = str(r, "proname") + str(r, "ptypeName") + str(r, "guige") + str(r, "detail") + str(r, "decription");
                if (text.contains(req.get("keyword"))) {
                    list.add(r);
                }
            }
            return list;
        });
    }

    /** 一种信息的全部接口：publishX / updateX / getYDetail / delZ / getYList / getMyYList（合作另有 htype 筛选） */
    private static void kind(StubServer s, Store store, String kind, String publish, String list, String del, String[] fields) {
        s.route("publish" + publish + ".htm", true, req -> {
            JsonObject r = new JsonObject();
            fill(kind, r, req, fields);
            return store.add(kind, r, req.user).get("id").getAsString();
        });
        s.route("update" + publish + ".htm", true, req -> {
            JsonObject r = own(store, kind, req);
            fill(kind, r, req, fields);
            return null;
        });
        s.route("get" + list + "Detail.htm", false, req -> find(store, kind, req.get("id")));
        s.route("del" + del + ".htm", true, req -> {
            store.records(kind).remove(own(store, kind, req));
            return null;
        });
        s.route("get" + list + "List.htm", false, req -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : store.records(kind)) {
                if (str(r, "proname").contains(req.get("proname")) && matchesHtype(r, req)) {
                    found.add(r);
                }
            }
            return page(found, req);
        });
        s.route("getMy" + list + "List.htm", true, req -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : store.mine(kind, req.user)) {
                if (matchesHtype(r, req)) {
                    found.add(r);
                }
            }
            return page(found, req);
        });
    }

    private static boolean matchesHtype(JsonObject r, Request req) {
        String htype = req.get("htype");
        return htype.isEmpty() || "0".equals(htype) || htype.equals(str(r, "htype"));
    }

    /** 校验必填项后写入各字段 */
    private static void fill(String kind, JsonObject r, Request req, String[] fields) {
        if ("hezuo".equals(kind)) {
            if (!"1".equals(req.get("htype")) && !"2".equals(req.get("htype"))) {
                throw new StubServer.Refused("请选择合作类型");
            }
            if (req.get("decription").trim().isEmpty()) {
                throw new StubServer.Refused("请输入合作描述");
            }
        } else {
            if (req.get("ptypeId").isEmpty()) {
                throw new StubServer.Refused("请选择所属类型");
            }
            if (req.get("proname").trim().isEmpty()) {
                throw new StubServer.Refused("请输入产品名称");
            }
            if ("gongying".equals(kind) && req.get("danjia").trim().isEmpty()) {
                throw new StubServer.Refused("请输入单价");
            }
            if ("gongying".equals(kind) && req.get("detail").trim().isEmpty()) {
                throw new StubServer.Refused("请输入产品描述");
            }
        }
        for (String f : fields) {
            r.addProperty(f, req.get(f));
        }
        r.addProperty("updatetime", Store.now());
    }

    private static JsonObject find(Store store, String kind, String id) {
        for (JsonObject r : store.records(kind)) {
            if (str(r, "id").equals(id)) {
                return r;
            }
        }
        throw new StubServer.Refused("信息不存在或已删除");
    }

    /** 本单位发布的信息 */
    private static JsonObject own(Store store, String kind, Request req) {
        JsonObject r = find(store, kind, req.get("id"));
        if (!str(r, "owner").equals(str(req.user, "hashcode"))) {
            throw new StubServer.Refused("只能修改或删除自己发布的信息");
        }
        return r;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        Collections.reverse(list);
        return list;
    }

    /** id 之前（更旧）的 pageSize 条，id 为 0 时从最新一条开始 */
    private static List<JsonObject> page(List<JsonObject> found, Request req) {
        long lastId = Store.parseInt(req.get("id"), 0);
        int size = Store.parseInt(req.get("pageSize"), 12);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject r : newestFirst(found)) {
            if ((lastId <= 0 || Long.parseLong(str(r, "id")) < lastId) && page.size() < size) {
                page.add(r);
            }
        }
        return page;
    }
}
