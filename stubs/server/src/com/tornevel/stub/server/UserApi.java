/*
 * Registers stub handlers on the given StubServer for region lookup, registration, SMS captchas,
 * uploads, login and profile changes, all sharing the in-memory Store: regTokens maps a
 * registration token to a region code, captchas and checkedCaptchas are keyed "phone|type", tokens
 * maps a session token to its user JSON, and passwords are kept apart by userId. Registration
 * needs a set order of calls: getToken issues the registration token, getCaptcha with type "0" and
 * then checkCaptcha mark the phone as verified, and createUser checks both before it adds the user
 * and clears the token and captcha entries. login returns a deep copy of the user with session
 * fields and privs, whose link placeholders are filled from the user's fields.
 */
package com.tornevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：注册（地区、注册凭证、短信验证码、证件号校验、上传、识别、建用户）、登录与个人信息接口
 */
public class UserApi {

    private static final String INDIVIDUAL = "8001";

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getChildrenList.htm", false, req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.seedArray("regions")) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "parent").equals(req.get("parentStepcode"))) {
                    JsonArray pair = new JsonArray();
                    pair.add(str(r, "name"));
                    pair.add(str(r, "code"));
                    list.add(pair);
                }
            }
            return list;
        });

        s.route("getToken.htm", false, req -> {
            if (region(store, req.get("regionId")) == null) {
                throw new StubServer.Refused("请选择所在地区");
            }
            String token = Store.newToken();
            store.regTokens.put(token, req.get("regionId"));
            return token;
        });

        s.route("checkCompanyNoForReg.htm", false, req -> {
            checkRegToken(store, req);
            checkCompNoFree(store, req.get("compNo"));
            return null;
        });

        s.route("getCaptcha.htm", false, req -> {
            String phone = req.get("phone");
            String type = req.get("type");
            if (!phone.matches("^1[0-9]{10}$")) {
                throw new StubServer.Refused("手机号码格式不正确");
            }
            boolean registered = store.findUser(phone) != null;
            if (("0".equals(type) || "2".equals(type)) && registered) {
                throw new StubServer.Refused("该手机号已注册");
            }
            if (!"0".equals(type) && !"2".equals(type) && !registered) {
                throw new StubServer.Refused("该手机号未注册");
            }
            store.newCaptcha(phone, type);
            return null;
        });

        s.route("checkCaptcha.htm", false, req -> {
            String key = req.get("phone") + "|" + req.get("type");
            String code = store.captchas.get(key);
            if (code == null || !code.equals(req.get("code"))) {
                throw new StubServer.Refused("验证码错误");
            }
            store.checkedCaptchas.add(key);
            return null;
        });

        s.route("uploadFile.htm", false, req -> {
            if (req.files.isEmpty()) {
                throw new StubServer.Refused("请选择要上传的文件");
            }
            JsonArray list = new JsonArray();
            for (Request.Upload upload : req.files) {
                list.add(store.saveUpload(upload));
            }
            return list;
        });

        // 图片识别需要外部识别服务，替身无法识别：返回空结果，客户端提示重新上传或手工填写
        s.route("getIdCardInfo.htm", false, req -> "");
        s.route("getBusLicenseInfo.htm", false, req -> "");

        s.route("createUser.htm", false, req -> createUser(store, req));

        s.route("login.htm", false, req -> {
            JsonObject user = store.findUser(req.get("userName"));
            if (user == null || !req.get("password").equals(store.passwords.get(str(user, "userId")))) {
                throw new StubServer.Refused("用户名或密码错误");
            }
            String token = Store.newToken();
            store.tokens.put(token, user);
            return loginView(store, user, token, req.baseUrl);
        });

        s.route("logout.htm", true, req -> {
            store.tokens.remove(req.get("token"));
            return null;
        });

        s.route("changePassword.htm", true, req -> {
            String userId = str(req.user, "userId");
            if (!req.get("oldPassword").equals(store.passwords.get(userId))) {
                throw new StubServer.Refused("原密码错误");
            }
            if (req.get("newPassword1").isEmpty()) {
                throw new StubServer.Refused("请输入新密码");
            }
            if (!req.get("newPassword1").equals(req.get("newPassword2"))) {
                throw new StubServer.Refused("两次输入的新密码不一致");
            }
            store.passwords.put(userId, req.get("newPassword1"));
            return null;
        });

        s.route("updateUserinfo.htm", true, req -> {
            for (String key : new String[]{"userRealName", "userMobile", "userSex", "userAddress", "userPortrait"}) {
                if (!req.get(key).isEmpty()) {
                    req.user.addProperty(key, req.get(key));
                }
            }
            return null;
        });
    }

    private static JsonObject region(Store store, String code) {
        for (JsonElement e : store.seedArray("regions")) {
            if (!code.isEmpty() && code.equals(str(e.getAsJsonObject(), "code"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String checkRegToken(Store store, Request req) {
        String regionId = store.regTokens.get(req.get("token"));
        if (regionId == null) {
            throw new StubServer.Refused("注册凭证已失效，请重新选择所在地区");
        }
        return regionId;
    }

    private static void checkCompNoFree(Store store, String compNo) {
        if (compNo.isEmpty()) {
            throw new StubServer.Refused("请输入证件号码");
        }
        for (JsonObject u : store.users) {
            if (compNo.equalsIgnoreCase(str(u, "compNo"))) {
                throw new StubServer.Refused("该证件号码已注册");
            }
        }
    }

    private static boolean inDictionary(Store store, String dictName, String value) {
        JsonObject dictionaries = store.seed.getAsJsonObject("dictionaries");
        if (dictionaries != null && dictionaries.has(dictName)) {
            for (JsonElement e : dictionaries.getAsJsonArray(dictName)) {
                if (value.equals(str(e.getAsJsonObject(), "value"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 注册：会员一律按年收费（ischarge "1"），缴费有效期到注册当日为止 */
    private static Object createUser(Store store, Request req) {
        checkRegToken(store, req);
        String phone = req.get("phone");
        String captchaKey = phone + "|0";
        if (!store.checkedCaptchas.contains(captchaKey)) {
            throw new StubServer.Refused("请先获取并验证短信验证码");
        }
        if (store.findUser(phone) != null) {
            throw new StubServer.Refused("该手机号已注册");
        }
        if (req.get("userRealName").isEmpty()) {
            throw new StubServer.Refused("请输入真实姓名");
        }
        if (req.get("password").isEmpty() || !req.get("password").equals(req.get("rePassword"))) {
            throw new StubServer.Refused("两次输入的密码不一致");
        }
        String mode = req.get("atypeValue");
        if ("4002".equals(mode)) {
            throw new StubServer.Refused("农贸经营者不支持在线注册，请联系所在农贸市场进行开户");
        }
        if (!inDictionary(store, "企业经营方式", mode)) {
            throw new StubServer.Refused("请选择经营方式");
        }
        String compCode = req.get("compCode").toUpperCase();
        checkCompNoFree(store, compCode);
        JsonObject region = region(store, req.get("region"));
        if (region == null) {
            throw new StubServer.Refused("请选择所在地区");
        }
        String compName = INDIVIDUAL.equals(mode) ? req.get("userRealName") : req.get("compName");
        if (compName.isEmpty()) {
            throw new StubServer.Refused("请输入企业名称");
        }

        JsonObject u = new JsonObject();
        JsonObject defaults = store.seed.getAsJsonObject("userDefaults");
        if (defaults != null) {
            for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
                u.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String userId = store.newId();
        u.addProperty("userId", userId);
        u.addProperty("userName", phone);
        u.addProperty("userRealName", req.get("userRealName"));
        u.addProperty("userMobile", phone);
        u.addProperty("userPortrait", "");
        u.addProperty("userAddress", req.get("compAddress"));
        u.addProperty("userType", "0");
        u.addProperty("ischarge", "1");
        u.addProperty("chargetodate", Store.today());
        u.addProperty("compId", store.newId());
        u.addProperty("hashcode", Store.newToken());
        u.addProperty("compNo", compCode);
        u.addProperty("compName", compName);
        u.addProperty("entityName", compName);
        u.addProperty("entityCode", compCode);
        u.addProperty("compMode", mode);
        u.addProperty("compType", req.get("compType"));
        u.addProperty("compPrincipal", INDIVIDUAL.equals(mode) ? req.get("userRealName") : req.get("revpeopleName"));
        u.addProperty("compPhone", phone);
        u.addProperty("compContact", req.get("userRealName"));
        u.addProperty("compContactPhone", phone);
        u.addProperty("compFax", "");
        u.addProperty("compAddress", req.get("compAddress"));
        u.addProperty("compBusiness", req.get("compBusiness"));
        u.addProperty("compOutdate", req.get("compOutdate"));
        u.addProperty("compCodeImg", req.get("compCodeImgPath"));
        u.addProperty("otherCodeType", req.get("otherCodeType"));
        u.addProperty("otherCode", req.get("otherCode"));
        u.addProperty("otherCodeDate", req.get("otherCodeDate"));
        u.addProperty("otherCodeImg", req.get("otherCodeImgPath"));
        u.addProperty("stepCode", str(region, "code"));
        u.addProperty("deptId", "");
        u.addProperty("longitude", req.get("longitude"));
        u.addProperty("latitude", req.get("latitude"));
        u.addProperty("createtime", Store.now());
        store.users.add(u);
        store.passwords.put(userId, req.get("password"));
        store.regTokens.remove(req.get("token"));
        store.captchas.remove(captchaKey);
        store.checkedCaptchas.remove(captchaKey);
        return null;
    }

    /** 登录应答：用户信息 + token + 服务器当日 nowdate + 地址 + 菜单权限 privs */
    static JsonObject loginView(Store store, JsonObject user, String token, String baseUrl) {
        JsonObject view = user.deepCopy();
        view.addProperty("token", token);
        view.addProperty("nowdate", Store.today());
        view.addProperty("httppath", baseUrl);
        view.addProperty("webpath", baseUrl.substring(0, baseUrl.length() - 1));
        JsonArray privs = new JsonArray();
        for (JsonElement e : store.seedArray("privs")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("usfuLinkPath", fill(str(p, "usfuLinkPath"), user));
            privs.add(p);
        }
        view.add("privs", privs);
        return view;
    }

    /** 链接中的 ${字段} 换成用户的该字段，如 ${compNo} */
    private static String fill(String link, JsonObject user) {
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(link);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(str(user, m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
