package com.tornevel.lenglian.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.busy.model.Region;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.activity.TornevelCaptureActivity;
import com.tornevel.lenglian.common.activity.TornevelDictionaryListActivity;
import com.tornevel.lenglian.common.activity.TornevelFileDisplayActivity;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.common.dialog.AreaChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.CompTypePopWindow2;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.DateTimePopupWindow;
import com.tornevel.lenglian.common.dialog.ValiddateUnitPopupWindow;
import com.tornevel.lenglian.common.http.Http;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.AndroidBridge;
import com.tornevel.lenglian.common.view.BigImageView;
import com.tornevel.lenglian.common.view.FileImageView;
import com.tornevel.lenglian.common.view.SuperFileView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.thirdparty.lib.wheelview.WheelView;
import com.tornevel.lenglian.user.activity.TornevelSettingActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.user.utils.NoticeDBUtils;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;
import com.tornevel.stub.server.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 公共页面与部件：推送消息、扫一扫、网页与 JS 桥、图片/文件查看、分享、字典、选择器 */
public class SharedJobTest extends StubTestBase {

    /**
     * Tests the shared screens and widgets: push notices, the scanner, the web page and its
     * JavaScript bridge, image and file viewers, sharing, dictionaries and pop-up pickers.
     * Scanning is driven through the real capture activity, with a shadow camera fed NV21 frames
     * drawn by frame. Results come back to the host through the shadow activity's result hand-off.
     * Popups that appear after a delay are shown by moving the main looper forward with later.
     */
    @Test
    public void pushNoticeOpensItsPageOrBill() throws Exception {
        User user = loginAs("13900000001", false);
        // One notice points to a web page, the other to an order bill; its url column holds a bill
        // number.
        saveNotice("msg-1", "tongzhigonggao", "notice/detail.html?id=7", user);
        saveNotice("msg-2", "dingdantuiguangxiaoxi", "202010000000000001", user);
        ActivityController<TornevelMainActivity> controller = Robolectric.buildActivity(TornevelMainActivity.class, push("msg-1")).setup();
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TornevelWebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("系统通知", web.getStringExtra("title"));
        // The web URL is SERVER_URL plus the stored relative URL with the user's token appended,
        // and opening the notice marks it read.
        assertEquals(Http.SERVER_URL + "notice/detail.html?id=7&token=" + user.getToken(), web.getStringExtra("url"));
        assertEquals(NoticeDBUtils.STATE_READ, NoticeDBUtils.getNoticeNewFromNotificationId("msg-1", false).getState());

        // newIntent reuses the running main activity, as a second tap on a notification would.
        controller.newIntent(push("msg-2"));
        Intent bill = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TornevelAddOrEditOrderActivity.class.getName(), bill.getComponent().getClassName());
        // The order type comes as an int extra, 2, while the scanned-bill path below passes "1" as
        // a string.
        assertEquals(2, bill.getIntExtra("type", 0));
        assertEquals("202010000000000001", bill.getStringExtra("billNumber"));
        controller.newIntent(push("unknown"));
        // An unknown id may start nothing or only the main activity again; either passes.
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertEquals(TornevelMainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void scanFromToolbarRoutesPcLoginAndBill() throws Exception {
        User user = loginAs("13900000002", false);
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        // The stub hands out a login code. The scanner sees it with a "1" prefix, which marks a
        // PC-login code.
        String code = call("getLoginQrcode.htm").getAsString();
        scan(main, "1" + code);
        waitFor(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(user.getUserName(), call("checkQrcodeLogin.htm", "code", code).getAsJsonObject().get("userName").getAsString());
        // The same code scanned again is refused, so a code works once.
        scan(main, "1" + code);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("二维码已失效"));

        scan(main, "https://example.com/bill?c=202010000000000001");
        Intent bill = shadowOf(main).getNextStartedActivity();
        assertEquals(TornevelAddOrEditOrderActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("1", bill.getStringExtra("type"));
        assertEquals("202010000000000001", bill.getStringExtra("billNumber"));
        scan(main, "hello");
        assertEquals("暂不支持该二维码", ShadowToast.getTextOfLatestToast());

        // The capture activity is run by hand here. Pressing back returns a cancel result with no
        // frames fed.
        main.findViewById(R.id.scan_icon).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        TornevelCaptureActivity capture = Robolectric.buildActivity(TornevelCaptureActivity.class, request.intent).setup().get();
        capture.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("扫描取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageJoinsTheBridge() throws Exception {
        User user = loginAs("13900000003", false);
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        // A URL that is not a bill opens the web detail screen with its title bar hidden.
        scan(main, "https://example.com/page?id=7");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isShowTitle", true));
        TornevelWebDetailActivity page = Robolectric.buildActivity(TornevelWebDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.title_layout).getVisibility());
        android.webkit.WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://example.com/page?id=7", shadowOf(webView).getLastLoadedUrl());

        // The page reaches the activity through the interface registered as "android_bridge".
        AndroidBridge bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("android_bridge");
        bridge.getUser();
        idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("setUser('" + user.getUserName() + "'") && js.contains(user.getToken()));
        bridge.setTitle("检测详情");
        bridge.showTitleLayout();
        idle();
        assertEquals("检测详情", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_layout).getVisibility());
        bridge.turnOnScan("batch");
        idle();
        // The single quote in the scanned text comes back escaped with a backslash, so the
        // generated JavaScript string literal stays valid.
        scan((Activity) page, "P'01");
        assertEquals("setScanResult('batch','P\\'01')", shadowOf(webView).getLastEvaluatedJavascript());
        // Paths are split on ';'. A position of 2 becomes the index extra 1, so the bridge's
        // position counts from one.
        bridge.showImages("a.png;b.pdf", "", 2);
        idle();
        Intent images = shadowOf(page).getNextStartedActivity();
        assertEquals(1, images.getIntExtra("index", 0));
        assertArrayEquals(new String[]{"a.png", "b.pdf"}, images.getStringArrayExtra("bigPics"));
        bridge.closeActivity();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void viewerShowsPictureAndDownloadedPdf() throws Exception {
        // A one-page PDF, small enough to inline, that the stub stores as an upload.
        byte[] pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1");
        String pdfUrl;
        synchronized (server.getStore()) {
            // Saved through the stub store under its lock. The returned record's filePath is
            // relative to SERVER_URL.
            pdfUrl = Http.SERVER_URL + str(server.getStore().saveUpload(new Request.Upload("file", "report.pdf", pdf)), "filePath");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TornevelBigViewListActivity.class)
                .putExtra("bigPics", new String[]{Http.SERVER_URL + "images/menu/tz.png", pdfUrl}).putExtra("index", 1);
        TornevelBigViewListActivity viewer = Robolectric.buildActivity(TornevelBigViewListActivity.class, intent).setup().get();
        TextView count = viewer.findViewById(R.id.item_count);
        // Opened at index 1 of two items, the counter shows "2/2". Paging to 0 shows "1/2".
        assertEquals("2/2", count.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        assertEquals("1/2", count.getText().toString());
        List<View> pages = new ArrayList<>();
        // Pages are collected once, so the picture page and the file page can be found by their
        // view type.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        BigImageView picture = (BigImageView) pages.stream().filter(v -> v instanceof BigImageView).findFirst().get();
        // The picture loads asynchronously from the stub.
        waitFor(() -> picture.getDrawable() != null);

        pages.stream().filter(v -> v instanceof FileImageView).findFirst().get().performClick();
        Intent show = shadowOf(viewer).getNextStartedActivity();
        assertEquals(pdfUrl, show.getStringExtra("path"));
        TornevelFileDisplayActivity display = Robolectric.buildActivity(TornevelFileDisplayActivity.class, show).setup().get();
        SuperFileView fileView = display.findViewById(R.id.mSuperFileView);
        waitFor(() -> fileView.getChildCount() > 0);
        // Downloads are cached under the cache directory in a folder named by the URL's hashCode
        // in hex, with the URL's last path segment as the file name.
        File cached = new File(TornevelContext.getInstance().getFileSysDir("cache") + "/" + Integer.toHexString(pdfUrl.hashCode()), pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1));
        assertArrayEquals(pdf, Files.readAllBytes(cached.toPath()));
        // 测试环境没有 PDF 渲染引擎，预览退为文件图标和文件名
        android.view.ViewGroup shown = (android.view.ViewGroup) ((android.view.ViewGroup) fileView.getChildAt(0)).getChildAt(0);
        assertEquals(cached.getName(), ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void shareBoardReportsTheUnavailableService() throws Exception {
        // The join button opens the share board; item 0 is its first share target, which is not
        // available in the test environment.
        TornevelSettingActivity settings = Robolectric.buildActivity(TornevelSettingActivity.class).setup().get();
        settings.findViewById(R.id.join).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("微信 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dictionaryPickerReturnsEntryAndRefusesEmptyDictionary() throws Exception {
        // The "data" extra names which dictionary to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TornevelDictionaryListActivity.class).putExtra("data", "原产国地区");
        TornevelDictionaryListActivity picker = Robolectric.buildActivity(TornevelDictionaryListActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.dictionary_list);
        waitFor(() -> list.getCount() > 1);
        ((TextView) picker.findViewById(R.id.editText2)).setText("新西兰");
        picker.findViewById(R.id.search_btn).performClick();
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // The picker returns result code 222 with the chosen Dictionary under "data".
        assertEquals(222, shadowOf(picker).getResultCode());
        assertEquals("新西兰", ((Dictionary) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getKey());

        // Reuses the same intent with only the dictionary name changed.
        intent.putExtra("data", "无此字典");
        TornevelDictionaryListActivity empty = Robolectric.buildActivity(TornevelDictionaryListActivity.class, intent).setup().get();
        waitFor(() -> "暂无字典数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) empty.findViewById(R.id.dictionary_list)).getCount());
    }

    @Test
    public void pickersReturnWhatIsPicked() throws Exception {
        TornevelBaseActivity host = Robolectric.buildActivity(TornevelBaseActivity.class).setup().get();
        View anchor = host.getWindow().getDecorView();
        List<Object> picked = new ArrayList<>();
        // Collects every picker's results in order; picked is cleared between pickers.
        PopupWindowRefreshUI refresh = new PopupWindowRefreshUI() {
            public void refreshViewUI(Object... args) {
                picked.addAll(Arrays.asList(args));
            }
            public void onShowView() {
            }
            public void onDismissView() {
            }
        };
        Calendar time = Calendar.getInstance();
        // A leap year is set here, so its February has 29 days.
        time.set(2024, Calendar.JANUARY, 10, 8, 30, 15);
        DateTimePopupWindow dateTime = new DateTimePopupWindow(host, time.getTime(), refresh);
        dateTime.showPopupWindow(anchor);
        later();
        WheelView month = dateTime.getContentView().findViewById(R.id.wv_month);
        WheelView day = dateTime.getContentView().findViewById(R.id.wv_day);
        month.setCurrentItem(1);
        // Month wheel index 1 is February. Day index 40 is past its end and is clamped to 28, the
        // last index, so the result below has month 2 and day 29 with the time unchanged.
        day.setCurrentItem(40);
        assertEquals(28, day.getCurrentItem());
        dateTime.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals(Arrays.<Object>asList(2024, 2, 29, 8, 30, 15), picked);

        picked.clear();
        AreaChoosePopupWindow area = new AreaChoosePopupWindow(host, null, refresh);
        area.showPopupWindow(anchor);
        ((ListView) area.getContentView().findViewById(R.id.province)).performItemClick(null, 1, 1);
        ((ListView) area.getContentView().findViewById(R.id.city)).performItemClick(null, 1, 1);
        // 重新选省后，上一个市的区县不再可选
        ((ListView) area.getContentView().findViewById(R.id.province)).performItemClick(null, 1, 1);
        // Picking another province hides the county list until a city is chosen again.
        assertEquals(View.GONE, area.getContentView().findViewById(R.id.county).getVisibility());
        ((ListView) area.getContentView().findViewById(R.id.city)).performItemClick(null, 1, 1);
        ((ListView) area.getContentView().findViewById(R.id.county)).performItemClick(null, 3, 3);
        // Picking a county closes the window and passes one Region to refreshViewUI.
        assertFalse(area.isShowing());
        assertEquals("340104", ((Region) picked.get(0)).getStepcode());
        assertEquals("蜀山区", ((Region) picked.get(0)).getStepname());

        picked.clear();
        CompTypePopWindow2 compType = new CompTypePopWindow2(host, refresh);
        compType.showPopupWindow(anchor);
        later();
        compType.getContentView().findViewById(R.id.type3).performClick();
        assertEquals(Arrays.<Object>asList("股份有限公司"), picked);

        TextView field = new TextView(host);
        DateChoosePopupWindow dateChoose = new DateChoosePopupWindow(host);
        // Type 2 is the setting under which the one-day increment below produces tomorrow's
        // yyyy-MM-dd date in field.
        dateChoose.setType(2);
        dateChoose.showPopupWindow(anchor, field);
        later();
        dateChoose.getContentView().findViewById(R.id.day_grow).performClick();
        dateChoose.getContentView().findViewById(R.id.sure).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), field.getText().toString());

        ValiddateUnitPopupWindow unit = new ValiddateUnitPopupWindow(host, null, refresh);
        unit.showPopupWindow(anchor);
        later();
        assertTrue(unit.isShowing());
        unit.getContentView().findViewById(R.id.delete_btn).performClick();
        assertFalse(unit.isShowing());

        // Two empty files in DCIM give the picture grid two entries.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            new FileOutputStream(new File(dcim, name)).close();
        }
        Intent choose = new Intent(host, ChoosePictureActivity.class).putExtra("max", 1);
        ChoosePictureActivity pictures = Robolectric.buildActivity(ChoosePictureActivity.class, choose).setup().get();
        GridView grid = pictures.findViewById(R.id.libs_choose_picture_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // The second pick is refused with a toast because the "max" extra is 1, so only one path
        // is returned.
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        pictures.findViewById(R.id.libs_choose_picture_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        assertEquals(1, shadowOf(pictures).getResultIntent().getStringArrayListExtra("data").size());
    }

    /** 推送接收器收到消息时写入本地消息表的一行 */
    private static void saveNotice(String id, String type, String url, User user) {
        // Written straight into the notice table the push screens read from, starting as unread
        // for this user.
        ContentValues values = new ContentValues();
        values.put("notification_id", id);
        values.put("title", "通知");
        values.put("url", url);
        values.put("type", type);
        values.put("state", NoticeDBUtils.STATE_UNREAD);
        values.put("who", user.getUserName());
        TornevelContext.getInstance().getDbHelper().getWritableDatabase().insert("tbl_notice_new", null, values);
    }

    /** 点击推送通知时启动主界面的 Intent */
    private static Intent push(String id) {
        // The message id goes in a Bundle under the "JPUSH" extra, which is where the main
        // activity looks when opened from a notification.
        Bundle bundle = new Bundle();
        bundle.putString("cn.jpush.android.MSG_ID", id);
        return new Intent(RuntimeEnvironment.getApplication(), TornevelMainActivity.class).putExtra("JPUSH", bundle);
    }

    /** 点工具栏扫一扫 */
    private static void scan(TornevelMainActivity main, String text) throws Exception {
        // The scan icon starts the capture activity for a result, which the overload below
        // handles.
        main.findViewById(R.id.scan_icon).performClick();
        scan((Activity) main, text);
    }

    /** host 已打开扫一扫：相机先送一帧空白画面、再送一帧 text 的二维码，把扫描结果交回 host */
    private static void scan(Activity host, String text) throws Exception {
        // With the camera permission granted, the capture activity opens the camera once its
        // surface exists. surfaceCreated is called by hand because Robolectric creates no real
        // surface.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        TornevelCaptureActivity capture = Robolectric.buildActivity(TornevelCaptureActivity.class, request.intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // The camera is a private field, so it is read through reflection to feed it frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        // A blank frame must not end the scan. The QR frame after it must finish the activity with
        // a result, which is then passed back to the host.
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        assertTrue(capture.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    /** NV21 预览帧：白底，正中画 text 的二维码（text 为 null 时为空白画面） */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 uses width*height luma bytes and then half as many interleaved chroma bytes. A
        // 640x480 frame, for example, takes 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 is white, and chroma 128 adds no colour.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (text != null) {
            // A 300x300 code is drawn centred, so the preview needs to be at least 300 pixels each
            // way. At 640x480 its top-left corner is (170, 90).
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (qr.get(x, y)) {
                        frame[(y + (height - 300) / 2) * width + x + (width - 300) / 2] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** 让延时 200ms 弹出的窗口显示出来 */
    private static void later() {
        // 300 ms goes past the 200 ms delay the popups use before showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
