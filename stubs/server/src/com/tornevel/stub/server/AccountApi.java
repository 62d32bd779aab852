package com.tornevel.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：账号与会员费接口：站点用户、单据自动打印、年费标准与下单（签名的支付宝订单串，付款由支付宝完成，替身不会把订单记为已付）、
 * 我的订单、意见反馈、系统消息、更换手机号、账号绑定企业、商品支付信息。
 * 记录种类：payOrder（订单，status "0" 待支付）、feedback、message（userId、title、content、readFlag）。
 */
public class AccountApi {

    private static KeyPair signKey;

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("addUserinfo.htm", true, req -> {
            String mobile = req.get("userMobile");
            if (req.get("userRealName").isEmpty()) {
                throw new StubServer.Refused("请输入姓名");
            }
            if (!mobile.matches("^1[0-9]{10}$")) {
                throw new StubServer.Refused("手机号码格式不正确");
            }
            if (store.findUser(mobile) != null) {
                throw new StubServer.Refused("该手机号已注册");
            }
            if (req.get("password").isEmpty()) {
                throw new StubServer.Refused("请输入密码");
            }
            // 站点用户属于创建者的单位：带上单位信息与会员状态
            JsonObject u = req.user.deepCopy();
            String userId = store.newId();
            u.addProperty("userId", userId);
            u.addProperty("userName", mobile);
            u.addProperty("userMobile", mobile);
            u.addProperty("userRealName", req.get("userRealName"));
            u.addProperty("userSex", req.get("userSex"));
            u.addProperty("userPortrait", "");
            u.addProperty("deptId", req.get("deptId"));
            u.addProperty("createtime", Store.now());
            store.users.add(u);
            store.passwords.put(userId, req.get("password"));
            return null;
        });

        s.route("getCompanyAutoPrint.htm", true, req -> str(req.user, "autoPrint").isEmpty() ? "1" : str(req.user, "autoPrint"));

        s.route("updateCompanyAutoPrint.htm", true, req -> {
            String autoPrint = req.get("autoPrint");
            if (!"0".equals(autoPrint) && !"1".equals(autoPrint)) {
                throw new StubServer.Refused("请选择是否自动打印");
            }
            for (JsonObject u : store.users) {
                if (str(u, "hashcode").equals(str(req.user, "hashcode"))) {
                    u.addProperty("autoPrint", autoPrint);
                }
            }
            return null;
        });

        s.route("getPayStand.htm", true, req -> {
            JsonObject stand = store.seed.getAsJsonObject("payStand").deepCopy();
            stand.addProperty("compName", str(req.user, "compName"));
            stand.addProperty("userMobile", str(req.user, "userMobile"));
            stand.addProperty("userRealName", str(req.user, "userRealName"));
            stand.addProperty("chargetodate", str(req.user, "chargetodate"));
            return stand;
        });

        s.route("pay/getProductPayInfo.htm", false, req -> {
            for (JsonElement e : store.seedArray("goods")) {
                if (str(e.getAsJsonObject(), "id").equals(req.get("id"))) {
                    return e;
                }
            }
            throw new StubServer.Refused("商品不存在");
        });

        s.route("pay.htm", true, req -> {
            int count = Store.parseInt(req.get("paycount"), 0);
            if (count < 1) {
                throw new StubServer.Refused("请选择购买数量");
            }
            BigDecimal total;
            try {
                total = new BigDecimal(req.get("money")).multiply(new BigDecimal(req.get("zhekou").isEmpty() ? "1" : req.get("zhekou")))
                        .multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
            } catch (NumberFormatException e) {
                throw new StubServer.Refused("金额不正确");
            }
            JsonObject order = new JsonObject();
            order.addProperty("userId", str(req.user, "userId"));
            order.addProperty("goodsName", req.get("productName"));
            order.addProperty("paycount", String.valueOf(count));
            order.addProperty("money", total.toPlainString());
            order.addProperty("type", req.get("type"));
            order.addProperty("payType", req.get("payType"));
            order.addProperty("payId", req.get("payId"));
            order.addProperty("address", req.get("address"));
            order.addProperty("isticket", req.get("isticket"));
            order.addProperty("ticketTitle", req.get("ticketTitle"));
            order.addProperty("status", "0");
            store.add("payOrder", order, req.user);
            message(store, req.user, "订单待支付", "您的订单「" + req.get("productName") + "」已生成，金额 " + total.toPlainString() + " 元，待支付。");
            return orderString(order);
        });

