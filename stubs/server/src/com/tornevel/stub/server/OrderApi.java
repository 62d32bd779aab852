package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：单据（order，type 1 出库、2 入库；detail、ext 为 JSON 字符串）、台账（taizhang，由 createTaiZhang 按单据明细写入）、
 * 退货单（refund）、采购单（caigou）、客户/供应商（customer）、客户标签（tag）、单位查询、证件、月销售额。
 * 往来单位是会员时，出库单同时给对方生成一张入库单（createuser "system"），两单以 inBillNumber/outBillNumber 相连。
 */
public class OrderApi {

    private static final String[] ORDER_KEYS = {"ocode", "oentityname", "omanager", "otel", "oaddress", "oentityid",
            "manager", "tel", "address", "remark", "deptId", "deptName", "odeptId", "odeptName"};
    private static int seq = 0;

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getCers.htm", true, req -> ownCers(req.user));
        s.route("getMoreCompanyCers.htm", true, req -> {
            JsonArray result = new JsonArray();
            result.add(companyCers(store, req.user, req.get("compNo")).toString());
            return result;
        });
        s.route("getSpecialStatus.htm", true, req -> {
            // 特殊商品（冻品）须有登记了证明材料的批次
            for (String procode : req.get("specialCodes").split(",")) {
                boolean ok = false;
                for (JsonObject p : store.mine("pici", req.user)) {
                    ok = ok || (str(p, "procode").equals(procode) && str(p, "ext").contains("pic"));
                }
                if (!ok) {
                    throw new StubServer.Refused("商品" + procode + "缺少批次证明材料");
                }
            }
            return null;
        });

        s.route("saveOrder.htm", true, req -> saveOrder(store, req, null));
        s.route("saveNongmaoOrders.htm", true, req -> saveOrder(store, req, null));
        s.route("updateOrder.htm", true, req -> saveOrder(store, req, myOrder(store, req)));
        s.route("updateNongmaoOrder.htm", true, req -> saveOrder(store, req, myOrder(store, req)));

        s.route("getOrderDetail.htm", true, req -> {
            JsonObject order = order(store, req.get("billNumber"));
            String me = str(req.user, "hashcode");
            if (order == null || !(me.equals(str(order, "entityid")) || me.equals(str(order, "oentityid")))) {
                throw new StubServer.Refused("单据不存在");
            }
            JsonObject o = order.deepCopy();
            JsonObject owner = userByHashcode(store, str(order, "entityid"));
            o.add("cerList", owner == null ? new JsonArray() : ownCers(owner));
            o.add("oCerList", companyCers(store, owner, str(order, "oentitycode")));
            // 检测报告：明细的 商品编码+生产日期 -> 报告图片路径
            JsonObject jyMap = new JsonObject();
            for (JsonElement e : lines(order)) {
                String procode = str(e.getAsJsonObject(), "procode");
                String ipc = str(e.getAsJsonObject(), "proIpc");
                for (JsonObject c : store.records("productCert")) {
                    if (str(c, "owner").equals(str(order, "entityid")) && str(c, "procode").equals(procode) && str(c, "pd").equals(ipc)) {
                        jyMap.addProperty(procode + ipc, str(c, "path"));
                    }
                }
            }
            o.add("jyMap", jyMap);
            return o;
        });

        s.route("delOrder.htm", true, req -> {
            JsonObject order = myOrder(store, req);
            if (!"0".equals(str(order, "state"))) {
                throw new StubServer.Refused("单据已确认，不能删除");
            }
            store.records("order").remove(order);
            return null;
        });

        s.route("createTaiZhang.htm", true, req -> {
            JsonObject order = myOrder(store, req);
            if (!"0".equals(str(order, "state"))) {
                return null;
            }
            order.addProperty("state", "1");
            boolean out = "1".equals(str(order, "type"));
            for (JsonElement e : lines(order)) {
                JsonObject line = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("type", out ? "out" : "in");
                row.addProperty("billNumber", str(order, "billNumber"));
                for (String k : new String[]{"procode", "proname", "pici"}) {
                    row.addProperty(k, str(line, k));
                }
                row.addProperty("proipc", str(line, "proIpc"));
                row.addProperty("procount", str(line, "proCount"));
                row.addProperty("sentityname", out ? str(order, "entityname") : str(order, "oentityname"));
                row.addProperty("entityname", out ? str(order, "oentityname") : str(order, "entityname"));
                row.addProperty("compName", str(order, "entityname"));
                row.addProperty("compNo", str(order, "entitycode"));
                row.addProperty("compName_lw", str(order, "oentityname"));
                row.addProperty("compNo_lw", str(order, "oentitycode"));
                row.addProperty("stepCode", str(req.user, "stepCode"));
                store.add("taizhang", row, req.user);
                row.addProperty("paixu", str(row, "id"));
            }
            return null;
        });

