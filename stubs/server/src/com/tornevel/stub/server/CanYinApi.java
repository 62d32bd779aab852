package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：餐饮：餐厨废弃物回收（huishou）、餐饮订单（canyinOrder）、晨检（chenjian）、出库（chuku）、
 * 聚餐（jucan，菜品在 dishes）、留样（liuyang）。菜品是类型 "10." 的商品，由 ProductApi 提供。
 * 列表只含本单位记录，从新到旧。
 */
public class CanYinApi {

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getHuishouList.htm", true, req -> Store.page(search(store, "huishou", req, "hsCompname"), req.get("pageNo"), req.get("pageSize")));
        s.route("getHuishouDetail.htm", true, req -> mineById(store, "huishou", req));
        s.route("addHuishou.htm", true, req -> {
            JsonObject r = new JsonObject();
            fillHuishou(r, req);
            store.add("huishou", r, req.user);
            return null;
        });
        s.route("updateHuishou.htm", true, req -> {
            fillHuishou(mineById(store, "huishou", req), req);
            return null;
        });
        // 用过的回收单位，每个单位取最近一次的记录
        s.route("getHsCompnameInfo.htm", true, req -> {
            Map<String, JsonObject> latest = new LinkedHashMap<>();
            for (JsonObject r : newestFirst(store.mine("huishou", req.user))) {
                if (!latest.containsKey(str(r, "hsCompname"))) {
                    latest.put(str(r, "hsCompname"), r);
                }
            }
            return new ArrayList<>(latest.values());
        });

