package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：商品（product）、批次（pici）、产品证明（productCert）接口；商品类型的字段、单据明细字段、
 * 批次证件类型来自 stub-seed.json（typeFields / orderFields / piciCers，按类型编码的最长前缀取）。
 * 库存按本单位单据（order，type "2" 入库加、"1" 出库减）明细里该商品（及生产日期）的数量计算。
 */
public class ProductApi {

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getTypeFieldList.htm", false, req -> byType(store, "typeFields", req.get("ptypeId")));

        s.route("getOrderFields.htm", true, req -> byType(store, "orderFields", req.get("ptypeId")));

        s.route("addUserProduct.htm", true, req -> {
            JsonObject p = productFrom(store, req);
            if (p.get("procode") == null) {
                p.addProperty("procode", "CP" + store.newId());
            }
            if (findProduct(store, req.user, str(p, "procode")) != null) {
                throw new StubServer.Refused("该商品编码已存在");
            }
            p.addProperty("isSc", req.get("isSc").isEmpty() ? "0" : req.get("isSc"));
            store.add("product", p, req.user);
            p.addProperty("productId", str(p, "id"));
            p.addProperty("createTime", str(p, "createtime"));
            return null;
        });

        s.route("updateUserProduct.htm", true, req -> {
            JsonObject p = findProduct(store, req.user, req.get("procode"));
            if (p == null) {
                throw new StubServer.Refused("商品不存在");
            }
            for (Map.Entry<String, JsonElement> e : productFrom(store, req).entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
            return null;
        });

        s.route("delUserProduct.htm", true, req -> {
            JsonObject p = mineById(store, "product", req.user, req.get("productId"));
            store.records("product").remove(p);
            return null;
        });

        s.route("getProductDetail.htm", true, req -> {
            JsonObject p = findProduct(store, req.user, req.get("procode"));
            if (p == null) {
                throw new StubServer.Refused("商品不存在");
            }
            return withStock(store, req.user, p);
        });

        // 按条码查商品库：各单位录入过的同一条码商品
        s.route("getProductFromCode.htm", false, req -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : store.records("product")) {
                if (!req.get("procode").isEmpty() && req.get("procode").equals(str(p, "procode"))) {
                    list.add(p);
                }
            }
            return list;
        });

        s.route("getProductList.htm", true, req -> {
            String hashcode = req.get("hashcode").isEmpty() ? str(req.user, "hashcode") : req.get("hashcode");
            String keyword = req.get("keyword");
            boolean bySc = "1001".equals(str(req.user, "compMode"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : newestFirst(store.records("product"))) {
                if (str(p, "owner").equals(hashcode) && str(p, "protype").startsWith(req.get("protype"))
                        && (!bySc || req.get("isSc").equals(str(p, "isSc")))
                        && (str(p, "proname").contains(keyword) || str(p, "procode").contains(keyword))) {
                    list.add(withStock(store, req.user, p));
                }
            }
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        s.route("updateProductStock.htm", true, req -> {
            JsonObject product = findProduct(store, req.user, req.get("procode"));
            if (product == null) {
                throw new StubServer.Refused("商品不存在");
            }
            if (!req.get("stock").matches("-?\\d+(\\.\\d+)?")) {
                throw new StubServer.Refused("库存格式不正确");
            }
            BigDecimal fromBills = stock(store, req.user, req.get("procode"), "").subtract(base(product));
            product.addProperty("stockBase", new BigDecimal(req.get("stock")).subtract(fromBills).toPlainString());
            return null;
        });

        s.route("getProductStock.htm", true,
                req -> stock(store, req.user, req.get("procode"), req.get("ipc")).toPlainString());

        s.route("getPiciCers.htm", true, req -> store.seedArray("piciCers"));

        s.route("saveProPici.htm", true, req -> {
            JsonObject product = findProduct(store, req.user, req.get("procode"));
            if (product == null) {
                throw new StubServer.Refused("商品不存在");
            }
            JsonObject pici = piciFrom(store, req);
            pici.addProperty("procode", req.get("procode"));
            pici.addProperty("proname", str(product, "proname"));
            return store.add("pici", pici, req.user);
        });

        s.route("updateProPici.htm", true, req -> {
            JsonObject pici = mineById(store, "pici", req.user, req.get("id"));
            for (Map.Entry<String, JsonElement> e : piciFrom(store, req).entrySet()) {
                pici.add(e.getKey(), e.getValue());
            }
            return null;
        });

        s.route("delProPici.htm", true, req -> {
            store.records("pici").remove(mineById(store, "pici", req.user, req.get("id")));
            return null;
        });

        s.route("getProPiciList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : newestFirst(store.mine("pici", req.user))) {
                if (str(p, "procode").equals(req.get("procode"))
                        && (str(p, "pd").contains(req.get("keyword")) || str(p, "batchNo").contains(req.get("keyword")))) {
                    list.add(p);
                }
            }
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        // 单据明细可选的批次：本单位自建的批次（status "0"）
        s.route("getProPiciByProcode.htm", true, req -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : newestFirst(store.mine("pici", req.user))) {
                if (str(p, "procode").equals(req.get("procode"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(p, "id"));
                    o.addProperty("pd", str(p, "pd"));
                    o.addProperty("ipc", str(p, "ipc"));
                    o.addProperty("proname", str(p, "proname"));
                    o.addProperty("deptname", str(p, "deptName"));
                    o.addProperty("status", "0");
                    list.add(o);
                }
            }
            return list;
        });

        // 批次二维码由上游单位生成，扫码方按 商品编码 + 批次 id 查
        s.route("scanProductPiciQr.htm", true, req -> {
            for (JsonObject p : store.records("pici")) {
                if (str(p, "id").equals(req.get("piciid")) && str(p, "procode").equals(req.get("procode"))) {
                    return p;
                }
            }
            throw new StubServer.Refused("未找到该批次");
        });

        s.route("addProductCers.htm", true, req -> store.add("productCert", certFrom(req), req.user));

        s.route("editProductCers.htm", true, req -> {
            JsonObject cert = mineById(store, "productCert", req.user, req.get("id"));
            for (Map.Entry<String, JsonElement> e : certFrom(req).entrySet()) {
                cert.add(e.getKey(), e.getValue());
            }
            cert.addProperty("state", req.get("state"));
            return null;
        });

        s.route("getProductCersList.htm", true, req -> {
            String keyword = req.get("keyword");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newestFirst(store.mine("productCert", req.user))) {
                if (str(c, "proname").contains(keyword) || str(c, "procode").contains(keyword) || str(c, "pici").contains(keyword)) {
                    list.add(c);
                }
            }
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        // 单据明细的检测报告：本单位该商品、该生产日期的产品证明图片
        s.route("getProcodeCersDetails.htm", true, req -> {
            for (JsonObject c : newestFirst(store.mine("productCert", req.user))) {
                if (str(c, "procode").equals(req.get("procode")) && str(c, "pd").equals(req.get("ipc"))) {
                    return str(c, "path");
                }
            }
            throw new StubServer.Refused("暂无检测报告");
        });
    }

    /** 种子中按类型编码最长前缀取的列表，如 5.8.1.2. 依次找 5.8.1.2.、5.8.1.、5.8.、5. */
    private static JsonArray byType(Store store, String key, String ptypeId) {
        JsonObject map = store.seed.getAsJsonObject(key);
        String id = ptypeId;
        while (!id.isEmpty()) {
            if (map.has(id)) {
                return map.getAsJsonArray(id);
            }
            id = id.substring(0, id.lastIndexOf('.', id.length() - 2) + 1);
        }
        return new JsonArray();
    }

    /** 表单里的商品字段（除 token、isSc），补上类型名、供应商名；名称或类型为空时拒绝 */
    private static JsonObject productFrom(Store store, Request req) {
        if (req.get("proname").trim().isEmpty()) {
            throw new StubServer.Refused("商品名称不能为空");
        }
        String ptypeName = "";
        for (JsonElement e : store.seedArray("proTypes")) {
            if (str(e.getAsJsonObject(), "ptypeId").equals(req.get("protype"))) {
                ptypeName = str(e.getAsJsonObject(), "ptypeName");
            }
        }
        if (ptypeName.isEmpty()) {
            throw new StubServer.Refused("请选择商品类别");
        }
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!"token".equals(e.getKey()) && !"isSc".equals(e.getKey()) && !e.getValue().isEmpty()) {
                p.addProperty(e.getKey(), e.getValue());
            }
        }
        p.addProperty("ptypeName", ptypeName);
        for (JsonObject c : store.records("customer")) {
            if (!req.get("gysHashcode").isEmpty() && req.get("gysHashcode").equals(str(c, "hashcode"))) {
                p.addProperty("gysName", str(c, "compName"));
            }
        }
        return p;
    }

    private static JsonObject piciFrom(Store store, Request req) {
        String[] keys = {"deptId", "ipc", "pd", "country", "countrycode", "weight", "lastCompany", "lastProvince",
                "importerCode", "importer", "batchNo", "entryTime", "entryPort", "inspecWeight", "ext"};
        if (req.get("deptId").isEmpty() || req.get("ipc").isEmpty() || req.get("pd").isEmpty()) {
            throw new StubServer.Refused("站点、生产日期、批次号不能为空");
        }
        JsonObject p = new JsonObject();
        for (String key : keys) {
            p.addProperty(key, req.get(key));
        }
        p.addProperty("deptName", "");
        for (JsonObject site : store.mine("bumen", req.user)) {
            if (str(site, "deptId").equals(req.get("deptId"))) {
                p.addProperty("deptName", str(site, "deptName"));
            }
        }
        return p;
    }

    private static JsonObject certFrom(Request req) {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"procode", "proname", "pici", "pd"}) {
            if (req.get(key).isEmpty()) {
                throw new StubServer.Refused("商品编码、商品名、生产日期、批次不能为空");
            }
            c.addProperty(key, req.get(key));
        }
        c.addProperty("path", req.get("imgPaths"));
        c.addProperty("state", "0");
        return c;
    }

    private static JsonObject findProduct(Store store, JsonObject user, String procode) {
        for (JsonObject p : store.mine("product", user)) {
            if (!procode.isEmpty() && procode.equals(str(p, "procode"))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject mineById(Store store, String kind, JsonObject user, String id) {
        for (JsonObject r : store.mine(kind, user)) {
            if (str(r, "id").equals(id)) {
                return r;
            }
        }
        throw new StubServer.Refused("记录不存在");
    }

    private static JsonObject withStock(Store store, JsonObject user, JsonObject p) {
        p.addProperty("stock", stock(store, user, str(p, "procode"), "").toPlainString());
        return p;
    }

    /** 手工修改库存时记下的基数 */
    private static BigDecimal base(JsonObject product) {
        return product == null || str(product, "stockBase").isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(product, "stockBase"));
    }

    /** 手工库存基数加上本单位单据明细中该商品（ipc 不为空时只算该生产日期）的入库减出库数量 */
    private static BigDecimal stock(Store store, JsonObject user, String procode, String ipc) {
        BigDecimal sum = ipc.isEmpty() ? base(findProduct(store, user, procode)) : BigDecimal.ZERO;
        for (JsonObject order : store.mine("order", user)) {
            String type = str(order, "type");
            JsonElement detail = order.get("detail");
            if (detail == null || !("1".equals(type) || "2".equals(type))) {
                continue;
            }
            JsonElement lines = detail.isJsonPrimitive() ? JsonParser.parseString(detail.getAsString()) : detail;
            if (!lines.isJsonArray()) {
                continue;
            }
            for (JsonElement e : lines.getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                if (procode.equals(str(line, "procode")) && (ipc.isEmpty() || ipc.equals(str(line, "proIpc")))) {
                    BigDecimal count = str(line, "proCount").matches("-?\\d+(\\.\\d+)?")
                            ? new BigDecimal(str(line, "proCount")) : BigDecimal.ZERO;
                    sum = "2".equals(type) ? sum.add(count) : sum.subtract(count);
                }
            }
        }
        return sum;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        Collections.reverse(list);
        return list;
    }
}
