/*
 * A base class for Robolectric tests that run against an in-process stub backend on a fixed port.
 * The stub is held in one static field, so every test class in the JVM shares one server and its
 * store. call posts form requests straight to the stub. register and loginAs use call to build a
 * user, then log in through the real login screen. waitFor drives the main looper until
 * asynchronous callbacks have landed, and findView and findMenu search the view tree for what to
 * click.
 */
package com.tornevel.lenglian;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.SysUserPrivs;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：测试基类：同一JVM里启动后台替身（127.0.0.1:8888），等待主线程回调
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    /**
     * Static and started at most once, so records from earlier tests stay in the store. Tests use
     * fresh phone numbers to keep their data apart.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(8888);
        }
    }

    /** 直接向替身发表单请求，返回应答中的 result；status 不是 "0" 时失败 */
    protected static JsonElement call(String endpoint, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(Http.API_URL + endpoint).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStream in = conn.getInputStream()) {
            // The "\A" delimiter makes Scanner return the whole body as one token.
            JsonObject answer = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            // The failure message is the full answer, so a failing status shows what the stub
            // returned.
            assertEquals(answer.toString(), "0", answer.get("status").getAsString());
            return answer.get("result");
        }
    }

    /** 通过替身注册一个个人会员（地区 合肥市，经营方式 8001） */
    protected static void register(String phone, String password) throws Exception {
        // The steps run in registration order. The token from getToken is needed by createUser,
        // and the captcha is read back from the stub after getCaptcha has issued it for this
        // phone.
        String token = call("getToken.htm", "regionId", "34.01.").getAsString();
        call("getCaptcha.htm", "phone", phone, "type", "0", "clientType", "0");
        call("checkCaptcha.htm", "phone", phone, "type", "0", "clientType", "0", "code", server.captchaFor(phone));
        call("createUser.htm", "token", token, "phone", phone, "userRealName", "张三", "password", password,
                "rePassword", password, "compCode", "ID" + phone, "atypeValue", "8001",
                "compType", "个人", "region", "34.01.", "compAddress", "合肥市", "compBusiness", "冻品");
    }

    /** 注册并在登录页登录（经由 TornevelLoginActivity）；paid 为 true 时先把会员有效期延长一年（仅测试代码可以这样做） */
    protected static User loginAs(String phone, boolean paid) throws Exception {
        register(phone, "abc12345");
        if (paid) {
            // Edits the stub store directly under its lock, as every test in these files does. A
            // chargetodate one year (365 days of milliseconds) ahead makes the member paid.
            synchronized (server.getStore()) {
                server.getStore().findUser(phone).addProperty("chargetodate",
                        new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
            }
        }
        TornevelLoginActivity login = Robolectric.buildActivity(TornevelLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishes only after the asynchronous login succeeds.
        waitFor(login::isFinishing);
        // Each call removes one queued started activity, so the empty loop drains them all.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // 登录页重新打开主页面的请求不留给后面的断言
        }
        return TornevelContext.getInstance().getCurrentUser();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 反复处理主线程消息，直到条件成立（最多10秒） */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for 10 s at most. The final assert calls the condition once more, so a
        // timeout fails with the message instead of returning silently.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("等待超时", condition.call());
    }

    /** 等加载框关闭 */
    protected static void waitLoaded() throws Exception {
        // Counts as loaded when no dialog was ever shown or the latest one is closed.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** 视图树中第一个满足 match 的视图，没有时为 null */
    protected static View findView(View v, Predicate<View> match) {
        // Depth-first, parent before children, so the first match in layout order wins.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findView(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 视图树中 tag 为菜单项且该项满足 match 的入口（工作台格子、子菜单行） */
    protected static View findMenu(View root, Predicate<SysUserPrivs> match) {
        return findView(root, v -> v.getTag() instanceof SysUserPrivs && match.test((SysUserPrivs) v.getTag()));
    }
}