        // 餐饮订单：列表直接返回数组
        s.route("searchCanyinOrder.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : search(store, "canyinOrder", req, "billNumber", "remark")) {
                if (str(r, "type").equals(req.get("type")) && str(r, "ordertype").equals(req.get("ordertype"))) {
                    list.add(r);
                }
            }
            return Store.page(list, req.get("pageNo"), req.get("pageSize")).get("data");
        });
        s.route("saveCanyinOrder.htm", true, req -> {
            JsonArray lines = array(req.get("jsonStr"), "请添加订单明细");
            JsonObject r = new JsonObject();
            r.addProperty("type", req.get("type"));
            r.addProperty("ordertype", req.get("ordertype"));
            r.addProperty("remark", req.get("remark"));
            r.addProperty("detail", lines.toString());
            r.addProperty("createuser", str(req.user, "userRealName"));
            store.add("canyinOrder", r, req.user);
            r.addProperty("billNumber", "CY" + Store.today().replace("-", "") + str(r, "id"));
            return str(r, "billNumber");
        });
        s.route("getCanyinOrderDetail.htm", true, req -> {
            for (JsonObject r : store.mine("canyinOrder", req.user)) {
                if (str(r, "billNumber").equals(req.get("billNumber"))) {
                    return r;
                }
            }
            throw new StubServer.Refused("订单不存在");
        });

        // 晨检：按日期分组 {day, list}，分页按日期
        s.route("getMcPage.htm", true, req -> {
            Map<String, JsonObject> days = new LinkedHashMap<>();
            List<JsonObject> checks = search(store, "chenjian", req, "name");
            Collections.sort(checks, (a, b) -> str(b, "day").compareTo(str(a, "day")));
            for (JsonObject r : checks) {
                JsonObject day = days.get(str(r, "day"));
                if (day == null) {
                    day = new JsonObject();
                    day.addProperty("day", str(r, "day"));
                    day.add("list", new JsonArray());
                    days.put(str(r, "day"), day);
                }
                day.getAsJsonArray("list").add(r);
            }
            return Store.page(new ArrayList<>(days.values()), req.get("pageNo"), req.get("pageSize"));
        });
        s.route("addMorningCheck.htm", true, req -> {
            JsonObject r = new JsonObject();
            r.addProperty("name", required(req, "name", "姓名不能为空"));
            fillCheck(r, req);
            store.add("chenjian", r, req.user);
            return null;
        });
        s.route("editMorningCheck.htm", true, req -> {
            fillCheck(mineById(store, "chenjian", req), req);
            return null;
        });

        s.route("getProductChukuList.htm", true, req -> Store.page(search(store, "chuku", req, "proname", "procode"), req.get("pageNo"), req.get("pageSize")));
        s.route("getProductChukuDetail.htm", true, req -> mineById(store, "chuku", req));
        s.route("addProductChuku.htm", true, req -> {
            JsonArray lines = array(req.get("jsonStr"), "请添加出库商品");
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                for (String key : new String[]{"procode", "proname", "number", "unit"}) {
                    if (str(line, key).isEmpty()) {
                        throw new StubServer.Refused("出库商品信息不完整");
                    }
                }
            }
            for (JsonElement e : lines) {
                JsonObject r = new JsonObject();
                for (String key : new String[]{"procode", "proname", "number", "unit"}) {
                    r.addProperty(key, str(e.getAsJsonObject(), key));
                }
                store.add("chuku", r, req.user);
            }
            return null;
        });

        s.route("getJucanList.htm", true, req -> Store.page(search(store, "jucan", req, "name"), req.get("pageNo"), req.get("pageSize")));
        s.route("getJucanDetail.htm", true, req -> mineById(store, "jucan", req));
        s.route("addJucan.htm", true, req -> {
            JsonObject r = new JsonObject();
            r.addProperty("name", required(req, "name", "聚餐事由不能为空"));
            r.addProperty("jcDate", required(req, "jcDate", "聚餐日期不能为空"));
            r.addProperty("renshu", required(req, "renshu", "人数不能为空"));
            r.add("dishes", array(req.get("jsonStr"), "请添加菜品"));
            store.add("jucan", r, req.user);
            return null;
        });

        s.route("getLiuyangList.htm", true, req -> Store.page(search(store, "liuyang", req, "proname"), req.get("pageNo"), req.get("pageSize")));
        s.route("getLiuyangDetail.htm", true, req -> mineById(store, "liuyang", req));
        s.route("addLiuyang.htm", true, req -> {
            JsonObject r = new JsonObject();
            r.addProperty("procode", required(req, "procode", "请选择留样菜品"));
            r.addProperty("proname", req.get("proname"));
            r.addProperty("number", required(req, "number", "留样量不能为空"));
            r.addProperty("unit", req.get("unit"));
            r.addProperty("lyDate", required(req, "lyDate", "留样日期不能为空"));
            r.addProperty("lyUser", required(req, "lyUser", "留样人不能为空"));
            store.add("liuyang", r, req.user);
            return null;
        });
    }

    private static void fillHuishou(JsonObject r, Request req) {
        r.addProperty("entityName", req.get("entityName"));
        r.addProperty("hsCompname", required(req, "hsCompname", "回收单位不能为空"));
        String hsDate = required(req, "hsDate", "日期不能为空");
        if (hsDate.compareTo(Store.today()) > 0) {
            throw new StubServer.Refused("回收日期不能大于当前日期");
        }
        r.addProperty("hsDate", hsDate);
        r.addProperty("number", required(req, "number", "数量不能为空"));
        r.addProperty("unit", required(req, "unit", "单位不能为空"));
        r.addProperty("yongtu", required(req, "yongtu", "用途不能为空"));
        r.addProperty("isHetong", req.get("hetong"));
        r.addProperty("isZizhi", req.get("zizhi"));
        r.addProperty("imgfiles", req.get("imgPaths"));
    }

    private static void fillCheck(JsonObject r, Request req) {
        r.addProperty("day", required(req, "day", "晨检日期不能为空"));
        if (req.get("checkitems").replaceAll("[\\[\\]\\s]", "").isEmpty()) {
            throw new StubServer.Refused("检测项目不能为空");
        }
        r.addProperty("checkitems", req.get("checkitems"));
        r.addProperty("hege", "0".equals(req.get("hege")) ? "0" : "1");
    }

    private static String required(Request req, String name, String errorMsg) {
        if (req.get(name).trim().isEmpty()) {
            throw new StubServer.Refused(errorMsg);
        }
        return req.get(name).trim();
    }

    private static JsonArray array(String json, String errorMsg) {
        JsonElement e = json.isEmpty() ? null : JsonParser.parseString(json);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw new StubServer.Refused(errorMsg);
        }
        return e.getAsJsonArray();
    }

    /** 本单位某种记录中任一字段含关键字的，从新到旧 */
    private static List<JsonObject> search(Store store, String kind, Request req, String... fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : newestFirst(store.mine(kind, req.user))) {
            for (String field : fields) {
                if (str(r, field).contains(req.get("keyword"))) {
                    list.add(r);
                    break;
                }
            }
        }
        return list;
    }

    private static JsonObject mineById(Store store, String kind, Request req) {
        for (JsonObject r : store.mine(kind, req.user)) {
            if (str(r, "id").equals(req.get("id"))) {
                return r;
            }
        }
        throw new StubServer.Refused("记录不存在");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        Collections.reverse(list);
        return list;
    }
}
