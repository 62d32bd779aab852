/*
 * Covers company binding, phone change, my orders, system messages with their unread badge, and
 * the data center and help screens. Tests log in through helpers shared with other test classes.
 * Some seed the stub store or call server endpoints directly with call before opening a screen.
 * The screens are reached from the my tab through open, and each test waits for lists or fields to
 * fill before checking the UI and the stored records.
 */
package com.tornevel.lenglian.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.activity.TornevelDataCenterActivity;
import com.tornevel.lenglian.user.activity.TornevelEditCompanyInfoActivity;
import com.tornevel.lenglian.user.activity.TornevelFeedBackActivity;
import com.tornevel.lenglian.user.activity.TornevelHelpActivity;
import com.tornevel.lenglian.user.activity.TornevelMyOrderActivity;
import com.tornevel.lenglian.user.activity.TornevelNoticeTypeActivity;
import com.tornevel.lenglian.user.activity.TornevelSystemMsgActivity;
import com.tornevel.lenglian.user.activity.TornevelSystemMsgDetailActivity;
import com.tornevel.lenglian.user.model.SysUserPrivs;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.WorkTabTestBase;
import com.tornevel.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：绑定企业（含更换手机号）、我的订单、消息、数据中心与帮助
 */
public class CompanyAndMessagesTest extends WorkTabTestBase {

    /**
     * Runs after every test and clears the global current user.
     */
    @org.junit.After
    public void logOut() {
        TornevelContext.getInstance().setCurrentUser(null, "");
    }

    /**
     * Builds the main screen through the shared helper and switches to the fourth tab.
     */
    static TornevelMainActivity myTab() {
        TornevelMainActivity main = MembershipFeeTest.main();
        main.findViewById(R.id.tab_fourbg).performClick();
        idle();
        return main;
    }

