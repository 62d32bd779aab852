/*
 * Robolectric tests for the certificate screens, run against the stub server: drawing and
 * uploading a signature, issuing a certificate through the form, listing, viewing and voiding it,
 * and binding a certificate number to a stall. Each test logs in, seeds data with direct
 * `call(...)` requests, drives the screens, and then checks the toasts, the result codes and the
 * records that `mine(...)` reads from the stub store. `fromCertificateMenu` handles navigation for
 * the menu-based tests. `sign` returns the uploaded signature path from the pad's result intent.
 * `issue` creates a certificate without the form and returns its number.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelSignatureActivity;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddCertificateActivity;
import com.tornevel.lenglian.work.activity.TornevelBindCertificateActivity;
import com.tornevel.lenglian.work.activity.TornevelCarManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelCertificateActivity;
import com.tornevel.lenglian.work.activity.TornevelCertificateManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelDangKouManagerActivity;
import com.tornevel.lenglian.work.model.ProductList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 合格证：管理、开具、绑定到档口、签名板 */
public class CertificateJobsTest extends BaseDataTestBase {

    /**
     * Navigation takes two steps: the "合格证" tile on the work tab opens the certificate menu, and
     * the named entry on that menu opens the wanted screen.
     */
    private static <T extends Activity> T fromCertificateMenu(String name, Class<T> screen) throws Exception {
        TornevelCertificateActivity menu = openMenu(workTab(), "合格证", TornevelCertificateActivity.class);
        return openMenu(menu, name, screen);
    }