        s.route("orderList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : store.records("payOrder")) {
                if (str(o, "userId").equals(str(req.user, "userId")) && str(o, "goodsName").contains(req.get("productName"))
                        && (req.get("type").isEmpty() || req.get("type").equals(str(o, "status")))) {
                    list.add(o);
                }
            }
            Collections.reverse(list);
            return Store.page(list, req.get("pageNo"), req.get("pageSize"));
        });

        s.route("feedback.htm", true, req -> {
            if (req.get("content").trim().isEmpty()) {
                throw new StubServer.Refused("请输入反馈内容");
            }
            JsonObject f = new JsonObject();
            f.addProperty("userId", str(req.user, "userId"));
            f.addProperty("content", req.get("content"));
            store.add("feedback", f, req.user);
            message(store, req.user, "意见反馈已收到", "您提交的意见反馈：<br/>" + req.get("content") + "<br/>我们已收到，感谢您的支持。");
            return null;
        });

        s.route("getMessageList.htm", true, req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : store.records("message")) {
                if (str(m, "userId").equals(str(req.user, "userId"))) {
                    list.add(m);
                }
            }
            Collections.reverse(list);
            JsonObject page = Store.page(list, req.get("pageNo"), req.get("pageSize"));
            page.add("list", page.remove("data"));
            return page;
        });

        s.route("updateMsgReadStatus.htm", true, req -> {
            for (JsonObject m : store.records("message")) {
                if (str(m, "id").equals(req.get("id")) && str(m, "userId").equals(str(req.user, "userId"))) {
                    m.addProperty("readFlag", "1");
                    return null;
                }
            }
            throw new StubServer.Refused("消息不存在");
        });

        s.route("updateUserPhone.htm", true, req -> {
            String phone = req.get("newPhone");
            String key = phone + "|2";
            if (!phone.matches("^1[0-9]{10}$")) {
                throw new StubServer.Refused("手机号码格式不正确");
            }
            if (store.findUser(phone) != null) {
                throw new StubServer.Refused("该手机号已注册");
            }
            if (!req.get("code").equals(store.captchas.get(key))) {
                throw new StubServer.Refused("验证码错误");
            }
            store.captchas.remove(key);
            if (str(req.user, "userName").equals(str(req.user, "userMobile"))) {
                req.user.addProperty("userName", phone);
            }
            req.user.addProperty("userMobile", phone);
            store.tokens.values().removeIf(u -> u == req.user);
            return null;
        });

        s.route("bindCompany.htm", true, req -> bindCompany(store, req));
    }

    /** 账号绑定企业：校验后写入单位信息（userType 改为 "0"），会员缴费状态不变 */
    private static Object bindCompany(Store store, Request req) {
        String[][] required = {{"compName", "企业名称不能为空"}, {"compNo", "统一社会信用代码不能为空"},
                {"compPrincipal", "法定代表人不能为空"}, {"compType", "请选择企业类型"}, {"compAddress", "企业地址不能为空"}};
        for (String[] r : required) {
            if (req.get(r[0]).trim().isEmpty()) {
                throw new StubServer.Refused(r[1]);
            }
        }
        String mode = req.get("compMode");
        boolean known = false;
        for (JsonElement e : store.seed.getAsJsonObject("dictionaries").getAsJsonArray("企业经营方式")) {
            known |= mode.equals(str(e.getAsJsonObject(), "value"));
        }
        if (!known || "8001".equals(mode)) {
            throw new StubServer.Refused("请选择经营方式");
        }
        JsonObject region = null;
        for (JsonElement e : store.seedArray("regions")) {
            if (str(e.getAsJsonObject(), "code").equals(req.get("region"))) {
                region = e.getAsJsonObject();
            }
        }
        if (region == null) {
            throw new StubServer.Refused("请选择所在地区");
        }
        String compNo = req.get("compNo").toUpperCase();
        for (JsonObject u : store.users) {
            if (u != req.user && compNo.equalsIgnoreCase(str(u, "compNo")) && !str(u, "hashcode").equals(str(req.user, "hashcode"))) {
                throw new StubServer.Refused("该统一社会信用代码已被其他账号绑定");
            }
        }
        JsonObject u = req.user;
        if (str(u, "hashcode").isEmpty()) {
            u.addProperty("hashcode", Store.newToken());
            u.addProperty("compId", store.newId());
        }
        u.addProperty("userType", "0");
        u.addProperty("compNo", compNo);
        u.addProperty("compName", req.get("compName"));
        u.addProperty("entityName", req.get("compName"));
        u.addProperty("entityCode", compNo);
        u.addProperty("compPrincipal", req.get("compPrincipal"));
        u.addProperty("compMode", mode);
        u.addProperty("compType", req.get("compType"));
        u.addProperty("compAddress", req.get("compAddress"));
        u.addProperty("compBusiness", req.get("compBusiness"));
        u.addProperty("compImgs", req.get("compImgs"));
        u.addProperty("stepCode", str(region, "code"));
        return UserApi.loginView(store, u, req.get("token"), req.baseUrl);
    }

    private static void message(Store store, JsonObject user, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", str(user, "userId"));
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("readFlag", "0");
        store.add("message", m, user);
    }

    /** 支付宝 App 支付的订单串：参数按键排序，用替身启动时生成的 RSA2 密钥签名 */
    private static String orderString(JsonObject order) throws Exception {
        // The key pair is generated on the first order string and then kept in this static field
        // for the rest of the process, so every order from one run is signed with the same key.
        // Alipay checks an App-payment order string against the public key registered for its
        // app_id. A string that carries app_id "stub" and is signed with this locally generated
        // key therefore cannot pass that check, unlike an order string signed with a merchant key
        // that Alipay holds.
        if (signKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signKey = generator.generateKeyPair();
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(order, "id"));
        biz.addProperty("total_amount", str(order, "money"));
        biz.addProperty("subject", str(order, "goodsName"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", "stub");
        params.put("biz_content", biz.toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", str(order, "createtime"));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signKey.getPrivate());
        signature.update(content.toString().getBytes("UTF-8"));
        return encoded + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(signature.sign()), "UTF-8");
    }
}
