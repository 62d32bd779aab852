package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：启动后各首页要的数据（工作台看板、未读消息、商机首页、版本记录）与参考数据（字典、商品类型）。
 * 看板按记录种类 customer / product / order（type "1" 为销售，金额 money）统计本单位数据。
 */
public class IndexApi {

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getMobileIndexData.htm", true, req -> {
            String today = Store.today();
            String month = today.substring(0, 7);
            JsonObject kanBan = new JsonObject();
            String[][] kinds = {{"kh", "customer"}, {"product", "product"}, {"bill", "order"}};
            for (String[] kind : kinds) {
                List<JsonObject> list = store.mine(kind[1], req.user);
                int added = 0;
                for (JsonObject r : list) {
                    if (str(r, "createtime").startsWith(today)) {
                        added++;
                    }
                }
                kanBan.addProperty(kind[0] + "AllCount", String.valueOf(list.size()));
                kanBan.addProperty(kind[0] + "NewCount", String.valueOf(added));
            }
            BigDecimal slavesMonth = BigDecimal.ZERO;
            BigDecimal slavesToday = BigDecimal.ZERO;
            for (JsonObject r : store.mine("order", req.user)) {
                if ("1".equals(str(r, "type")) && str(r, "createtime").startsWith(month)) {
                    BigDecimal money = new BigDecimal(str(r, "money").isEmpty() ? "0" : str(r, "money"));
                    slavesMonth = slavesMonth.add(money);
                    if (str(r, "createtime").startsWith(today)) {
                        slavesToday = slavesToday.add(money);
                    }
                }
            }
            kanBan.addProperty("slavesMonth", slavesMonth.toPlainString());
            kanBan.addProperty("slavesToday", slavesToday.toPlainString());
            return kanBan;
        });

        s.route("getNewMsgCount.htm", true, req -> {
            int count = 0;
            for (JsonObject m : store.records("message")) {
                if (str(m, "userId").equals(str(req.user, "userId")) && !"1".equals(str(m, "readFlag"))) {
                    count++;
                }
            }
            return count;
        });

        s.route("getDictionary.htm", false, req -> {
            JsonObject dictionaries = store.seed.getAsJsonObject("dictionaries");
            String dictName = req.get("dictName");
            return dictionaries != null && dictionaries.has(dictName) ? dictionaries.get(dictName) : new JsonArray();
        });

        s.route("getAllProTypeList.htm", false, req -> store.seedArray("proTypes"));

        s.route("getSubProTypeList.htm", false, req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.seedArray("proTypes")) {
                if (str(e.getAsJsonObject(), "parentId").equals(req.get("parentId"))) {
                    list.add(e);
                }
            }
            return list;
        });

        s.route("getUpdateVersionList.htm", false, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.seedArray("versions")) {
                if (req.get("type").isEmpty() || req.get("type").equals(str(e.getAsJsonObject(), "type"))) {
                    list.add(e.getAsJsonObject());
                }
            }
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        // 商机首页：轮播图、广告来自参考数据（banners / ads），关联信息为供应、求购、合作信息
        s.route("findbusiness/getIndexDatas.htm", false, req -> {
            JsonObject index = new JsonObject();
            index.addProperty("linkCount", String.valueOf(linkCount(store)));
            index.add("top4List", new JsonArray());
            index.add("adList", first(store.seedArray("ads"), Store.parseInt(req.get("adCount"), 2)));
            index.add("banner", first(store.seedArray("banners"), Store.parseInt(req.get("bannerCount"), 3)));
            return index;
        });

        s.route("findbusiness/getLinkCount.htm", false, req -> String.valueOf(linkCount(store)));

        s.route("getIndexTop.htm", false, req -> {
            String kind = "buy".equals(req.get("type")) ? "gongying" : "caigou";
            return latest(store.records(kind), Store.parseInt(req.get("pagesize"), 5));
        });
    }

    private static int linkCount(Store store) {
        return store.records("gongying").size() + store.records("caigou").size() + store.records("hezuo").size();
    }

    /** 参考数据的前 count 条 */
    private static JsonArray first(JsonArray seed, int count) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < seed.size() && i < count; i++) {
            array.add(seed.get(i));
        }
        return array;
    }

    /** 最新的前 count 条 */
    private static JsonArray latest(List<JsonObject> records, int count) {
        List<JsonObject> list = new ArrayList<>(records);
        Collections.reverse(list);
        JsonArray array = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            array.add(list.get(i));
        }
        return array;
    }
}
