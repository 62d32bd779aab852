/*
 * Checks the annual membership fee rules through the main work tab, driven by Robolectric. Each
 * test registers a member and rewrites that user's ischarge and chargetodate in the server store.
 * It then logs in through the real login screen, taps work tiles by tag and inspects the Intent
 * each tap produces. The helpers run in the order member, then prepare, login and main, and they
 * share the logged-in user held by TornevelContext. logOut clears that user after every test. The
 * payment tests push TornevelPayActivity to its failure toast, then read the newest payOrder
 * record to confirm that nothing was recorded as paid.
 */
package com.tornevel.lenglian.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.activity.TornevelPayActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.service.bluetooth.activity.TornevelAddBluetoothPrinterActivity;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.WorkTabTestBase;
import com.tornevel.lenglian.work.activity.TornevelCertificateActivity;
import com.tornevel.lenglian.work.canyin.activity.TornevelCanYinManagerActivity;
import com.tornevel.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：会员年费规则（到期、剩1-29天提醒、永久会员）、工作台、缴年费、买打印机、子菜单
 */
public class MembershipFeeTest extends WorkTabTestBase {

    @org.junit.After
    public void logOut() {
        // Clearing the current user stops the next test's main screen from starting already logged
        // in as this test's member.
        TornevelContext.getInstance().setCurrentUser(null, "");
    }

    /** 注册并登录一个会员：ischarge 与缴费到期日（今天起 daysLeft 天，仅测试代码这样设置） */
    static User member(String phone, String ischarge, int daysLeft) throws Exception {
        // The store is edited before logging in, so the User returned by login already carries the
        // chosen ischarge and chargetodate.
        prepare(phone, ischarge, daysLeft);
        return login(phone);
    }

