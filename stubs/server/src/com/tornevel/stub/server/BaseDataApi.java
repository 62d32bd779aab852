package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：基础资料：档口（dangkou）、仓库（cangku）、车辆（truck）、从业人员（person）、站点（bumen）、
 * 检测项目（checkItem，单位自设）与检测记录（checkRecord）、添加剂使用记录（tjjUse）、文档（参考数据 news）。
 * 记录按单位（owner = hashcode）分开，列表按关键字过滤后分页。
 */
public class BaseDataApi {

    static void register(StubServer s) {
        final Store store = s.getStore();

        // 档口：编码为 hashcode
        s.route("getDangkouList.htm", true, req -> list(store, "dangkou", req, "name", "principal"));
        s.route("addDangkou.htm", true, req -> {
            JsonObject r = fields(req, "name", "principal", "phone");
            required(r, "name", "档口名称不能为空");
            r.addProperty("hashcode", Store.newToken());
            return store.add("dangkou", r, req.user);
        });
        s.route("editDangkou.htm", true, req -> copy(req, required(find(store, "dangkou", req, "hashcode"), "name", req, "档口名称不能为空"), "name", "principal", "phone"));
        s.route("delDangkou.htm", true, req -> remove(store, "dangkou", find(store, "dangkou", req, "hashcode")));

        // 仓库
        s.route("cangkuList.htm", true, req -> list(store, "cangku", req, "name", "type"));
        s.route("addCangku.htm", true, req -> {
            JsonObject r = fields(req, "name", "type", "area", "tiaojian");
            required(r, "name", "仓库名称不能为空");
            return store.add("cangku", r, req.user);
        });
        s.route("editCangku.htm", true, req -> copy(req, required(find(store, "cangku", req, "id"), "name", req, "仓库名称不能为空"), "name", "type", "area", "tiaojian"));
        s.route("deleteCangku.htm", true, req -> remove(store, "cangku", find(store, "cangku", req, "id")));

        // 车辆
        s.route("getTruckList.htm", true, req -> list(store, "truck", req, "plateNumber", "userRealName"));
        s.route("getTruckDetail.htm", true, req -> find(store, "truck", req, "id"));
        s.route("addTruck.htm", true, req -> {
            JsonObject r = fields(req, "plateNumber", "userRealName", "userMobile", "nextCheckDate");
            required(r, "plateNumber", "车牌号不能为空");
            return store.add("truck", r, req.user);
        });
        s.route("editTruck.htm", true, req -> copy(req, required(find(store, "truck", req, "id"), "plateNumber", req, "车牌号不能为空"), "plateNumber", "userRealName", "userMobile", "nextCheckDate"));
        s.route("delTruck.htm", true, req -> remove(store, "truck", find(store, "truck", req, "id")));

        // 从业人员：所在单位取当前用户的单位
        s.route("getPersonList.htm", true, req -> list(store, "person", req, "name", "idCard"));
        s.route("getPersonDetail.htm", true, req -> find(store, "person", req, "id"));
        s.route("addPerson.htm", true, req -> {
            JsonObject r = fields(req, "name", "idCard", "duty");
            required(r, "name", "姓名不能为空");
            r.addProperty("compNo", str(req.user, "compNo"));
            r.addProperty("compName", str(req.user, "compName"));
            return store.add("person", r, req.user);
        });
        s.route("editPerson.htm", true, req -> copy(req, required(find(store, "person", req, "id"), "name", req, "姓名不能为空"), "name", "idCard", "duty"));
        s.route("delPerson.htm", true, req -> remove(store, "person", find(store, "person", req, "id")));

        // 站点（部门）：deptId 为编号，deptAddress 为地址
        s.route("getBumenList.htm", true, req -> list(store, "bumen", req, "deptName", "deptAddress"));
        s.route("getBumenSelect.htm", true, req -> sites(store, str(req.user, "hashcode")));
        s.route("getBumenSelectByHashcode.htm", true, req -> sites(store, req.get("hashcode")));
        s.route("addBumen.htm", true, req -> {
            JsonObject r = site(req, new JsonObject());
            JsonObject added = store.add("bumen", r, req.user);
            added.addProperty("deptId", str(added, "id"));
            return added;
        });
        s.route("editBumen.htm", true, req -> site(req, find(store, "bumen", req, "deptId")));
        s.route("delBumen.htm", true, req -> remove(store, "bumen", find(store, "bumen", req, "deptId")));

        // 我的检测项目：保存时整体替换
        s.route("getPrivateCheckItems.htm", true, req -> store.mine("checkItem", req.user));
        s.route("addPrivateCheckItems.htm", true, req -> {
            JsonArray items = array(req.get("items"));
            store.records("checkItem").removeAll(store.mine("checkItem", req.user));
            for (JsonElement e : items) {
                JsonObject r = fields(e.getAsJsonObject(), "checktypename", "max");
                required(r, "checktypename", "检测项目名称不能为空");
                if (Store.parseInt(str(r, "max"), -1) <= 0) {
                    throw new StubServer.Refused("满分须为正整数");
                }
                store.add("checkItem", r, req.user);
            }
            return null;
        });

        // 检测记录：checkList 为各项得分，列表按检测时间过滤
        s.route("getCheckList.htm", true, req -> {
            List<JsonObject> list = filter(newestFirst(store.mine("checkRecord", req.user)), req.get("keyword"), "createtime");
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });
        s.route("addCheckRecord.htm", true, req -> {
            JsonArray checks = new JsonArray();
            for (JsonElement e : array(req.get("checkList"))) {
                JsonObject c = fields(e.getAsJsonObject(), "checktypename", "max", "checkresult");
                int score = Store.parseInt(str(c, "checkresult"), -1);
                if (score < 0 || score > Store.parseInt(str(c, "max"), 0)) {
                    throw new StubServer.Refused(str(c, "checktypename") + "的得分不正确");
                }
                checks.add(c);
            }
            if (checks.size() == 0) {
                throw new StubServer.Refused("请填写检测项目得分");
            }
            JsonObject r = new JsonObject();
            r.add("checkList", checks);
            r.addProperty("userRealName", req.get("userRealName"));
            return store.add("checkRecord", r, req.user);
        });

        // 添加剂使用记录：state "0" 未审核，可修改、删除
        s.route("getTjjUseDetail.htm", true, req -> find(store, "tjjUse", req, "id"));
        s.route("addTjjUse.htm", true, req -> {
            JsonObject r = fields(req, "proname", "tjjname", "gdShuliang", "sjShuliang", "unit", "useDate");
            required(r, "proname", "产品名称不能为空");
            required(r, "tjjname", "添加剂名称不能为空");
            r.addProperty("state", "0");
            return store.add("tjjUse", r, req.user);
        });
        s.route("editTjjUse.htm", true, req -> copy(req, unchecked(find(store, "tjjUse", req, "id")), "proname", "tjjname", "gdShuliang", "sjShuliang", "unit", "useDate"));
        s.route("delTjjUse.htm", true, req -> remove(store, "tjjUse", unchecked(find(store, "tjjUse", req, "id"))));

        // 文档：平台发布的参考数据，按类型过滤；ext 为文档页面地址前缀（后接文档 id）
        s.route("getNewsList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.seedArray("news")) {
                JsonObject doc = e.getAsJsonObject();
                if (req.get("newsType").isEmpty() || req.get("newsType").equals(str(doc, "newsType"))) {
                    list.add(doc);
                }
            }
            req.envelope.addProperty("ext", req.baseUrl + "jsp/news/newsView.html?id=");
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        CertificateApi.register(s);
    }

