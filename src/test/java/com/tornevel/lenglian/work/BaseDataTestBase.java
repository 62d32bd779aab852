/*
 * Shared steps for the certificate and base-data tests. They hand out unique phone numbers, open a
 * page from a menu entry or from the Intent another page started, fill and save forms, and feed a
 * finished child's result back into its parent. They also read list rows past the header and query
 * the server store for one user's records. Callers go from openMenu or open, through type and
 * save, to returnTo, then waitRows or mine.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 描述：合格证与基础资料测试的共用步骤：从工作台打开页面、填表、保存、把结果交回调用页 */
public abstract class BaseDataTestBase extends StubTestBase {

    /**
     * One counter is shared by every subclass in the same class loader, so phone numbers never
     * repeat within a run.
     */
    private static int phoneNo;

    /** 本议题的测试手机号 13600000001 起 */
    protected static String phone() {
        // The counter is raised before formatting and padded to eight digits: 1 gives 13600000001
        // and 12 gives 13600000012.
        return String.format("136%08d", ++phoneNo);
    }

    /** 在视图树里找 tag 为菜单项 name 的入口（工作台格子、合格证子菜单行）并点击，返回启动的页面 */
    protected static <T extends Activity> T openMenu(Activity host, String name, Class<T> expected) throws Exception {
        // The entry is matched on its privilege's usmeName rather than on displayed text.
        View tile = findMenu(host.getWindow().getDecorView(), p -> name.equals(p.getUsmeName()));
        assertNotNull("菜单中没有 " + name, tile);
        tile.performClick();
        T screen = open(host, expected);
        // After the page is built, the caller also waits for its initial load.
        waitLoaded();
        return screen;
    }

    protected static TornevelMainActivity workTab() {
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        idle();
        return main;
    }

    /** 用 from 刚启动的 Intent 建出页面 */
    protected static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        // The Intent is only peeked, so it stays queued for anything that later reads the started
        // activities.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("没有启动页面", intent);
        // Fails at once if the click started some other page.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 点标题栏右侧“保存” */
    protected static void save(Activity a) {
        a.findViewById(R.id.title_right_text).performClick();
    }

    /** 等 child 关闭，把它的结果交给启动它的 parent */
    protected static void returnTo(Activity parent, Activity child) throws Exception {
        waitFor(child::isFinishing);
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // The request Intent, the child's result code and the child's result Intent are delivered
        // as if the child had returned to the parent normally.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** 列表第 i 行（XListView 有一个表头） */
    protected static View row(ListView list, int i) {
        // The header offset turns row 0 into adapter position 1 when the list has one header.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    protected static void tapRow(ListView list, int i) {
        // The row view and the position passed both include the header offset, and the id passed
        // is 0.
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
        idle();
    }

    protected static int rows(ListView list) {
        // The adapter count includes headers and footers. For example, a count of 3 with one
        // header and one footer gives 1 data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 确认对话框点“确定” */
    protected static void confirm() {
        // Only the most recent dialog is used, so confirm must follow the click that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
    }

    /** 替身中该用户单位的记录 */
    protected static List<JsonObject> mine(String kind, User user) {
        // Holding the store lock, the loop copies matches into a new list, so callers can use the
        // result after the lock is released.
        synchronized (server.getStore()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : server.getStore().records(kind)) {
                // Records whose "owner" does not equal the user's hashcode are skipped, and an
                // empty list comes back when none match.
                if (user.getHashcode().equals(str(r, "owner"))) {
                    list.add(r);
                }
            }
            return list;
        }
    }

    protected static void waitRows(ListView list, int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // rows is worked out again on every check, so the count follows list reloads.
                return rows(list) == count;
            }
        });
    }

    /** 等最近弹出的选择窗口显示出文字为 text 的一项（数据可能还在加载）并点它 */
    protected static void choose(String text) throws Exception {
        waitFor(() -> {
            // Each check moves the main looper 50 ms ahead so the popup's pending loading can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // True only once a showing popup holds a matching option whose click was handled.
            return popup != null && popup.isShowing() && clickText(popup.getContentView(), text);
        });
        idle();
    }

    /** 点视图树中文字为 text 且可点的第一个视图 */
    protected static boolean clickText(View v, String text) {
        // performClick inside the test means the search stops at the first matching TextView whose
        // click returns true. The method returns false if no such view is found.
        return findView(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()) && x.performClick()) != null;
    }
}