        s.route("searchOrder.htm", true, req -> searchOrder(store, req));
        s.route("searchNongmaoOrder.htm", true, req -> searchOrder(store, req));
        s.route("getTaiZhangList.htm", true, req -> taiZhang(store, req));
        s.route("getNongmaoZhangList.htm", true, req -> taiZhang(store, req));

        s.route("getSlavesList.htm", true, req -> {
            // 本月起往前 6 个月，每月出库单（作废、退货的除外）金额合计
            JsonArray result = new JsonArray();
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < 6; i++) {
                String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
                BigDecimal sum = BigDecimal.ZERO;
                for (JsonObject o : store.mine("order", req.user)) {
                    if ("1".equals(str(o, "type")) && str(o, "createtime").startsWith(month)
                            && !str(o, "state").startsWith("-")) {
                        sum = sum.add(new BigDecimal(str(o, "money")));
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("yearmonth", month.replace("-", ""));
                row.addProperty("slaves", sum.toPlainString());
                result.add(row);
                c.add(Calendar.MONTH, -1);
            }
            return result;
        });

        s.route("saveRefundOrder.htm", true, req -> {
            JsonObject order = myOrder(store, req);
            if (!"1".equals(str(order, "type")) || "0".equals(str(order, "state"))) {
                throw new StubServer.Refused("只有已确认的出库单可以退货");
            }
            if ("-2".equals(str(order, "state"))) {
                throw new StubServer.Refused("该单据已退货");
            }
            if (req.get("remark").trim().isEmpty()) {
                throw new StubServer.Refused("请填写退货原因");
            }
            JsonObject refund = new JsonObject();
            refund.addProperty("billNumber", billNumber("4"));
            refund.addProperty("sourceBillNumber", str(order, "billNumber"));
            refund.addProperty("oentityname", str(order, "oentityname"));
            refund.addProperty("remark", req.get("remark"));
            refund.addProperty("detail", str(order, "detail"));
            store.add("refund", refund, req.user);
            order.addProperty("state", "-2");
            return str(refund, "billNumber");
        });
        s.route("searchRefundOrder.htm", true, req -> Store.page(filter(store.mine("refund", req.user), req.get("keyword"),
                "billNumber", "sourceBillNumber", "oentityname"), req.get("pageNo"), req.get("pageSize")));
        s.route("getRefundOrderDetail.htm", true, req -> {
            for (JsonObject r : store.mine("refund", req.user)) {
                if (str(r, "billNumber").equals(req.get("billNumber"))) {
                    return r;
                }
            }
            throw new StubServer.Refused("退货单不存在");
        });

        s.route("saveCaigouOrder.htm", true, req -> {
            if (req.get("oentityname").isEmpty()) {
                throw new StubServer.Refused("请选择供货单位");
            }
            if (JsonParser.parseString(req.get("jsonStr").isEmpty() ? "[]" : req.get("jsonStr")).getAsJsonArray().size() == 0) {
                throw new StubServer.Refused("请添加商品明细");
            }
            JsonObject o = new JsonObject();
            o.addProperty("billNumber", billNumber("3"));
            for (String k : new String[]{"oentityid", "oentityname", "ocode", "remark"}) {
                o.addProperty(k, req.get(k));
            }
            o.addProperty("oentitycode", req.get("ocode"));
            o.addProperty("entityid", str(req.user, "hashcode"));
            o.addProperty("entityname", str(req.user, "entityName"));
            o.addProperty("createuser", str(req.user, "userRealName"));
            o.addProperty("state", "0");
            o.addProperty("detail", req.get("jsonStr"));
            store.add("caigou", o, req.user);
            return str(o, "billNumber");
        });
        s.route("getCaigouPage.htm", true, req -> {
            // 1 我发出的，2 发给我的（供货单位是本单位）
            String me = str(req.user, "hashcode");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : store.records("caigou")) {
                if (me.equals(str(o, "2".equals(req.get("billtype")) ? "oentityid" : "entityid"))) {
                    list.add(o);
                }
            }
            return Store.page(filter(newestFirst(list), req.get("keyword"), "billNumber", "oentityname", "entityname"),
                    req.get("pageNo"), req.get("pageSize"));
        });
        s.route("getCaigouOrderDetail.htm", true, req -> {
            String me = str(req.user, "hashcode");
            for (JsonObject o : store.records("caigou")) {
                if (str(o, "billNumber").equals(req.get("billNumber")) && (me.equals(str(o, "entityid")) || me.equals(str(o, "oentityid")))) {
                    return o;
                }
            }
            throw new StubServer.Refused("采购单不存在");
        });