    /** 本单位某种记录，按关键字（匹配任一字段）过滤、新的在前、分页 */
    static JsonObject list(Store store, String kind, Request req, String... keyFields) {
        return Store.page(filter(newestFirst(store.mine(kind, req.user)), req.get("keyword"), keyFields), req.get("pageNo"), req.get("pageSize"));
    }

    static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            copy.add(list.get(i));
        }
        return copy;
    }

    static List<JsonObject> filter(List<JsonObject> list, String keyword, String... keyFields) {
        if (keyword.trim().isEmpty()) {
            return list;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : list) {
            for (String f : keyFields) {
                if (str(r, f).contains(keyword.trim())) {
                    found.add(r);
                    break;
                }
            }
        }
        return found;
    }

    /** 本单位中 key 字段等于请求参数 key 的记录，找不到时拒绝 */
    static JsonObject find(Store store, String kind, Request req, String key) {
        for (JsonObject r : store.mine(kind, req.user)) {
            if (!req.get(key).isEmpty() && str(r, key).equals(req.get(key))) {
                return r;
            }
        }
        throw new StubServer.Refused("记录不存在或已删除");
    }

    static Object remove(Store store, String kind, JsonObject record) {
        store.records(kind).remove(record);
        return null;
    }

    static JsonObject fields(Request req, String... names) {
        JsonObject r = new JsonObject();
        for (String n : names) {
            r.addProperty(n, req.get(n).trim());
        }
        return r;
    }

    static JsonObject fields(JsonObject from, String... names) {
        JsonObject r = new JsonObject();
        for (String n : names) {
            r.addProperty(n, str(from, n).trim());
        }
        return r;
    }

    static void required(JsonObject r, String field, String errorMsg) {
        if (str(r, field).isEmpty()) {
            throw new StubServer.Refused(errorMsg);
        }
    }

    /** 修改前检查请求里的必填字段 */
    static JsonObject required(JsonObject record, String field, Request req, String errorMsg) {
        if (req.get(field).trim().isEmpty()) {
            throw new StubServer.Refused(errorMsg);
        }
        return record;
    }

    static JsonObject copy(Request req, JsonObject record, String... names) {
        for (String n : names) {
            record.addProperty(n, req.get(n).trim());
        }
        return record;
    }

    static JsonObject unchecked(JsonObject tjjUse) {
        if (!"0".equals(str(tjjUse, "state"))) {
            throw new StubServer.Refused("已审核的记录不能修改或删除");
        }
        return tjjUse;
    }

    static JsonArray array(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (Exception e) {
            throw new StubServer.Refused("数据格式错误");
        }
    }

    static JsonObject site(Request req, JsonObject r) {
        if (req.get("deptName").trim().isEmpty()) {
            throw new StubServer.Refused("站点名称不能为空");
        }
        r.addProperty("deptName", req.get("deptName").trim());
        r.addProperty("deptAddress", req.get("address").trim());
        if (!r.has("isfirst")) {
            r.addProperty("isfirst", req.get("isfirst"));
        }
        return r;
    }

    /** 某单位的站点（选择用） */
    static JsonArray sites(Store store, String hashcode) {
        JsonArray array = new JsonArray();
        for (JsonObject r : store.records("bumen")) {
            if (str(r, "owner").equals(hashcode)) {
                array.add(r);
            }
        }
        return array;
    }
}