    /**
     * Clicks the view with the given id, then builds and sets up the activity that click started,
     * typed as the requested screen class.
     */
    static <T extends android.app.Activity> T open(TornevelMainActivity main, int id, Class<T> screen) {
        main.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bindsUnboundAccountToCompany() throws Exception {
        MembershipFeeTest.prepare("13300000081", "1", 100);
        synchronized (server.getStore()) {
            // Sets userType to "1" in the store before login, so the session starts with that
            // type; the test later expects "0" after binding.
            server.getStore().findUser("13300000081").addProperty("userType", "1");
        }
        MembershipFeeTest.login("13300000081");
        Intent i = MembershipFeeTest.tap(MembershipFeeTest.main(), "Kh");
        TornevelEditCompanyInfoActivity a = Robolectric.buildActivity(TornevelEditCompanyInfoActivity.class, i).setup().get();
        a.findViewById(R.id.comp_mode).performClick();
        later();
        clickText("食品批发企业");
        ((EditText) a.findViewById(R.id.comp_name)).setText("合肥冷链食品有限公司");
        ((EditText) a.findViewById(R.id.comp_code)).setText("91340100mA2x0001");
        ((EditText) a.findViewById(R.id.comp_manager)).setText("赵六");
        a.findViewById(R.id.comp_type).performClick();
        later();
        clickText("企业");
        // Only two region levels are picked here. That matches the two-part stepCode checked at
        // the end.
        for (String[] r : new String[][]{{"1", "安徽省"}, {"2", "合肥市"}}) {
            a.findViewById(a.getResources().getIdentifier("stepcod_" + r[0], "id", a.getPackageName())).performClick();
            later();
            AccountJobsTest.clickItem(r[1]);
        }
        ((EditText) a.findViewById(R.id.comp_address)).setText("合肥市包河区1号");
        ((GridView) a.findViewById(R.id.image_grid)).getChildAt(0).findViewById(R.id.image).performClick();
        AccountJobsTest.pickPicture(a, AccountJobsTest.png("h3-licence.png"));
        a.findViewById(R.id.title_right_text).performClick();
        waitFor(a::isFinishing);

        User u = TornevelContext.getInstance().getCurrentUser();
        // Binding must switch the user type to "0", set the entity name and grant the named panel
        // privilege.
        assertEquals("0", u.getUserType());
        assertEquals("合肥冷链食品有限公司", u.getEntityName());
        assertTrue(TicketUIDBUtils.getUserPrivs("票证通-面板", u.getUserName(), new ArrayList<SysUserPrivs>()));
        synchronized (server.getStore()) {
            JsonObject stored = server.getStore().findUser("13300000081");
            // The code is stored upper-cased: "91340100mA2x0001" as entered becomes
            // "91340100MA2X0001".
            assertEquals("91340100MA2X0001", Store.str(stored, "compNo"));
            assertEquals("34.01.", Store.str(stored, "stepCode"));
            // The uploaded licence is stored as a path beginning with "upload/".
            assertTrue(Store.str(stored, "compImgs").startsWith("upload/"));
        }
    }

    @Test
    public void changesPhoneFromCompanyInfo() throws Exception {
        loginAs("13300000082", false);
        TornevelEditCompanyInfoActivity a = Robolectric.buildActivity(TornevelEditCompanyInfoActivity.class).setup().get();
        a.findViewById(R.id.change_phone).performClick();
        later();
        ((EditText) popupView(R.id.new_phone)).setText("13300000083");
        popupView(R.id.btn_send_code).performClick();
        waitFor(() -> server.captchaFor("13300000083") != null);
        ((EditText) popupView(R.id.code)).setText(server.captchaFor("13300000083"));
        popupView(R.id.save).performClick();
        waitFor(a::isFinishing);
        // Changing the phone clears the current user, so the app expects a fresh login.
        assertNull(TornevelContext.getInstance().getCurrentUser());
        synchronized (server.getStore()) {
            // The stored user is now found by the new number, and its userMobile field holds it.
            assertEquals("13300000083", Store.str(server.getStore().findUser("13300000083"), "userMobile"));
        }
    }

    @Test
    public void listsMyOrders() throws Exception {
        String token = loginAs("13300000091", false).getToken();
        // Creates the order directly through the pay endpoint with money 380 and paycount 2. That
        // gives the row's total of 760.00, i.e. 380 times 2.
        call("pay.htm", "token", token, "productName", "蓝牙打印机", "money", "380", "zhekou", "1", "paycount", "2", "type", "3");
        TornevelMyOrderActivity orders = open(myTab(), R.id.my_order, TornevelMyOrderActivity.class);
        ListView list = orders.findViewById(R.id.order_list);
        // The assertions read row 1, so the list must hold more than one row before they run.
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("蓝牙打印机", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.goods_name)).getText().toString());
        assertEquals("¥ 760.00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void readsSystemMessagesAndBadge() throws Exception {
        String token = loginAs("13300000101", false).getToken();
        // Sending feedback produces a message, and the wait below expects the unread badge on the
        // my tab to appear.
        call("feedback.htm", "token", token, "content", "扫码很方便");
        TornevelMainActivity main = myTab();
        waitFor(() -> main.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        TornevelNoticeTypeActivity types = open(main, R.id.my_message, TornevelNoticeTypeActivity.class);
        assertEquals("1", ((TextView) types.findViewById(R.id.tongzhigonggao_count)).getText().toString());
        types.findViewById(R.id.tongzhigonggao_layout).performClick();
        TornevelSystemMsgActivity msgs = Robolectric.buildActivity(TornevelSystemMsgActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ListView list = msgs.findViewById(R.id.notice_list);
        // Two rows exist after the first feedback. A second feedback and a search refresh must
        // bring the list to three.
        waitFor(() -> list.getCount() == 2);
        call("feedback.htm", "token", token, "content", "希望支持导出");
        msgs.findViewById(R.id.search_btn).performClick();
        waitFor(() -> list.getCount() == 3);
        // Position 2 holds the message about the first feedback, and clicking it opens the detail
        // screen with that text.
        list.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(msgs).peekNextStartedActivity() != null);
        Intent detail = shadowOf(msgs).getNextStartedActivity();
        assertEquals(TornevelSystemMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("msg").contains("扫码很方便"));
        idle();
        // Once the message has been read and work has settled, the type screen hides its unread
        // count.
        assertEquals(View.GONE, types.findViewById(R.id.tongzhigonggao_count).getVisibility());
        synchronized (server.getStore()) {
            // The second-to-last message record is the one opened, and it must now be flagged as
            // read.
            assertEquals("1", Store.str(server.getStore().records("message").get(server.getStore().records("message").size() - 2), "readFlag"));
        }
    }

    @Test
    public void dataCenterAndHelp() throws Exception {
        loginAs("13300000111", false);
        synchronized (server.getStore()) {
            // Adds one customer record for this user, so the data center should show 1 customer
            // and 0 bills.
            server.getStore().add("customer", new JsonObject(), server.getStore().findUser("13300000111"));
        }
        TornevelMainActivity main = myTab();
        TornevelDataCenterActivity data = open(main, R.id.data_center, TornevelDataCenterActivity.class);
        waitFor(() -> "1".equals(((TextView) data.findViewById(R.id.kh_all)).getText().toString()));
        assertEquals("0", ((TextView) data.findViewById(R.id.bill_all)).getText().toString());
        TornevelHelpActivity help = open(main, R.id.help_icon, TornevelHelpActivity.class);
        help.findViewById(R.id.feed_back).performClick();
        // The help screen's feedback entry must start the feedback activity.
        assertEquals(TornevelFeedBackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