        s.route("getCustomerList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.mine("customer", req.user)) {
                boolean tagged = req.get("tagId").isEmpty() || ("," + str(c, "tags") + ",").contains("," + req.get("tagId") + ",");
                if (str(c, "type").equals(req.get("type")) && tagged) {
                    list.add(c);
                }
            }
            return Store.page(filter(newestFirst(list), req.get("keyword"), "compName", "compNo", "compPrincipal"),
                    req.get("pageNo"), req.get("pageSize"));
        });
        s.route("addCustomer.htm", true, req -> {
            JsonObject c = new JsonObject();
            c.addProperty("type", req.get("type"));
            c.addProperty("regType", req.get("regType"));
            customerFrom(store, req, c);
            store.add("customer", c, req.user);
            if (str(c, "hashcode").isEmpty()) {
                c.addProperty("hashcode", "C" + str(c, "id"));
            }
            return null;
        });
        s.route("updateCustomer.htm", true, req -> {
            for (JsonObject c : store.mine("customer", req.user)) {
                if (str(c, "id").equals(req.get("id"))) {
                    customerFrom(store, req, c);
                    return null;
                }
            }
            throw new StubServer.Refused("客户不存在");
        });

        s.route("getTagList.htm", true, req -> Store.page(filter(store.mine("tag", req.user), req.get("keyword"), "tagName"), "1", "1000"));
        s.route("addTag.htm", true, req -> {
            String name = req.get("tagName").trim();
            if (name.isEmpty()) {
                throw new StubServer.Refused("请输入标签名称");
            }
            if (!filter(store.mine("tag", req.user), name, "tagName").isEmpty()) {
                throw new StubServer.Refused("该标签已存在");
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("tagName", name);
            store.add("tag", tag, req.user);
            return null;
        });

        s.route("getCompanyList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : store.users) {
                if (u != req.user) {
                    JsonObject c = new JsonObject();
                    for (String k : new String[]{"compNo", "compName", "compContact", "compContactPhone", "compPrincipal",
                            "compPhone", "compAddress", "compType", "compMode", "hashcode"}) {
                        c.addProperty(k, str(u, k));
                    }
                    c.addProperty("compCode", str(u, "compNo"));
                    list.add(c);
                }
            }
            return Store.page(filter(list, req.get("keyword"), "compName", "compNo"), req.get("pageNo"), req.get("pageSize"));
        });
    }

    /** 新增或修改单据：往来单位和明细必填，金额为明细 total 之和；修改时未传的字段保持原值 */
    private static JsonObject saveOrder(Store store, Request req, JsonObject order) {
        if (req.get("ocode").isEmpty() || req.get("oentityname").isEmpty()) {
            throw new StubServer.Refused("请选择往来单位");
        }
        JsonElement lines = JsonParser.parseString(req.get("jsonStr").isEmpty() ? "[]" : req.get("jsonStr"));
        if (!lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
            throw new StubServer.Refused("请添加商品明细");
        }
        if (order != null && !"0".equals(str(order, "state"))) {
            throw new StubServer.Refused("单据已确认，不能修改");
        }
        boolean add = order == null;
        if (add) {
            order = new JsonObject();
            order.addProperty("type", req.get("type"));
            order.addProperty("billNumber", billNumber(req.get("type")));
            order.addProperty("state", "0");
            order.addProperty("entityid", str(req.user, "hashcode"));
            order.addProperty("entitycode", str(req.user, "entityCode"));
            order.addProperty("entityname", req.get("entityname").isEmpty() ? str(req.user, "entityName") : req.get("entityname"));
        }
        for (String k : ORDER_KEYS) {
            if (add || req.params.containsKey(k)) {
                order.addProperty(k, req.get(k));
            }
        }
        order.addProperty("oentitycode", req.get("ocode"));
        order.addProperty("deptid", req.get("deptId"));
        order.addProperty("deptname", req.get("deptName"));
        order.addProperty("odeptid", req.get("odeptId"));
        order.addProperty("odeptname", req.get("odeptName"));
        order.addProperty("createuser", req.get("userRealName"));
        order.addProperty("detail", lines.toString());
        JsonObject ext = new JsonObject();
        ext.addProperty("cangku", req.get("cangku"));
        ext.addProperty("cars", req.get("cars"));
        ext.addProperty("inDate", req.get("inDate"));
        order.addProperty("ext", ext.toString());
        BigDecimal money = BigDecimal.ZERO;
        for (JsonElement e : lines.getAsJsonArray()) {
            String total = str(e.getAsJsonObject(), "total");
            money = money.add(new BigDecimal(total.isEmpty() ? "0" : total));
        }
        order.addProperty("money", money.toPlainString());
        if (add) {
            store.add("order", order, req.user);
            pair(store, req.user, order);
        }
        return null;
    }

    /** 出库单的往来单位是会员时，给对方生成对应的入库单 */
    private static void pair(Store store, JsonObject user, JsonObject out) {
        JsonObject other = userByHashcode(store, str(out, "oentityid"));
        if (!"1".equals(str(out, "type")) || other == null) {
            return;
        }
        JsonObject in = new JsonObject();
        in.addProperty("type", "2");
        in.addProperty("billNumber", billNumber("2"));
        in.addProperty("state", "0");
        in.addProperty("createuser", "system");
        in.addProperty("entityid", str(other, "hashcode"));
        in.addProperty("entityname", str(other, "entityName"));
        in.addProperty("entitycode", str(other, "entityCode"));
        in.addProperty("oentityid", str(user, "hashcode"));
        in.addProperty("oentityname", str(out, "entityname"));
        in.addProperty("oentitycode", str(out, "entitycode"));
        in.addProperty("omanager", str(out, "manager"));
        in.addProperty("otel", str(out, "tel"));
        in.addProperty("oaddress", str(out, "address"));
        in.addProperty("detail", str(out, "detail"));
        in.addProperty("ext", str(out, "ext"));
        in.addProperty("money", str(out, "money"));
        in.addProperty("outBillNumber", str(out, "billNumber"));
        store.add("order", in, other);
        out.addProperty("inBillNumber", str(in, "billNumber"));
    }

    private static JsonArray searchOrder(Store store, Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.mine("order", req.user)) {
            if (str(o, "type").equals(req.get("billtype"))) {
                list.add(o);
            }
        }
        return Store.page(filter(newestFirst(list), req.get("keyword"), "billNumber", "oentityname", "oentitycode"),
                req.get("pageNo"), req.get("pageSize")).getAsJsonArray("data");
    }

    /** 台账：按出/入、商品、批号、单位、日期（yyyyMMdd）、地区筛选，按 paixu 倒序，paixu 游标之后取一页 */
    private static JsonArray taiZhang(Store store, Request req) {
        List<JsonObject> list = new ArrayList<>();
        String after = "0".equals(req.get("paixu")) ? "" : req.get("paixu");
        for (JsonObject r : store.mine("taizhang", req.user)) {
            String day = str(r, "createtime").substring(0, 10).replace("-", "");
            boolean ok = str(r, "type").equals(req.get("type"))
                    && contains(r, "procode", req.get("procode")) && contains(r, "proname", req.get("proname"))
                    && contains(r, "pici", req.get("pici")) && contains(r, "compName", req.get("compName"))
                    && contains(r, "compNo", req.get("compNo")) && contains(r, "compName_lw", req.get("compName_lw"))
                    && contains(r, "compNo_lw", req.get("compNo_lw"))
                    && (req.get("startDate").isEmpty() || day.compareTo(req.get("startDate")) >= 0)
                    && (req.get("endDate").isEmpty() || day.compareTo(req.get("endDate")) <= 0)
                    && str(r, "stepCode").startsWith(req.get("stepCode"))
                    && (after.isEmpty() || Long.parseLong(str(r, "paixu")) < Long.parseLong(after));
            if (ok) {
                list.add(r);
            }
        }
        return Store.page(newestFirst(list), "1", req.get("pageSize")).getAsJsonArray("data");
    }

    private static JsonArray lines(JsonObject order) {
        return JsonParser.parseString(str(order, "detail").isEmpty() ? "[]" : str(order, "detail")).getAsJsonArray();
    }

    private static boolean contains(JsonObject o, String key, String value) {
        return value.isEmpty() || str(o, key).contains(value);
    }

    private static List<JsonObject> filter(List<JsonObject> list, String keyword, String... keys) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : list) {
            boolean hit = keyword == null || keyword.isEmpty();
            for (String k : keys) {
                hit = hit || str(o, k).contains(keyword);
            }
            if (hit) {
                result.add(o);
            }
        }
        return result;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> result = new ArrayList<>(list);
        Collections.reverse(result);
        return result;
    }

    /** 单号：类型 1 位 + yyMMddHHmmss + 5 位序号，共 18 位 */
    private static synchronized String billNumber(String type) {
        seq = (seq + 1) % 100000;
        return type + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%05d", seq);
    }

    private static JsonObject order(Store store, String billNumber) {
        for (JsonObject o : store.records("order")) {
            if (str(o, "billNumber").equals(billNumber)) {
                return o;
            }
        }
        return null;
    }

    /** 本单位开的单据 */
    private static JsonObject myOrder(Store store, Request req) {
        JsonObject o = order(store, req.get("billNumber"));
        if (o == null || !str(o, "entityid").equals(str(req.user, "hashcode"))) {
            throw new StubServer.Refused("单据不存在");
        }
        return o;
    }

    private static JsonObject userByHashcode(Store store, String hashcode) {
        for (JsonObject u : store.users) {
            if (!hashcode.isEmpty() && hashcode.equals(str(u, "hashcode"))) {
                return u;
            }
        }
        return null;
    }

    /** 会员自己的证件：营业执照和注册时上传的其他证件（有图片的） */
    private static JsonArray ownCers(JsonObject u) {
        JsonArray cers = new JsonArray();
        addCert(cers, "营业执照", str(u, "compCodeImg"), str(u, "compNo"), str(u, "compOutdate"));
        addCert(cers, str(u, "otherCodeType"), str(u, "otherCodeImg"), str(u, "otherCode"), str(u, "otherCodeDate"));
        return cers;
    }

    private static void addCert(JsonArray cers, String sname, String path, String code, String outdate) {
        if (!path.isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty("sname", sname);
            c.addProperty("path", path);
            c.addProperty("code", code);
            c.addProperty("outdate", outdate);
            cers.add(c);
        }
    }

    /** 往来单位的证件：是会员取会员证件，否则取本单位客户档案里登记的证件 */
    private static JsonArray companyCers(Store store, JsonObject user, String compNo) {
        for (JsonObject u : store.users) {
            if (!compNo.isEmpty() && compNo.equals(str(u, "compNo"))) {
                return ownCers(u);
            }
        }
        if (user != null) {
            for (JsonObject c : store.mine("customer", user)) {
                if (!compNo.isEmpty() && compNo.equals(str(c, "compNo")) && c.has("cers")) {
                    return c.getAsJsonArray("cers");
                }
            }
        }
        return new JsonArray();
    }

    private static void customerFrom(Store store, Request req, JsonObject c) {
        if (req.get("compName").trim().isEmpty()) {
            throw new StubServer.Refused("请填写单位名称");
        }
        for (JsonObject other : store.mine("customer", req.user)) {
            if (other != c && !req.get("compNo").isEmpty() && req.get("compNo").equals(str(other, "compNo"))
                    && str(other, "type").equals(str(c, "type"))) {
                throw new StubServer.Refused("该单位已存在");
            }
        }
        for (String k : new String[]{"compName", "compNo", "compPrincipal", "compPhone", "compAddress", "price", "tags"}) {
            c.addProperty(k, req.get(k).trim());
        }
        if (c.get("hashcode") == null) {
            c.addProperty("hashcode", req.get("hashcode"));
        }
        StringBuilder names = new StringBuilder();
        for (String id : req.get("tags").split(",")) {
            for (JsonObject tag : store.mine("tag", req.user)) {
                if (str(tag, "id").equals(id)) {
                    names.append(names.length() == 0 ? "" : ",").append(str(tag, "tagName"));
                }
            }
        }
        c.addProperty("tagNames", names.toString());
        c.add("contactList", JsonParser.parseString(req.get("contacts").isEmpty() ? "[]" : req.get("contacts")));
        c.add("cers", JsonParser.parseString(req.get("cers").isEmpty() ? "[]" : req.get("cers")));
    }
}
