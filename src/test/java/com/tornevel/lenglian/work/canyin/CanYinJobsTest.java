/*
 * Each test logs in as a fresh account, enters one catering screen through the workbench's
 * catering hub, adds a record through its form and checks it in the list, in the read-only detail
 * screen and, where useful, in the server's store. Screens are built by hand from the intents the
 * previous screen launched; add and explicit assignments keep the last for-result launch in
 * request, and save answers that launch's request code to the list, so a save must follow the step
 * that set request for its form. Multi-line forms run under an ActivityController so each line
 * screen's outgoing intent can be passed back with newIntent. Products the accounts created are
 * removed after every test.
 */
package com.tornevel.lenglian.work.canyin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.WorkTabTestBase;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderProductActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductActivity;
import com.tornevel.lenglian.work.canyin.activity.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 餐饮：从餐饮管理子菜单进入各页面，新增后在列表和详情中读回；以及拒绝未来日期的回收记录 */
public class CanYinJobsTest extends WorkTabTestBase {

    /**
     * Incremented on every login, so each member call gets an account no earlier test used.
     */
    private static long phone = 13700000001L;
    /**
     * Last launch-for-result seen; save reads its requestCode, so it must be set by add or by hand
     * before each save.
     */
    private static ShadowActivity.IntentForResult request;
    /**
     * Hash codes of every account made here; never cleared, so each cleanup sweeps products of all
     * of them.
     */
    private static final Set<String> owners = new HashSet<>();

    @Test
    public void wasteRecordWithRecyclerFromHistory() throws Exception {
        User user = member();
        // Seeds one earlier recycling record through the server API, so the recycler history
        // offered by the search button has exactly one entry.
        call("addHuishou.htm", "token", user.getToken(), "hsCompname", "合肥绿源回收公司", "hsDate", today(),
                "number", "3", "unit", "桶", "yongtu", "2", "hetong", "1", "zizhi", "1", "imgPaths", "");
        TornevelWasteManagerActivity list = open("餐厨废弃物回收", TornevelWasteManagerActivity.class);
        rows(list, R.id.waste_list, 1);
        TornevelAddOrEditWasteActivity form = add(list, TornevelAddOrEditWasteActivity.class);
        text(form, R.id.number, "12");
        form.findViewById(R.id.search_btn).performClick();
        // Waiting for exactly one entry confirms the popup lists only the seeded recycler.
        waitFor(() -> popupView(R.id.content_layout) != null && ((ViewGroup) popupView(R.id.content_layout)).getChildCount() == 1);
        ((ViewGroup) popupView(R.id.content_layout)).getChildAt(0).performClick();
        assertEquals("合肥绿源回收公司", text(form, R.id.hs_compname));
        // Picking a recycler fills its name but leaves the number typed earlier.
        assertEquals("12", text(form, R.id.number));
        text(form, R.id.unit, "千克");
        form.findViewById(R.id.yongtu).performClick();
        later();
        clickText("资源化利用");
        save(form, list);
        rows(list, R.id.waste_list, 2);
        // Row 0 is the new record, since it shows 12 and the seeded one has 3, so the list puts
        // the newest entry first.
        TornevelAddOrEditWasteActivity view = openRow(list, R.id.waste_list, 0, TornevelAddOrEditWasteActivity.class);
        waitFor(() -> "资源化利用".equals(text(view, R.id.yongtu)));
        assertEquals("合肥绿源回收公司", text(view, R.id.hs_compname));
        assertEquals("12", text(view, R.id.number));
        assertFalse(view.findViewById(R.id.number).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.title_right_text).getVisibility());
        // Index 1 is the form's record: the seeded one, at index 0, was stored with yongtu 2.
        assertEquals("1", str(records("huishou").get(1), "yongtu"));