    static void prepare(String phone, String ischarge, int daysLeft) throws Exception {
        register(phone, "abc12345");
        // Store edits are made while holding the store's monitor, the same lock every test takes
        // before reading the store.
        synchronized (server.getStore()) {
            JsonObject u = server.getStore().findUser(phone);
            u.addProperty("ischarge", ischarge);
            // The L suffix makes the product a long, because 30 days is 2,592,000,000 ms, which is
            // past int's 2,147,483,647. A daysLeft of -100 gives a date 100 days in the past, and
            // 0 gives today's date.
            u.addProperty("chargetodate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysLeft * 86400000L)));
        }
    }

    static User login(String phone) throws Exception {
        // A fresh login activity is built and taken to resumed on every call, so each login starts
        // from empty fields.
        TornevelLoginActivity login = Robolectric.buildActivity(TornevelLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing is taken as a successful login, and the user then held by
        // TornevelContext is returned.
        waitFor(login::isFinishing);
        return TornevelContext.getInstance().getCurrentUser();
    }

    /** 在工作台点菜单，返回它要打开的页面 */
    static Intent tap(TornevelMainActivity main, String usmeId) {
        tagged(main.getWindow().getDecorView(), usmeId).performClick();
        // getNextStartedActivity removes the Intent it returns, so several taps on the same main
        // screen each yield their own Intent.
        return shadowOf(main).getNextStartedActivity();
    }

    static TornevelMainActivity main() {
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        // Pending main-looper work runs before the caller looks for tiles.
        idle();
        return main;
    }

    @Test
    public void feeRuleForWorkTiles() throws Exception {
        // ischarge "1" with 0 days left makes the Kh tile open the fee payment page instead of its
        // own screen.
        member("13300000021", "1", 0);
        Intent pay = tap(main(), "Kh");
        assertEquals(TornevelPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("安徽冷链年费", pay.getStringExtra("title"));

        // With 10 days left, the same tile opens the customer manager.
        member("13300000022", "1", 10);
        assertTrue(tap(main(), "Kh").getComponent().getClassName().endsWith("TornevelCustomerManagerActivity"));

        // ischarge "0" with a date 100 days past still opens the purchase-order screen from Cgd.
        member("13300000023", "0", -100);
        assertTrue(tap(main(), "Cgd").getComponent().getClassName().endsWith("TornevelCaiGouOrderManagerActivity"));
    }

    @Test
    public void renewalTipOnlyWithOneTo29DaysLeft() throws Exception {
        // Each pair is {daysLeft, 1 if the renewal tip must show}: 10 shows it, while 30 and 0 do
        // not.
        int[][] cases = {{10, 1}, {30, 0}, {0, 0}};
        for (int i = 0; i < cases.length; i++) {
            // Appending the index gives the numbers 13300000030 to 13300000032, so every case is a
            // newly registered member.
            member("1330000003" + i, "1", cases[i][0]);
            TornevelMainActivity main = main();
            // Moves the main looper clock four seconds ahead so any tip posted with a delay has
            // had time to appear.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(4));
            View tip = popupView(R.id.pay_tips_content);
            assertEquals("剩余天数 " + cases[i][0], cases[i][1] == 1, tip != null);
            if (tip != null) {
                // The tip must quote the member's charge-to date. It is closed so that the next
                // iteration cannot find this popup.
                assertTrue(((TextView) tip).getText().toString().contains(TornevelContext.getInstance().getCurrentUser().getChargetodate()));
                tip.getRootView().findViewById(R.id.pay_tips_close).performClick();
            }
        }
    }

    @Test
    public void workTabCountersAndPlaceholder() throws Exception {
        // Logged out, a click on panel_layout must lead to the login screen.
        TornevelContext.getInstance().setCurrentUser(null, "");
        TornevelMainActivity out = main();
        out.findViewById(R.id.panel_layout).performClick();
        assertEquals(TornevelLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        // main is built before the member logs in, so the counters of an already open work tab are
        // expected to refresh after a login.
        TornevelMainActivity main = main();
        member("13300000041", "1", 100);
        View kh = tagged(main.getWindow().getDecorView(), "Kh");
        waitFor(() -> "0".equals(((TextView) kh.findViewWithTag("total")).getText().toString()));
        // The second user is only prepared and not logged in, so that two customer records can be
        // added under that owner before its login.
        prepare("13300000042", "1", 100);
        synchronized (server.getStore()) {
            JsonObject owner = server.getStore().findUser("13300000042");
            server.getStore().add("customer", new JsonObject(), owner);
            server.getStore().add("customer", new JsonObject(), owner);
        }
        login("13300000042");
        View kh2 = tagged(main.getWindow().getDecorView(), "Kh");
        waitFor(() -> "2".equals(((TextView) kh2.findViewWithTag("total")).getText().toString()));
        // Both the total and add counters read 2 for this owner.
        assertEquals("2", ((TextView) kh2.findViewWithTag("add")).getText().toString());
    }

    @Test
    public void payingTheFeeFailsAndMemberStaysUnpaid() throws Exception {
        User u = member("13300000051", "1", 0);
        TornevelMainActivity main = main();
        // The pay page is built from the Intent that the Kh tap produced for a member with no days
        // left.
        TornevelPayActivity pay = Robolectric.buildActivity(TornevelPayActivity.class, tap(main, "Kh")).setup().get();
        // 收费标准先到（否则弹窗再请求一次，后到的应答会把年数重置为1）
        waitFor(() -> ((TextView) pay.findViewById(R.id.total_price)).getText().toString().contains("365"));
        // vip_layout brings up the year options, and "5年" is picked from them.
        pay.findViewById(R.id.vip_layout).performClick();
        later();
        clickText("5年");
        // Five years is 5 × 365 = 1825.
        waitFor(() -> ((TextView) pay.findViewById(R.id.total_price)).getText().toString().contains("1825"));
        pay.findViewById(R.id.pay_order).performClick();
        // The payment ends in the "支付失败" toast, and the page stays open.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!pay.isFinishing());
        // Neither the logged-in user nor the stored user gets a new charge-to date after the
        // failed payment.
        assertEquals(u.getChargetodate(), TornevelContext.getInstance().getCurrentUser().getChargetodate());
        synchronized (server.getStore()) {
            assertEquals(u.getChargetodate(), Store.str(server.getStore().findUser("13300000051"), "chargetodate"));
            // The newest payOrder record is the one this payment created: it has money "1825.00"
            // and status "0".
            JsonObject order = server.getStore().records("payOrder").get(server.getStore().records("payOrder").size() - 1);
            assertEquals("1825.00", Store.str(order, "money"));
            assertEquals("0", Store.str(order, "status"));
        }
    }

    @Test
    public void buysBluetoothPrinterFromServiceTab() throws Exception {
        member("13300000061", "1", 100);
        TornevelMainActivity main = main();
        // tab_threebg switches to the service tab, whose buy button starts the printer purchase
        // page.
        main.findViewById(R.id.tab_threebg).performClick();
        idle();
        main.findViewById(R.id.buy).performClick();
        TornevelAddBluetoothPrinterActivity buy = Robolectric.buildActivity(TornevelAddBluetoothPrinterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The price arrives after loading, so the test waits for text starting with 380 before
        // filling in the form.
        waitFor(() -> ((TextView) buy.findViewById(R.id.money)).getText().toString().startsWith("380"));
        ((EditText) buy.findViewById(R.id.realname)).setText("张三");
        ((EditText) buy.findViewById(R.id.userMobile)).setText("13300000061");
        ((EditText) buy.findViewById(R.id.address)).setText("合肥市蜀山区长江西路1号");
        buy.findViewById(R.id.sure).performClick();
        Intent i = shadowOf(buy).getNextStartedActivity();
        // Confirming the purchase starts the pay page with type extra "3".
        assertEquals("3", i.getStringExtra("type"));
        TornevelPayActivity pay = Robolectric.buildActivity(TornevelPayActivity.class, i).setup().get();
        pay.findViewById(R.id.pay_order).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.getStore()) {
            JsonObject order = server.getStore().records("payOrder").get(server.getStore().records("payOrder").size() - 1);
            // The printer order is saved under goodsName "蓝牙打印机" and left at status "0".
            assertEquals("蓝牙打印机", Store.str(order, "goodsName"));
            assertEquals("0", Store.str(order, "status"));
        }
    }

    @Test
    public void subMenusFromPrivileges() throws Exception {
        member("13300000071", "1", 100);
        TornevelMainActivity main = main();
        // The Hgz tile leads to the certificate page, whose own sub-menu must contain Kjhgz.
        TornevelCertificateActivity cert = Robolectric.buildActivity(TornevelCertificateActivity.class, tap(main, "Hgz")).setup().get();
        assertTrue(tagged(cert.getWindow().getDecorView(), "Kjhgz") != null);
        TornevelCanYinManagerActivity cy = Robolectric.buildActivity(TornevelCanYinManagerActivity.class, tap(main, "Cygl")).setup().get();
        View food = tagged(cy.getWindow().getDecorView(), "Cpgl");
        assertTrue(food != null);
        // The Cygl page shows Cpgl but not Kjhgz, so each page builds only its own sub-entries.
        assertNull(tagged(cy.getWindow().getDecorView(), "Kjhgz"));
    }
}
