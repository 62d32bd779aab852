package com.tornevel.stub.server;

import com.google.gson.JsonObject;

import static com.tornevel.stub.server.Store.str;

/**
 * 描述：电脑端扫码登录：电脑网页取二维码（getLoginQrcode），App 扫码确认（loginForQrcode），
 * 电脑网页轮询登录结果（checkQrcodeLogin）。二维码内容为 1 位标志 + 32 位 code，App 只发 code
 */
public class SharedApi {

    static void register(StubServer s) {
        Store store = s.getStore();

        s.route("getLoginQrcode.htm", false, req -> {
            JsonObject qrcode = new JsonObject();
            qrcode.addProperty("code", Store.newToken());
            qrcode.addProperty("userName", "");
            store.add("pcLogin", qrcode, null);
            return str(qrcode, "code");
        });

        s.route("loginForQrcode.htm", true, req -> {
            JsonObject qrcode = qrcode(store, req.get("code"));
            if (qrcode == null || !str(qrcode, "userName").isEmpty()) {
                throw new StubServer.Refused("二维码已失效，请在电脑端刷新后重新扫描");
            }
            String token = Store.newToken();
            store.tokens.put(token, req.user);
            qrcode.addProperty("userName", str(req.user, "userName"));
            qrcode.addProperty("token", token);
            return null;
        });

        s.route("checkQrcodeLogin.htm", false, req -> {
            JsonObject qrcode = qrcode(store, req.get("code"));
            if (qrcode == null) {
                throw new StubServer.Refused("二维码已失效");
            }
            JsonObject login = new JsonObject();
            login.addProperty("userName", str(qrcode, "userName"));
            login.addProperty("token", str(qrcode, "token"));
            return login;
        });
    }

    private static JsonObject qrcode(Store store, String code) {
        for (JsonObject r : store.records("pcLogin")) {
            if (str(r, "code").equals(code)) {
                return r;
            }
        }
        return null;
    }
}
