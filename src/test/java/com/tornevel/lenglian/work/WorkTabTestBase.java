/*
 * Gives workbench tests shared steps: openFromWork builds the main screen, finds a menu tile by
 * its usmeId, clicks it and builds the screen that click launched for result; the other helpers
 * locate form fields, delayed popups and dialog text. Popup helpers read every view the window
 * manager holds and search from the last added, treating it as topmost.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductActivity;
import com.tornevel.lenglian.work.model.TypeField;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：商品区测试的公共步骤：从工作台点菜单进入页面，在弹窗/对话框中找视图
 */
public abstract class WorkTabTestBase extends StubTestBase {

    /** 在工作台点 usmeId 对应的菜单，按其启动的 Intent 建出该页面 */
    protected static <T extends Activity> T openFromWork(String usmeId, Class<T> screen) throws Exception {
        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        // Lets the main screen finish loading its menu before the tile is searched for.
        idle();
        View tile = tagged(main.getWindow().getDecorView(), usmeId);
        assertNotNull("工作台没有菜单 " + usmeId, tile);
        tile.performClick();
        // started skips earlier for-result launches of other screens, so the intent built here is
        // the one for screen.
        T opened = Robolectric.buildActivity(screen, started(main, screen).intent).setup().get();
        waitLoaded();
        return opened;
    }

    /** 视图树中菜单项 usmeId 的入口 */
    protected static View tagged(View v, String usmeId) {
        return findMenu(v, p -> usmeId.equals(p.getUsmeId()));
    }

    /** 表单中字段 en 所在行的输入框 */
    protected static TextView field(TornevelAddOrEditProductActivity form, String en) {
        ViewGroup fields = form.findViewById(R.id.product_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            // Each field row's key view carries its TypeField as a tag; rows whose tag is
            // something else are passed over.
            Object tag = fields.getChildAt(i).findViewById(R.id.key).getTag();
            if (tag instanceof TypeField && en.equals(((TypeField) tag).getFieldNameEn())) {
                return fields.getChildAt(i).findViewById(R.id.value);
            }
        }
        // Null when no row has that English field name, including before the rows are built.
        return null;
    }

    /** 最近由 from 以请求码启动的 screen 页面（跳过之前记录的其他启动） */
    protected static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
            // Every launch read here is consumed; the assertion fails once the queue empties
            // without a match.
            assertNotNull("没有启动 " + screen.getSimpleName(), next);
        } while (!screen.getName().equals(next.intent.getComponent().getClassName()));
        return next;
    }

    /** 让延时 200ms 弹出的窗口显示出来 */
    protected static void later() {
        // Idles 300ms, 100ms beyond the popup's delay, so its window is added before lookups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 最上层弹窗（或对话框）中的视图，没有时为 null */
    protected static View popupView(int id) {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            // Hidden matches are skipped, so a hidden view with the same id in a higher window is
            // passed over.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** 点最上层弹窗中文字为 text 的视图（或其可点的上层） */
    protected static void clickText(String text) throws Exception {
        waitFor(() -> findText(windows(), text) != null);
        View v = findText(windows(), text);
        // Climbs to the nearest ancestor with a click listener; if none has one, the root of that
        // window is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View findText(List<View> views, String text) {
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = findView(views.get(i), v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The views come back in the order they were added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