        ListView wastes = list.findViewById(R.id.waste_list);
        // getView builds a fresh, detached row view; its edit button still opens the edit screen,
        // for result under code 111.
        rows(list, R.id.waste_list, 2).getView(0, null, wastes).findViewById(R.id.item_edit).performClick();
        // request is replaced so the following save answers 111 to the list.
        request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        TornevelAddOrEditWasteActivity edit = Robolectric.buildActivity(TornevelAddOrEditWasteActivity.class, request.intent).setup().get();
        waitFor(() -> "12".equals(text(edit, R.id.number)) && "资源化利用".equals(text(edit, R.id.yongtu)));
        text(edit, R.id.number, "15");
        save(edit, list);
        // The row joins number and unit with a space.
        waitFor(() -> "15 千克".equals(text(rows(list, R.id.waste_list, 2).getView(0, null, wastes), R.id.number)));
        // Still index 1 and the list still has two rows, so editing updated the record rather than
        // adding one.
        assertEquals("15", str(records("huishou").get(1), "number"));
    }

    @Test
    public void wasteRecordRefusesFutureDateAndMissingRecycler() throws Exception {
        member();
        TornevelWasteManagerActivity list = open("餐厨废弃物回收", TornevelWasteManagerActivity.class);
        TornevelAddOrEditWasteActivity form = add(list, TornevelAddOrEditWasteActivity.class);
        form.findViewById(R.id.hs_date).performClick();
        // The date picker appears after a delay, so the main looper is advanced before its buttons
        // are looked up.
        later();
        popupView(R.id.day_grow).performClick();
        popupView(R.id.sure).performClick();
        assertEquals("回收日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(today(), text(form, R.id.hs_date));
        // With the date left at today, saving fails next on the empty recycler name, and the form
        // stays open.
        form.findViewById(R.id.title_right_text).performClick();
        assertEquals("回收单位不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void dishAdded() throws Exception {
        member();
        TornevelCanYinFoodManagerActivity list = open("菜品管理", TornevelCanYinFoodManagerActivity.class);
        TornevelAddOrEditProductActivity form = add(list, TornevelAddOrEditProductActivity.class);
        // The product form builds its field rows after loading, so field returns null until then.
        waitFor(() -> field(form, "proname") != null);
        field(form, "proname").setText("红烧肉");
        field(form, "proUnit").setText("份");
        save(form, list);
        BaseAdapter rows = rows(list, R.id.product_list, 1);
        assertEquals("红烧肉", text(rows.getView(0, null, null), R.id.product_name));
        List<JsonObject> products = records("product");
        // The newest product in the store must carry protype 10., the value dish() also seeds
        // with.
        assertEquals("10.", str(products.get(products.size() - 1), "protype"));
    }

    @Test
    public void canyinOrderWithTwoLines() throws Exception {
        User user = member();
        dish(user, "CP101", "宫保鸡丁");
        dish(user, "CP102", "清炒时蔬");
        TornevelCanYinOrderManagerActivity list = open("餐饮订单", TornevelCanYinOrderManagerActivity.class);
        list.findViewById(R.id.add_or_edit).performClick();
        request = shadowOf(list).getNextStartedActivityForResult();
        // Kept as a controller so each finished line screen's next intent can be delivered to the
        // open order with newIntent.
        ActivityController<TornevelAddOrEditCanYinOrderActivity> order = Robolectric.buildActivity(TornevelAddOrEditCanYinOrderActivity.class, request.intent).setup();
        for (String[] line : new String[][]{{"宫保鸡丁", "2"}, {"清炒时蔬", "3"}}) {
            order.get().findViewById(R.id.add_line).performClick();
            TornevelCanYinFoodManagerActivity food = next(order.get(), TornevelCanYinFoodManagerActivity.class);
            // Here tapping a dish makes the food list start the line screen, which is built from
            // that launch.
            pick(food, R.id.product_list, line[0]);
            TornevelAddOrEditOrderProductActivity product = next(food, TornevelAddOrEditOrderProductActivity.class);
            waitFor(() -> ((ViewGroup) product.findViewById(R.id.product_fields)).getChildCount() > 0);
            text(product, R.id.proCount, line[1]);
            product.findViewById(R.id.title_right_text).performClick();
            // The line screen's save starts an activity rather than setting a result; that intent
            // is handed to the order as a new intent.
            order.newIntent(shadowOf(product).getNextStartedActivity());
        }
        text(order.get(), R.id.remark, "午餐");
        save(order.get(), list);
        rows(list, R.id.order_list, 1);
        TornevelAddOrEditCanYinOrderActivity view = openRow(list, R.id.order_list, 0, TornevelAddOrEditCanYinOrderActivity.class);
        ViewGroup lines = view.findViewById(R.id.line_layout);
        waitFor(() -> lines.getChildCount() == 2);
        // Lines keep the order they were added in, so the second is 清炒时蔬.
        assertEquals("清炒时蔬", text(lines.getChildAt(1), R.id.product_name));
        assertEquals("午餐", text(view, R.id.remark));
        // The buy_title tab hides the add button and shows no orders for this fresh account.
        list.findViewById(R.id.buy_title).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.add_or_edit).getVisibility());
        rows(list, R.id.order_list, 0);
    }

    @Test
    public void morningCheckWithItems() throws Exception {
        member();
        TornevelChenJianManagerActivity list = open("晨检", TornevelChenJianManagerActivity.class);
        TornevelAddChenJianActivity form = add(list, TornevelAddChenJianActivity.class);
        text(form, R.id.name, "李四");
        // Check items load after the form opens; 咳嗽 being present means the item list is built.
        waitFor(() -> findText(form, "咳嗽") != null);
        ((CheckBox) ((View) findText(form, "发热").getParent()).findViewById(R.id.one_check)).performClick();
        ((CheckBox) ((View) findText(form, "咳嗽").getParent()).findViewById(R.id.one_check)).performClick();
        assertEquals("晨检项目(已选2项)", text(form, R.id.chenjian_count));
        save(form, list);
        BaseAdapter rows = rows(list, R.id.chenjian_list, 1);
        View day = rows.getView(0, null, null);
        assertEquals(today(), text(day, R.id.day));
        ((ViewGroup) day.findViewById(R.id.person_layout)).getChildAt(0).performClick();
        // Tapping a person row opens the item editor for result; request is replaced so the
        // following save answers that code.
        request = shadowOf(list).getNextStartedActivityForResult();
        TornevelEditChenJianItemActivity edit = Robolectric.buildActivity(TornevelEditChenJianItemActivity.class, request.intent).setup().get();
        // The editor loads the saved items, so the two ticked items reappear before anything is
        // changed.
        waitFor(() -> "晨检项目(已选2项)".equals(text(edit, R.id.chenjian_count)));
        edit.findViewById(R.id.hege_no).performClick();
        save(edit, list);
        JsonObject check = records("chenjian").get(0);
        assertEquals("[1,4]", str(check, "checkitems"));
        assertEquals("1", str(check, "hege"));
    }

    @Test
    public void outboundRecord() throws Exception {
        member();
        TornevelChuKuManagerActivity list = open("出库", TornevelChuKuManagerActivity.class);
        TornevelAddOrEditChuKuActivity form = add(list, TornevelAddOrEditChuKuActivity.class);
        text(form, R.id.product_code, "YL001");
        text(form, R.id.product_name, "大米");
        text(form, R.id.number, "25");
        text(form, R.id.unit, "千克");
        save(form, list);
        rows(list, R.id.chu_ku_list, 1);
        TornevelAddOrEditChuKuActivity view = openRow(list, R.id.chu_ku_list, 0, TornevelAddOrEditChuKuActivity.class);
        // The detail screen lays out one product row per line; waiting for one ensures its fields
        // are filled before reading.
        waitFor(() -> ((ViewGroup) view.findViewById(R.id.product_layout)).getChildCount() == 1);
        assertEquals("大米", text(view, R.id.product_name));
        assertEquals("25", text(view, R.id.number));
        assertFalse(view.findViewById(R.id.number).isEnabled());
    }

    @Test
    public void groupMealWithTwoDishes() throws Exception {
        User user = member();
        dish(user, "CP201", "红烧鱼");
        dish(user, "CP202", "米饭");
        TornevelJuCanManagerActivity list = open("聚餐", TornevelJuCanManagerActivity.class);
        list.findViewById(R.id.title_right_icon).performClick();
        request = shadowOf(list).getNextStartedActivityForResult();
        // A controller, as in the order test, so the dish screens' intents can reach it with
        // newIntent.
        ActivityController<TornevelAddOrEditJuCanActivity> meal = Robolectric.buildActivity(TornevelAddOrEditJuCanActivity.class, request.intent).setup();
        text(meal.get(), R.id.name, "员工生日会");
        text(meal.get(), R.id.renshu, "20");
        for (String[] dish : new String[][]{{"红烧鱼", "2"}, {"米饭", "20"}}) {
            meal.get().findViewById(R.id.add_dish).performClick();
            TornevelCanYinFoodManagerActivity food = next(meal.get(), TornevelCanYinFoodManagerActivity.class);
            pick(food, R.id.product_list, dish[0]);
            TornevelAddOrEditJuCanDetailActivity detail = next(food, TornevelAddOrEditJuCanDetailActivity.class);
            text(detail, R.id.number, dish[1]);
            detail.findViewById(R.id.title_right_text).performClick();
            meal.newIntent(shadowOf(detail).getNextStartedActivity());
        }
        save(meal.get(), list);
        rows(list, R.id.jucan_list, 1);
        TornevelAddOrEditJuCanActivity view = openRow(list, R.id.jucan_list, 0, TornevelAddOrEditJuCanActivity.class);
        ViewGroup dishes = view.findViewById(R.id.dish_layout);
        waitFor(() -> dishes.getChildCount() == 2);
        assertEquals("米饭", text(dishes.getChildAt(1), R.id.product_name));
        // The dish count is shown with the unit 份 given by dish().
        assertEquals("20份", text(dishes.getChildAt(1), R.id.number));
        assertEquals("员工生日会", text(view, R.id.name));
    }

    @Test
    public void retainedSample() throws Exception {
        User user = member();
        dish(user, "CP301", "凉拌黄瓜");
        TornevelLiuYangManagerActivity list = open("留样", TornevelLiuYangManagerActivity.class);
        TornevelAddOrEditLiuYangActivity form = add(list, TornevelAddOrEditLiuYangActivity.class);
        form.findViewById(R.id.product_name).performClick();
        // The product name field opens the food list for result, not with a plain start.
        ShadowActivity.IntentForResult pickFood = shadowOf(form).getNextStartedActivityForResult();
        TornevelCanYinFoodManagerActivity food = Robolectric.buildActivity(TornevelCanYinFoodManagerActivity.class, pickFood.intent).setup().get();
        pick(food, R.id.product_list, "凉拌黄瓜");
        // Feeds the food list's result back to the form by hand, under the request that opened it.
        shadowOf(form).receiveResult(pickFood.intent, Activity.RESULT_OK, shadowOf(food).getResultIntent());
        text(form, R.id.number, "125");
        save(form, list);
        rows(list, R.id.liu_yang_list, 1);
        TornevelAddOrEditLiuYangActivity view = openRow(list, R.id.liu_yang_list, 0, TornevelAddOrEditLiuYangActivity.class);
        waitFor(() -> "凉拌黄瓜".equals(text(view, R.id.product_name)));
        assertEquals("125", text(view, R.id.number));
        // The stored sample keeps the picked dish's code, not just its name.
        assertEquals("CP301", str(records("liuyang").get(0), "procode"));
    }

    private static User member() throws Exception {
        // Each call uses the next phone number, so tests never share an account.
        User user = loginAs(String.valueOf(phone++), true);
        owners.add(user.getHashcode());
        return user;
    }

    /** 去掉本测试建的菜品，别的测试按全部商品计数 */
    @After
    public void removeDishes() {
        synchronized (server.getStore()) {
            // Runs under the store lock; only products whose owner is one of this class's accounts
            // are removed.
            server.getStore().records("product").removeIf(p -> owners.contains(str(p, "owner")));
        }
    }

    private static String today() {
        // Same yyyy-MM-dd form the screens show, so it can be compared with their text directly.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void dish(User user, String procode, String proname) throws Exception {
        // Seeds a dish straight through the server API with protype 10. and unit 份.
        call("addUserProduct.htm", "token", user.getToken(), "protype", "10.", "procode", procode, "proname", proname, "proUnit", "份");
    }

    /** 从工作台进餐饮管理，点名称为 name 的菜单，建出它打开的页面 */
    private static <T extends Activity> T open(String name, Class<T> screen) throws Exception {
        TornevelCanYinManagerActivity hub = openFromWork("Cygl", TornevelCanYinManagerActivity.class);
        ((View) findText(hub, name).getParent()).performClick();
        return Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** 列表页点加号，建出新增页 */
    private static <T extends Activity> T add(Activity list, Class<T> form) {
        list.findViewById(R.id.title_right_icon).performClick();
        // Records the launch so save can answer its request code.
        request = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(form, request.intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** 保存表单，等它以222关闭，并把结果交回列表 */
    private static void save(Activity form, Activity list) throws Exception {
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        // The form must finish with 222; the list then receives that code with an empty Intent as
        // data, under the saved request's code.
        assertEquals(222, shadowOf(form).getResultCode());
        shadowOf(list).callOnActivityResult(request.requestCode, 222, new Intent());
    }

    /** 等列表有 n 条记录 */
    private static BaseAdapter rows(Activity list, int listId, int n) throws Exception {
        ListView listView = list.findViewById(listId);
        // The list wraps its adapter for header or footer views; counting the wrapped adapter
        // leaves those out, and n of 0 waits for an empty list.
        waitFor(() -> listView.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() == n);
        return (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private static <T extends Activity> T openRow(Activity list, int listId, int i, Class<T> screen) {
        ((ListView) list.findViewById(listId)).performItemClick(null, i + 1, i);
        return next(list, screen);
    }

    /** 菜品库（选择模式）中点名称为 name 的菜品 */
    private static void pick(Activity food, int listId, String name) throws Exception {
        ListView listView = food.findViewById(listId);
        // getCount includes the header, so more than 1 means at least one dish row.
        waitFor(() -> listView.getCount() > 1);
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Row views are built one by one only to read their names; if no name matches, nothing is
        // clicked and the method returns quietly.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(text(adapter.getView(i, null, listView), R.id.product_name))) {
                listView.performItemClick(null, i + 1, i);
                return;
            }
        }
    }

    private static View findText(Activity activity, String text) {
        // Unlike the base class's popup search, this one looks only in the activity's own window
        // and also matches hidden views.
        return findView(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }



    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Works on any view, including row views that are not attached to a window.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> records(String kind) {
        // The lock covers only fetching the list; callers read it after the lock is released.
        synchronized (server.getStore()) {
            return server.getStore().records(kind);
        }
    }
}
