/*
 * Shared steps for the bill, customer and ledger tests. `login` registers a new phone number,
 * marks the account in the stub store as paid until a year from now with the given `needKucun`,
 * signs in through the login screen, and builds the main screen. It sets `user` and `main`, which
 * `openTile` and the stub-call helpers need, so `login` must run first. `start`, `returnResult`
 * and `deliver` stand in for Android screen switching: they build the next screen from the intent
 * the current one fired, or hand results and intents back by reflection. The list helpers add one
 * to positions to skip the XListView header.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;

import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.model.User;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertNotNull;

/**
 * 描述：单据、客户、台账测试的公共步骤：登录一个已付费会员，从工作台点菜单打开页面，接住页面打开的下一页
 */
public abstract class OrderTestBase extends StubTestBase {

    /**
     * A static count shared by every test in the JVM; each `login` increments it to make a new
     * number.
     */
    private static int counter = 0;
    protected User user;
    protected TornevelMainActivity main;

    /** 每个测试用一个新手机号（13400000001 起）注册并在登录页登录已付费会员；needKucun 为 "-1" 时允许修改销售单 */
    protected User login(String needKucun) throws Exception {
        // With counter 1, this gives "13400000001".
        String phone = String.format("134%08d", ++counter);
        register(phone, "abc12345");
        synchronized (server.getStore()) {
            JsonObject u = server.getStore().findUser(phone);
            u.addProperty("needKucun", needKucun);
            // Sets the paid-until date one year ahead. The `365L` keeps the product in `long`,
            // since 365 × 24 × 3600 × 1000 = 31,536,000,000 is larger than the `int` range.
            u.addProperty("chargetodate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
        }
        TornevelLoginActivity login = Robolectric.buildActivity(TornevelLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // Takes the intent the login screen fired; the main screen is built on its own below.
        Shadows.shadowOf(login).getNextStartedActivity();
        user = TornevelContext.getInstance().getCurrentUser();
        main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        idle();
        return user;
    }

    /** 点工作台上名为 name 的菜单，启动它打开的页面 */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openTile(String name) throws Exception {
        // Searches the main screen's view tree for the tile whose `getUsmeName()` equals `name`;
        // the assert fails the test if no tile matches.
        View tile = findMenu(main.getWindow().getDecorView(), p -> name.equals(p.getUsmeName()));
        assertNotNull("菜单 " + name, tile);
        tile.performClick();
        T screen = (T) start(main);
        waitLoaded();
        return screen;
    }

    /** 启动 from 刚打开的页面（不带结果的按 startActivity，带请求码的也一样启动） */
    protected static Activity start(Activity from) throws Exception {
        // Each call takes the next intent fired by `from`, so calls must follow the order in which
        // the screens were launched. The new screen is built from the intent's component class
        // with that same intent.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("没有打开新页面", intent);
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        Activity a = (Activity) Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        idle();
        return a;
    }

    /** 把 child 的结果按请求码 requestCode 交回 parent */
    protected static void returnResult(Activity parent, Activity child, int requestCode) throws Exception {
        ShadowActivity sc = Shadows.shadowOf(child);
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        // Calls `parent`'s protected `onActivityResult` with the given request code and the result
        // code and intent set on `child`.
        m.invoke(parent, requestCode, sc.getResultCode(), sc.getResultIntent());
        idle();
    }

    /** from 刚以 startActivity 回到 target（singleTask 页面）：交给 target 的 onNewIntent */
    protected static void deliver(Activity target, Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("没有回到上一页", intent);
        // `getDeclaredMethod` finds only an `onNewIntent` declared by the target's own class; an
        // inherited one would throw `NoSuchMethodException`.
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(target, intent);
        idle();
    }

    /** 经替身新增本单位的客户（type 2）或供应商（type 1） */
    protected void addCustomer(String type, String name, String no) throws Exception {
        // Stores a company without a registered account (empty `hashcode`), with empty tags and
        // empty JSON arrays for contacts and certificates.
        call("addCustomer.htm", "token", user.getToken(), "type", type, "regType", "1", "hashcode", "", "compName", name,
                "compNo", no, "compPrincipal", "李四", "compPhone", "13900000000", "compAddress", "合肥市蜀山区",
                "price", "", "tags", "", "contacts", "[]", "cers", "[]");
    }

    /** 经替身新增一个商品（蔬菜类） */
    protected void addProduct(String procode, String proname, String price) throws Exception {
        call("addUserProduct.htm", "token", user.getToken(), "protype", "5.1.", "procode", procode, "proname", proname,
                "proUnit", "公斤", "price", price, "isSc", "0");
    }

    /** 点列表第 index 行数据（XListView 带头部，位置加一） */
    protected static void clickRow(ListView list, int index) {
        // The adapter position is index + 1 because the header takes position 0; the row view is
        // passed as the clicked view, with id 0.
        list.performItemClick(row(list, index), index + 1, 0);
        idle();
    }

    /** 列表第 index 行数据的视图（已绑定数据和点击） */
    protected static View row(ListView list, int index) {
        // Builds a new row view through the header-wrapped adapter (no view to reuse), so the row
        // has its data and click handlers bound.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** 让延时显示的弹窗显示出来，返回最近显示的弹窗的内容 */
    protected static View popup() {
        // Runs the main looper 300 ms ahead so popups shown with a delay appear before their
        // content is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        return latestPopup().getContentView();
    }

    protected static android.widget.PopupWindow latestPopup() {
        return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 列表的数据行数（不算头尾） */
    protected static int rows(ListView list) {
        // Counts through the wrapped adapter so the header and footer are left out; this cast
        // needs the list to use a `HeaderViewListAdapter`.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** 经替身开一张单据（type 1 出库、2 入库），两行明细，返回单号 */
    protected String saveBill(String type, String oname, String ocode) throws Exception {
        // The two lines total 10 × 2.5 = 25 and 5 × 3 = 15, so each bill is worth 40.
        String lines = "[{\"procode\":\"6901234567892\",\"proname\":\"白菜\",\"protype\":\"5.1.\",\"proIpc\":\"20261201\",\"pici\":\"P01\",\"price\":\"2.5\",\"proCount\":\"10\",\"total\":\"25\"},"
                + "{\"procode\":\"6901234567893\",\"proname\":\"萝卜\",\"protype\":\"5.1.\",\"proIpc\":\"20261202\",\"pici\":\"P02\",\"price\":\"3\",\"proCount\":\"5\",\"total\":\"15\"}]";
        call("saveOrder.htm", "token", user.getToken(), "type", type, "ocode", ocode, "oentityname", oname, "omanager", "李四",
                "otel", "13900000000", "oaddress", "合肥", "oentityid", "", "entityname", user.getEntityName(), "manager", "张三",
                "tel", user.getUserMobile(), "address", "合肥", "state", "0", "remark", "", "jsonStr", lines, "userRealName", "张三");
        synchronized (server.getStore()) {
            java.util.List<JsonObject> mine = server.getStore().mine("order", server.getStore().findUser(user.getUserMobile()));
            // Returns the number of the last order in the user's list, which is the bill just
            // saved.
            return com.tornevel.stub.server.Store.str(mine.get(mine.size() - 1), "billNumber");
        }
    }
}
