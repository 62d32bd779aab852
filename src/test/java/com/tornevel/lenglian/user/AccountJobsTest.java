/*
 * Exercises account flows end to end against the stub server: registration from the login screen,
 * logout, password change, each settings row, avatar change on the my tab, and adding a staff user
 * to a site. Each test drives real activities through Robolectric and answers their picture and
 * crop requests with image files written on the spot. It waits for asynchronous results, then
 * reads the server's store inside a block synchronized on it to confirm what was saved. The
 * current user is global state, so an after-hook clears it after every test.
 */
package com.tornevel.lenglian.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.activity.TornevelAddOrEditUserInfoActivity;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.activity.TornevelModifyPasswordActivity;
import com.tornevel.lenglian.user.activity.TornevelRegister2Activity;
import com.tornevel.lenglian.user.activity.TornevelSettingActivity;
import com.tornevel.lenglian.user.activity.TornevelUpdateLogActivity;
import com.tornevel.lenglian.work.WorkTabTestBase;
import com.tornevel.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：账号各项：注册、退出登录、修改密码、设置页各行、换头像、站点下新增用户
 */
public class AccountJobsTest extends WorkTabTestBase {

    /**
     * Runs after every test so the current user from one test never carries into the next.
     */
    @org.junit.After
    public void logOut() {
        TornevelContext.getInstance().setCurrentUser(null, "");
    }

    /** 一张 1x1 的 PNG 图片文件 */
    static File png(String name) throws Exception {
        // Uses the JVM temp directory, so a repeated run reuses and overwrites the same file name.
        return png(new File(System.getProperty("java.io.tmpdir"), name));
    }