    /** 在签名板上画一笔并确定，返回上传后的签名地址 */
    private static String sign(TornevelSignatureActivity pad) throws Exception {
        View board = pad.findViewById(R.id.sign_view);
        // Down, move and up events, with times 0, 10 and 20, form one complete stroke from (10,10)
        // through (60,40) to (90,50), so the board has something drawn before "确定" is pressed.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));
        pad.findViewById(R.id.sure).performClick();
        // The result code and intent are read only after the pad finishes, so they have been set
        // by then.
        waitFor(pad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        return shadowOf(pad).getResultIntent().getStringExtra("path");
    }

    /**
     * Issues a certificate straight through the stub endpoint and returns the `no` field of the
     * JSON response. The fixed amount of 50 with unit 千克 is what the list test later expects to
     * see as "50(千克)".
     */
    private static String issue(User user, String proname) throws Exception {
        return call("insertCertificate.htm", "token", user.getToken(), "proId", "P1", "proname", proname, "proamount", "50",
                "prounit", "千克", "compSign", "upload/x.png", "area", "安徽省-合肥市", "areaCode", "3401", "plateNumber", "皖A00001",
                "userRealName", "司机", "userMobile", "13900000000", "compMobile", "0551", "gistPass", "自检合格",
                "createtime", "2026-12-01").getAsJsonObject().get("no").getAsString();
    }

    @Test
    public void signaturePadSavesPngAndUploadsIt() throws Exception {
        loginAs(phone(), true);
        TornevelSignatureActivity pad = Robolectric.buildActivity(TornevelSignatureActivity.class).setup().get();
        idle();
        // A width above zero shows the board has been laid out after `idle()` and can take touch
        // events.
        assertTrue(pad.findViewById(R.id.sign_view).getWidth() > 0);
        // The empty board is cleared first; the stroke drawn afterwards must still produce an
        // upload path.
        pad.findViewById(R.id.reset).performClick();
        String path = sign(pad);
        assertTrue(path, path.startsWith("upload/") && path.endsWith(".png"));
        // Reads the uploaded file back from the stub server; reading at least one byte shows the
        // file exists and is not empty.
        try (InputStream in = new URL(Http.SERVER_URL + path).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void certificateIssuedWithSignatureAndRefusedWithout() throws Exception {
        User user = loginAs(phone(), true);
        // Registers one truck so the car picker opened later has exactly one row to tap.
        call("addTruck.htm", "token", user.getToken(), "plateNumber", "皖B00001", "userRealName", "司机甲", "userMobile", "13900000001");
        TornevelAddCertificateActivity add = fromCertificateMenu("开具合格证", TornevelAddCertificateActivity.class);
        // When the form opens it warns that no signature has been saved yet; the test waits for
        // that toast before filling fields.
        waitFor(() -> "尚未保存签名，请签名".equals(ShadowToast.getTextOfLatestToast()));

        add.findViewById(R.id.proname).performClick();
        // The product picker was started for a result; the test hands back result code 222 with a
        // `ProductList` built from JSON instead of driving the picker.
        ShadowActivity.IntentForResult products = shadowOf(add).getNextStartedActivityForResult();
        ProductList product = new Gson().fromJson("{\"procode\":\"6901234567892\",\"proname\":\"青菜\"}", ProductList.class);
        shadowOf(add).receiveResult(products.intent, 222, new Intent().putExtra("data", product));
        type(add, R.id.proamount, "100");
        add.findViewById(R.id.prounit).performClick();
        choose("千克");
        add.findViewById(R.id.area).performClick();
        // The region popup has three chained lists. Each list fills only after a row is chosen in
        // the one before, so the loop waits for rows at each level. Picking row 0 three times
        // gives "安徽省-合肥市-瑶海区".
        View regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int list : new int[]{R.id.province, R.id.city, R.id.county}) {
            ListView lv = regions.findViewById(list);
            waitFor(() -> lv.getAdapter().getCount() > 0);
            lv.performItemClick(null, 0, 0);
            idle();
        }
        assertEquals("安徽省-合肥市-瑶海区", text(add.getWindow().getDecorView(), R.id.area));
        add.findViewById(R.id.plateNumber).performClick();
        TornevelCarManagerActivity cars = open(add, TornevelCarManagerActivity.class);
        ListView carList = cars.findViewById(R.id.car_list);
        waitRows(carList, 1);
        tapRow(carList, 0);
        returnTo(add, cars);
        // Ticks the four 承诺 boxes and both 合格方式 boxes; the two 合格方式 boxes become the gistPass
        // value "自检合格,委托检测合格" checked at the end.
        for (int box : new int[]{R.id.chengnuo_one, R.id.chengnuo_two, R.id.chengnuo_three, R.id.chengnuo_four, R.id.hegefangshi_one, R.id.hegefangshi_two}) {
            ((CheckBox) add.findViewById(box)).setChecked(true);
        }
        // With every other field filled, saving is refused only because the signature is missing.
        save(add);
        assertEquals("请上传法人或经营者签名!", ShadowToast.getTextOfLatestToast());

        GridView signImg = add.findViewById(R.id.signImg);
        // The signature grid builds its first cell through its adapter; clicking `my_view_1` in
        // that cell opens the signature pad.
        signImg.getAdapter().getView(0, null, signImg).findViewById(R.id.my_view_1).performClick();
        TornevelSignatureActivity pad = open(add, TornevelSignatureActivity.class);
        String path = sign(pad);
        returnTo(add, pad);
        // Saves again only once the stub store holds a sign record with the new path; saving too
        // early would not carry `compSign`.
        waitFor(() -> mine("sign", user).stream().anyMatch(r -> path.equals(str(r, "path"))));
        save(add);
        waitFor(add::isFinishing);
        assertEquals(222, shadowOf(add).getResultCode());
        JsonObject cert = mine("certificate", user).get(0);
        // The stored certificate has a 13-character number, the signature path as `compSign`, and
        // status "0".
        assertEquals(13, str(cert, "no").length());
        assertEquals("青菜", str(cert, "proname"));
        assertEquals("皖B00001", str(cert, "plateNumber"));
        assertEquals(path, str(cert, "compSign"));
        assertEquals("自检合格,委托检测合格", str(cert, "gistPass"));
        assertEquals("0", str(cert, "status"));
    }

    @Test
    public void certificatesListedViewedAndVoided() throws Exception {
        User user = loginAs(phone(), true);
        String no = issue(user, "西红柿");
        // The certificate from `issue` is the only row, so row 0 carries its number, status "正常"
        // and the amount "50(千克)".
        TornevelCertificateManagerActivity manager = fromCertificateMenu("合格证管理", TornevelCertificateManagerActivity.class);
        ListView lv = manager.findViewById(R.id.certificate_list);
        waitRows(lv, 1);
        View row = row(lv, 0);
        assertEquals(no, text(row, R.id.no));
        assertEquals("正常", text(row, R.id.status));
        assertEquals("50(千克)", text(row, R.id.proamount));
        row.findViewById(R.id.view).performClick();
        // The view button opens the web detail screen with a URL ending in certificateView.html
        // and the certificate number.
        Intent web = shadowOf(manager).getNextStartedActivity();
        assertEquals(TornevelWebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/jsp/certificate/certificateView.html?no=" + no));

        // Cancelling asks for confirmation. After `confirm()` the row reloads as "作废", its cancel
        // button is hidden, and the stored status becomes "1".
        row.findViewById(R.id.cancel).performClick();
        confirm();
        waitFor(() -> rows(lv) == 1 && "作废".equals(text(row(lv, 0), R.id.status)));
        assertEquals("作废成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.cancel).getVisibility());
        assertEquals("1", str(mine("certificate", user).get(0), "status"));

        // The `buy_title` tab lists a different set; it has no rows here because nothing has been
        // bound yet.
        manager.findViewById(R.id.buy_title).performClick();
        waitRows(lv, 0);
    }

    @Test
    public void certificateNumberBoundToStallAndUnknownNumberRefused() throws Exception {
        User user = loginAs(phone(), true);
        String no = issue(user, "黄瓜");
        TornevelBindCertificateActivity bind = fromCertificateMenu("绑定合格证", TornevelBindCertificateActivity.class);
        // Validation happens in order: an empty number gives "请输入合格证编号", an unknown number gives
        // "合格证不存在", and the issued number gives "导入成功" and closes the screen.
        bind.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入合格证编号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.no, "9999999999999");
        bind.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "合格证不存在".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.no, no);
        bind.findViewById(R.id.btn_save).performClick();
        waitFor(bind::isFinishing);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        // 已绑定的编号先确认（status "99"）再重新绑定
        TornevelBindCertificateActivity again = Robolectric.buildActivity(TornevelBindCertificateActivity.class).setup().get();
        type(again, R.id.no, no);
        again.findViewById(R.id.btn_save).performClick();
        // Binding an already bound number shows a dialog first; the test waits until its positive
        // button exists before confirming.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        confirm();
        waitFor(again::isFinishing);

        TornevelCertificateManagerActivity manager = fromCertificateMenu("合格证管理", TornevelCertificateManagerActivity.class);
        ListView lv = manager.findViewById(R.id.certificate_list);
        waitRows(lv, 1);
        manager.findViewById(R.id.buy_title).performClick();
        // After binding, the `buy_title` tab holds exactly the bound certificate.
        waitFor(() -> rows(lv) == 1 && no.equals(text(row(lv, 0), R.id.no)));

        // 市场开办者（经营方式 4001）先在档口列表里选档口，再绑定到该档口
        String no2 = issue(user, "茄子");
        // Creates stall B02 and keeps the hashcode the stub returns, to compare with the
        // certificate's `bindHashcode` at the end.
        String stall = call("addDangkou.htm", "token", user.getToken(), "name", "B02").getAsJsonObject().get("hashcode").getAsString();
        // Sets `compMode` on the logged-in `User` object by reflection, so the next bind screen
        // sees the 4001 mode without a new login.
        ReflectionHelpers.setField(user, "compMode", "4001");
        TornevelBindCertificateActivity market = Robolectric.buildActivity(TornevelBindCertificateActivity.class).setup().get();
        type(market, R.id.no, no2);
        market.findViewById(R.id.btn_save).performClick();
        // After confirming, the screen opens the stall list, and tapping row 0 sends that stall
        // back to the bind screen.
        confirm();
        TornevelDangKouManagerActivity stalls = open(market, TornevelDangKouManagerActivity.class);
        ListView slv = stalls.findViewById(R.id.dang_kou_list);
        waitRows(slv, 1);
        tapRow(slv, 0);
        returnTo(market, stalls);
        waitFor(market::isFinishing);
        // Finds the second certificate by number and checks that it was bound to the stall created
        // above.
        assertEquals(stall, str(mine("certificate", user).stream().filter(c -> no2.equals(str(c, "no"))).findFirst().get(), "bindHashcode"));
    }
}
