package com.tornevel.stub.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：食用农产品合格证（certificate，编号 no 为 13 位，status "0" 正常 / "1" 作废）、单位签名（sign）、
 * 合格证绑定到档口（bindHashcode）与按单位编号查单位信息
 */
public class CertificateApi {

    static void register(StubServer s) {
        final Store store = s.getStore();

        s.route("insertCertificate.htm", true, req -> {
            JsonObject r = BaseDataApi.fields(req, "proId", "proname", "proamount", "prounit", "compSign", "area", "areaCode",
                    "plateNumber", "userRealName", "userMobile", "compMobile", "gistText", "gistPass");
            String[][] required = {{"proname", "请选择产品"}, {"proamount", "请输入数量"}, {"prounit", "请选择单位"}, {"area", "请选择产地"},
                    {"plateNumber", "请选择运输车辆"}, {"compSign", "请上传法人或经营者签名"}, {"compMobile", "请输入联系电话"}, {"gistPass", "请选择合格方式"}};
            for (String[] f : required) {
                BaseDataApi.required(r, f[0], f[1]);
            }
            try {
                if (new BigDecimal(str(r, "proamount")).signum() <= 0) {
                    throw new StubServer.Refused("数量须大于0");
                }
            } catch (NumberFormatException e) {
                throw new StubServer.Refused("数量格式错误");
            }
            String date = req.get("createtime").isEmpty() ? Store.today() : req.get("createtime");
            r.addProperty("no", new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%07d", Long.parseLong(store.newId())));
            r.addProperty("status", "0");
            r.addProperty("bindHashcode", "");
            r.addProperty("entityName", str(req.user, "entityName"));
            store.add("certificate", r, req.user);
            r.addProperty("createtime", date);
            return r;
        });

        // 开具的合格证
        s.route("getProductCertificateList.htm", true, req -> BaseDataApi.list(store, "certificate", req, "proname", "no"));

        // 收到的合格证：绑定到本单位或本单位档口的
        s.route("getCertificateList.htm", true, req -> {
            List<String> mine = new ArrayList<>();
            mine.add(str(req.user, "hashcode"));
            for (JsonObject d : store.mine("dangkou", req.user)) {
                mine.add(str(d, "hashcode"));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : BaseDataApi.newestFirst(store.records("certificate"))) {
                if (mine.contains(str(c, "bindHashcode"))) {
                    list.add(c);
                }
            }
            req.envelope.addProperty("ext", req.baseUrl.substring(0, req.baseUrl.length() - 1));
            return Store.page(BaseDataApi.filter(list, req.get("keyword"), "proname", "no"), req.get("pageNo"), req.get("pageSize"));
        });

        s.route("cancelCertificate.htm", true, req -> {
            JsonObject c = BaseDataApi.find(store, "certificate", req, "no");
            if (!"0".equals(str(c, "status"))) {
                throw new StubServer.Refused("该合格证已作废");
            }
            c.addProperty("status", "1");
            return null;
        });

        s.route("getCompSign.htm", true, req -> {
            List<JsonObject> signs = store.mine("sign", req.user);
            if (signs.isEmpty()) {
                throw new StubServer.Refused("尚未保存签名，请签名");
            }
            return str(signs.get(0), "path");
        });

        s.route("saveSign.htm", true, req -> {
            String path = req.get("path");
            if (!path.startsWith("upload/") || store.uploadedFile(path.substring("upload/".length())) == null) {
                throw new StubServer.Refused("签名文件不存在");
            }
            store.records("sign").removeAll(store.mine("sign", req.user));
            JsonObject r = new JsonObject();
            r.addProperty("path", path);
            store.add("sign", r, req.user);
            return null;
        });

        s.route("checkProductExsit.htm", true, req -> {
            if (!str(bindable(store, req), "bindHashcode").isEmpty()) {
                req.envelope.addProperty("status", "99");
                req.envelope.addProperty("errorMsg", "该合格证已绑定，是否重新绑定？");
            }
            return null;
        });

        s.route("bindCertificate.htm", true, req -> {
            JsonObject c = bindable(store, req);
            c.addProperty("bindHashcode", req.get("hashcode"));
            c.addProperty("bindtime", Store.now());
            return null;
        });

        s.route("getCompanyInfoByCompNo.htm", true, req -> {
            for (JsonObject u : store.users) {
                if (!req.get("compNo").isEmpty() && req.get("compNo").equals(str(u, "compNo"))) {
                    JsonObject info = BaseDataApi.fields(u, "compNo", "compName", "compContact", "compContactPhone", "compPrincipal",
                            "compPhone", "compAddress", "compType", "compMode");
                    info.addProperty("compCode", str(u, "stepCode").replace(".", ""));
                    return info;
                }
            }
            throw new StubServer.Refused("未找到该单位");
        });
    }

    /** 可绑定的合格证：存在、未作废、未绑定；档口须是本单位或本单位的档口 */
    private static JsonObject bindable(Store store, Request req) {
        String hashcode = req.get("hashcode");
        boolean own = hashcode.equals(str(req.user, "hashcode"));
        for (JsonObject d : store.mine("dangkou", req.user)) {
            own = own || hashcode.equals(str(d, "hashcode"));
        }
        if (hashcode.isEmpty() || !own) {
            throw new StubServer.Refused("请选择本单位的档口");
        }
        for (JsonObject c : store.records("certificate")) {
            if (str(c, "no").equals(req.get("no").trim())) {
                if (!"0".equals(str(c, "status"))) {
                    throw new StubServer.Refused("该合格证已作废");
                }
                return c;
            }
        }
        throw new StubServer.Refused("合格证不存在");
    }
}