    /**
     * Truncates any existing content and writes the fixed image bytes. It returns the same file so
     * the call can be passed straight to pickPicture.
     */
    static File png(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Flag 0 is Base64.DEFAULT.
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        }
        return f;
    }

    /** 回应最近以 startActivityForResult 打开的选图页：选中 file */
    static void pickPicture(Activity host, File file) {
        // Takes the pending picker request, so each call answers exactly one launch. It replies
        // with RESULT_OK and the chosen absolute path as a one-element string list under "data".
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    /** 点最上层弹窗列表中文字为 text 的一行 */
    static void clickItem(String text) throws Exception {
        // The wait covers both the popup appearing and its rows being filled after the click that
        // opened it.
        waitFor(() -> popupList() != null && rowOf(popupList(), text) >= 0);
        ListView list = popupList();
        int row = rowOf(list, text);
        // The row's child view, position and id are all given as the matched index.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    private static ListView popupList() {
        // Any view under R.id.parent that is not a ListView gives null, so the wait in clickItem
        // keeps polling.
        android.view.View v = popupView(R.id.parent);
        return v instanceof ListView ? (ListView) v : null;
    }

    private static int rowOf(ListView list, String text) {
        // Builds each row with getView and returns the index of the first row whose msg text
        // equals text. It returns -1 when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.msg)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static TornevelSettingActivity setting() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(TornevelSettingActivity.class).setup().get();
    }

    @Test
    public void registersPersonalMemberFromLogin() throws Exception {
        String phone = "13300000001";
        TornevelLoginActivity login = Robolectric.buildActivity(TornevelLoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The register screen is built from the intent the login screen started, so any extras on
        // it reach the new activity.
        TornevelRegister2Activity reg = Robolectric.buildActivity(TornevelRegister2Activity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((CheckBox) reg.findViewById(R.id.is_check)).setChecked(true);
        // The first next click leaves the terms step, which needs the agreement checkbox to be
        // ticked.
        reg.findViewById(R.id.btn_next).performClick();
        reg.findViewById(R.id.comp_mode).performClick();
        later();
        clickText("个人");
        ((EditText) reg.findViewById(R.id.comp_code)).setText("34010119900101" + "1234");
        reg.findViewById(R.id.comp_code_add).performClick();
        later();
        clickText("从相册选择");
        pickPicture(reg, png("h3-idcard.png"));
        // The ID-card image is ready once comp_code_view gets a tag, so the test waits for that
        // before going on.
        waitFor(() -> reg.findViewById(R.id.comp_code_view).getTag() != null);
        ((CheckBox) reg.findViewById(R.id.long_time)).setChecked(true);
        ((EditText) reg.findViewById(R.id.comp_address)).setText("合肥市蜀山区长江西路1号");
        // Picking the city level before any province is refused with this toast, which shows the
        // levels must be chosen in order.
        reg.findViewById(R.id.stepcod_2).performClick();
        assertEquals("请先选择上级区划!", ShadowToast.getTextOfLatestToast());
        // Each pair holds the N of the stepcod_N view id and the row text to pick. They run from
        // level 1 to level 3 because each level needs the one above it.
        String[][] regions = {{"1", "安徽省"}, {"2", "合肥市"}, {"3", "蜀山区"}};
        for (String[] r : regions) {
            // The view id is resolved by name at run time, for example "stepcod_2" for the second
            // level.
            reg.findViewById(reg.getResources().getIdentifier("stepcod_" + r[0], "id", reg.getPackageName())).performClick();
            later();
            clickItem(r[1]);
        }
        reg.findViewById(R.id.btn_next).performClick();
        waitFor(() -> reg.findViewById(R.id.three_step).isShown());

        ((EditText) reg.findViewById(R.id.input_phone)).setText(phone);
        reg.findViewById(R.id.send_message).performClick();
        // The stub server records the captcha sent to the phone, and the test reads it back from
        // there.
        waitFor(() -> server.captchaFor(phone) != null);
        ((EditText) reg.findViewById(R.id.input_message)).setText(server.captchaFor(phone));
        ((EditText) reg.findViewById(R.id.userRealName)).setText("李四");
        ((EditText) reg.findViewById(R.id.password)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.re_password)).setText("abc12345");
        reg.findViewById(R.id.btn_next).performClick();
        // The register screen finishing marks the end of the flow; the toast then confirms it.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.getStore()) {
            JsonObject u = server.getStore().findUser(phone);
            // These are the values the server is expected to store for the personal mode and the
            // three regions picked above, for example "34.01.04." for the region chain.
            assertEquals("8001", Store.str(u, "compMode"));
            assertEquals("34.01.04.", Store.str(u, "stepCode"));
            assertEquals("1", Store.str(u, "ischarge"));
        }
    }

    @Test
    public void logsOutFromSettings() throws Exception {
        String token = loginAs("13300000002", false).getToken();
        TornevelSettingActivity s = setting();
        s.findViewById(R.id.cancellation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(s::isFinishing);
        assertNull(TornevelContext.getInstance().getCurrentUser());
        // The screen started after logout must carry the int extra "type" equal to 1. A missing
        // extra reads as the default 0 and fails.
        assertEquals(1, shadowOf(s).getNextStartedActivity().getIntExtra("type", 0));
        synchronized (server.getStore()) {
            // The old token must no longer resolve to a user on the server.
            assertNull(server.getStore().userByToken(token));
        }
    }

    @Test
    public void changesPasswordAndRefusesWrongOldOne() throws Exception {
        // The user id is kept so the store's password map can be checked at the end.
        String userId = loginAs("13300000003", false).getUserId();
        TornevelSettingActivity s = setting();
        s.findViewById(R.id.change_password).performClick();
        TornevelModifyPasswordActivity m = Robolectric.buildActivity(TornevelModifyPasswordActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) m.findViewById(R.id.oldPassword)).setText("wrong1234");
        ((EditText) m.findViewById(R.id.newPassword1)).setText("xyz98765");
        ((EditText) m.findViewById(R.id.newPassword2)).setText("xyz98765");
        m.findViewById(R.id.btn).performClick();
        // A wrong old password keeps the screen open and shows this toast. The retry uses
        // "abc12345", which this test relies on being the password loginAs set.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) m.findViewById(R.id.oldPassword)).setText("abc12345");
        m.findViewById(R.id.btn).performClick();
        waitFor(m::isFinishing);
        synchronized (server.getStore()) {
            assertEquals("xyz98765", server.getStore().passwords.get(userId));
        }
    }

    @Test
    public void settingRows() throws Exception {
        loginAs("13300000004", false);
        TornevelSettingActivity s = setting();
        s.findViewById(R.id.version_check).performClick();
        // With only the seeded versions, the check reports that the app is already up to date.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The seeded array is saved so the finally block can put it back for later tests.
        com.google.gson.JsonArray old = server.getStore().seed.getAsJsonArray("versions");
        try {
            com.google.gson.JsonArray versions = new com.google.gson.JsonArray();
            // Prepends a newer entry named "2.0" so the next check finds an update and its dialog
            // message names that version.
            versions.add(com.google.gson.JsonParser.parseString("{type:'0',versionCode:'2',versionName:'2.0',content:'新增数据中心',url:'http://127.0.0.1:8888/a.apk'}"));
            versions.addAll(old);
            server.getStore().seed.add("versions", versions);
            s.findViewById(R.id.version_check).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));

            s.findViewById(R.id.update_log).performClick();
            TornevelUpdateLogActivity log = Robolectric.buildActivity(TornevelUpdateLogActivity.class,
                    shadowOf(s).getNextStartedActivity()).setup().get();
            // The log lists the added entry plus the seeded ones, so a count of 2 means the seed
            // holds one version.
            waitFor(() -> ((ListView) log.findViewById(R.id.update_list)).getAdapter().getCount() == 2);
        } finally {
            // Restores the seed even when an assertion above fails.
            server.getStore().seed.add("versions", old);
        }

        s.findViewById(R.id.bill_setting).performClick();
        // Waiting for a dialog that has check_yes keeps the earlier version alert from being taken
        // as the bill dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.check_yes) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.check_yes)).setChecked(true);
        d.findViewById(R.id.positive_button).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.getStore()) {
            // Picking check_yes and confirming is expected to store autoPrint as "0".
            assertEquals("0", Store.str(server.getStore().findUser("13300000004"), "autoPrint"));
        }

        s.findViewById(R.id.help).performClick();
        Activity fb = Robolectric.buildActivity(com.tornevel.lenglian.user.activity.TornevelFeedBackActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) fb.findViewById(R.id.feed_back_content)).setText("希望增加导出功能");
        fb.findViewById(R.id.title_right_text).performClick();
        waitFor(fb::isFinishing);
        synchronized (server.getStore()) {
            java.util.List<JsonObject> fbs = server.getStore().records("feedback");
            // The newest feedback is the last record, so its content must be the text just sent.
            assertEquals("希望增加导出功能", Store.str(fbs.get(fbs.size() - 1), "content"));
        }

        ((EditText) s.findViewById(R.id.print_log_tv)).setText("tbl_ticket_ui");
        s.findViewById(R.id.print_log).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.contains("who:13300000004")));
    }

    @Test
    public void changesAvatarFromMyTab() throws Exception {
        loginAs("13300000007", false);
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        main.findViewById(R.id.tab_fourbg).performClick();
        idle();
        main.findViewById(R.id.icon).performClick();
        later();
        clickText("从相册选择");
        // The avatar file is written under the app's cache directory and returned as the picker
        // result.
        pickPicture(main, png(new File(main.getCacheDir(), "h3-avatar.png")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // Picking an avatar leads to a crop request, identified by its action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Acts as the crop app by writing an image to the output Uri's path before replying
        // RESULT_OK with no data.
        png(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The portrait becomes non-empty once the upload has finished, and only then is it
        // compared with the stored user.
        waitFor(() -> !TornevelContext.getInstance().getCurrentUser().getUserPortrait().isEmpty());
        synchronized (server.getStore()) {
            assertEquals(TornevelContext.getInstance().getCurrentUser().getUserPortrait(),
                    Store.str(server.getStore().findUser("13300000007"), "userPortrait"));
        }
    }

    @Test
    public void addsStaffUserToSite() throws Exception {
        loginAs("13300000011", false);
        // The deptId and deptName extras name the site the new user joins.
        Intent i = new Intent().putExtra("deptId", "D1").putExtra("deptName", "一号站点");
        TornevelAddOrEditUserInfoActivity a = Robolectric.buildActivity(TornevelAddOrEditUserInfoActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.userRealName)).setText("王五");
        ((EditText) a.findViewById(R.id.userMobile)).setText("13300000012");
        ((EditText) a.findViewById(R.id.password)).setText("abc12345");
        a.findViewById(R.id.title_right_text).performClick();
        waitFor(a::isFinishing);
        synchronized (server.getStore()) {
            JsonObject staff = server.getStore().findUser("13300000012");
            assertEquals("D1", Store.str(staff, "deptId"));
            // The new staff user must share the creating user's hashcode, and must be placed in
            // department D1.
            assertEquals(Store.str(server.getStore().findUser("13300000011"), "hashcode"), Store.str(staff, "hashcode"));
        }
    }
}
