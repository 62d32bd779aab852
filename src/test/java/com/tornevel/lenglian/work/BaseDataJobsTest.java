/*
 * Each test logs in with a new phone number and opens one base-data screen from the work tab by
 * its menu name. It takes a record through a validation toast, add, list, edit, pick and delete,
 * checking both the rows shown and the store records owned by the user's hashcode. Add and edit
 * pages are built from the Intent the list launched, and returnTo hands their result back so the
 * list refreshes. Pick mode is the same list built with isEdit false or isChoose true, or, for
 * sites, a separate select page; it returns the chosen model in the "data" extra.
 */
package com.tornevel.lenglian.work;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.tornevel.lenglian.common.activity.TornevelWebDetailActivity;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCangKuActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCarActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditCheckItemsActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditDangKouActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditPractitionersActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditSiteActivity;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditTjjUseActivity;
import com.tornevel.lenglian.work.activity.TornevelCangKuManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelCarManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelCheckItemsManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelCompanyInfoActivity;
import com.tornevel.lenglian.work.activity.TornevelDangKouManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelDocManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelMyCheckItemsActivity;
import com.tornevel.lenglian.work.activity.TornevelPractitionersManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelSelectSiteActivity;
import com.tornevel.lenglian.work.activity.TornevelSiteManagerActivity;
import com.tornevel.lenglian.work.adapter.TornevelTjjUseAdapter;
import com.tornevel.lenglian.work.model.Car;
import com.tornevel.lenglian.work.model.DangKou;
import com.tornevel.lenglian.work.model.Practitioners;
import com.tornevel.lenglian.work.model.Site;
import com.tornevel.lenglian.work.model.TjjUse;
import java.util.ArrayList;
import java.util.Collections;
import static com.tornevel.stub.server.Store.str;
import com.tornevel.lenglian.work.model.CangKu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 基础资料：档口、仓库、车辆、从业人员、站点、单位信息、检测、文档、添加剂 */
public class BaseDataJobsTest extends BaseDataTestBase {

    @Test
    public void warehouseAddedEditedListedPickedDeleted() throws Exception {
        // A new phone number for each test means records left by earlier tests belong to other
        // owners.
        User user = loginAs(phone(), true);
        TornevelCangKuManagerActivity list = openMenu(workTab(), "仓库管理", TornevelCangKuManagerActivity.class);
        ListView lv = list.findViewById(R.id.data_list);
        // The title bar's right icon starts the add page.
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditCangKuActivity add = open(list, TornevelAddOrEditCangKuActivity.class);
        type(add, R.id.name, "一号冷库");
        save(add);
        // A name alone is refused until a warehouse type is chosen.
        assertEquals("请选择仓库类型", ShadowToast.getTextOfLatestToast());
        // The type field opens a popup, and choose waits for the "冷冻产品" option and clicks it.
        add.findViewById(R.id.type).performClick();
        choose("冷冻产品");
        type(add, R.id.area, "120");
        save(add);
        // The list gets the add page's result only through returnTo, and waitRows then waits for
        // the new row.
        returnTo(list, add);
        waitRows(lv, 1);
        assertEquals("冷冻产品", text(row(lv, 0), R.id.type));

        row(lv, 0).findViewById(R.id.item_edit).performClick();
        TornevelAddOrEditCangKuActivity edit = open(list, TornevelAddOrEditCangKuActivity.class);
        // The edit page opens with the saved name filled in.
        assertEquals("一号冷库", text(edit.getWindow().getDecorView(), R.id.name));
        type(edit, R.id.name, "二号冷库");
        save(edit);
        returnTo(list, edit);
        // The row count is already 1 before the reload, so the wait also requires the new name,
        // which holds it until refreshed data is shown.
        waitFor(() -> rows(lv) == 1 && "二号冷库".equals(text(row(lv, 0), R.id.name)));

        // A second instance in pick mode loads its own copy of the list.
        TornevelCangKuManagerActivity picker = Robolectric.buildActivity(TornevelCangKuManagerActivity.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        ListView plv = picker.findViewById(R.id.data_list);
        waitRows(plv, 1);
        tapRow(plv, 0);
        // Tapping a row finishes with result code 222 and the picked CangKu in "data".
        assertEquals(222, shadowOf(picker).getResultCode());
        assertEquals("二号冷库", ((CangKu) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getName());

        // Deletion happens from the original list and needs the dialog confirmed. The empty store
        // query shows the record is gone from the server too.
        row(lv, 0).findViewById(R.id.item_delete).performClick();
        confirm();
        waitRows(lv, 0);
        assertTrue(mine("cangku", user).isEmpty());
    }

    @Test
    public void stallAddedEditedListedPickedDeleted() throws Exception {
        User user = loginAs(phone(), true);
        TornevelDangKouManagerActivity list = openMenu(workTab(), "档口管理", TornevelDangKouManagerActivity.class);
        ListView lv = list.findViewById(R.id.dang_kou_list);
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditDangKouActivity add = open(list, TornevelAddOrEditDangKouActivity.class);
        save(add);
        // Saving an empty form is refused with the name-required toast.
        assertEquals("档口名称不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name, "A01");
        type(add, R.id.principal, "李四");
        save(add);
        returnTo(list, add);
        waitRows(lv, 1);
        // The title shows the row count in parentheses.
        assertEquals("档口管理(1)", list.getTitle().toString());
        row(lv, 0).findViewById(R.id.item_edit).performClick();
        TornevelAddOrEditDangKouActivity edit = open(list, TornevelAddOrEditDangKouActivity.class);
        type(edit, R.id.phone, "0551123");
        save(edit);
        returnTo(list, edit);
        waitFor(() -> rows(lv) == 1 && "0551123".equals(text(row(lv, 0), R.id.phone)));

        TornevelDangKouManagerActivity picker = Robolectric.buildActivity(TornevelDangKouManagerActivity.class,
                new Intent().putExtra("isChoose", true)).setup().get();
        ListView plv = picker.findViewById(R.id.dang_kou_list);
        waitRows(plv, 1);
        // In choose mode the row's edit view is GONE.
        assertEquals(View.GONE, row(plv, 0).findViewById(R.id.edit).getVisibility());
        tapRow(plv, 0);
        assertEquals("A01", ((DangKou) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getName());

        row(lv, 0).findViewById(R.id.item_delete).performClick();
        confirm();
        waitRows(lv, 0);
        assertTrue(mine("dangkou", user).isEmpty());
    }

    @Test
    public void vehicleAddedEditedListedPickedDeleted() throws Exception {
        User user = loginAs(phone(), true);
        TornevelCarManagerActivity list = openMenu(workTab(), "车辆管理", TornevelCarManagerActivity.class);
        ListView lv = list.findViewById(R.id.car_list);
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditCarActivity add = open(list, TornevelAddOrEditCarActivity.class);
        type(add, R.id.plateNumber, "皖A12345");
        type(add, R.id.userRealName, "王五");
        save(add);
        // Plate and driver name alone are refused until the driver's mobile is given.
        assertEquals("司机手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.userMobile, "13900000000");
        save(add);
        returnTo(list, add);
        waitRows(lv, 1);
        row(lv, 0).findViewById(R.id.item_edit).performClick();
        TornevelAddOrEditCarActivity edit = open(list, TornevelAddOrEditCarActivity.class);
        // The edit page fills its fields after loading, so the test waits for the plate before it
        // reads other fields.
        waitFor(() -> "皖A12345".equals(text(edit.getWindow().getDecorView(), R.id.plateNumber)));
        assertEquals("王五", text(edit.getWindow().getDecorView(), R.id.userRealName));
        type(edit, R.id.plateNumber, "皖A54321");
        save(edit);
        returnTo(list, edit);
        waitFor(() -> rows(lv) == 1 && "皖A54321".equals(text(row(lv, 0), R.id.plateNumber)));

        TornevelCarManagerActivity picker = Robolectric.buildActivity(TornevelCarManagerActivity.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        ListView plv = picker.findViewById(R.id.car_list);
        waitRows(plv, 1);
        tapRow(plv, 0);
        // The picked Car carries the mobile saved at add time.
        assertEquals("13900000000", ((Car) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getUserMobile());

        row(lv, 0).findViewById(R.id.item_delete).performClick();
        confirm();
        waitRows(lv, 0);
        // Vehicles are stored under the "truck" kind.
        assertTrue(mine("truck", user).isEmpty());
    }

    @Test
    public void practitionerAddedEditedListedPickedDeleted() throws Exception {
        User user = loginAs(phone(), true);
        TornevelPractitionersManagerActivity list = openMenu(workTab(), "从业人员", TornevelPractitionersManagerActivity.class);
        ListView lv = list.findViewById(R.id.data_list);
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditPractitionersActivity add = open(list, TornevelAddOrEditPractitionersActivity.class);
        type(add, R.id.name, "赵六");
        type(add, R.id.idCard, "340101199001011234");
        type(add, R.id.duty, "仓管");
        save(add);
        returnTo(list, add);
        waitRows(lv, 1);
        row(lv, 0).findViewById(R.id.item_edit).performClick();
        TornevelAddOrEditPractitionersActivity edit = open(list, TornevelAddOrEditPractitionersActivity.class);
        // The duty field is awaited because the edit page fills it after loading.
        waitFor(() -> "仓管".equals(text(edit.getWindow().getDecorView(), R.id.duty)));
        type(edit, R.id.duty, "质检员");
        save(edit);
        returnTo(list, edit);
        waitFor(() -> rows(lv) == 1 && "质检员".equals(text(row(lv, 0), R.id.duty)));

        TornevelPractitionersManagerActivity picker = Robolectric.buildActivity(TornevelPractitionersManagerActivity.class,
                new Intent().putExtra("isEdit", false)).setup().get();
        ListView plv = picker.findViewById(R.id.data_list);
        waitRows(plv, 1);
        tapRow(plv, 0);
        assertEquals("赵六", ((Practitioners) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getName());

        row(lv, 0).findViewById(R.id.item_delete).performClick();
        confirm();
        waitRows(lv, 0);
        // Practitioners are stored under the "person" kind.
        assertTrue(mine("person", user).isEmpty());
    }

    @Test
    public void siteAddedEditedListedPickedDeleted() throws Exception {
        User user = loginAs(phone(), true);
        TornevelSiteManagerActivity list = openMenu(workTab(), "站点管理", TornevelSiteManagerActivity.class);
        ListView lv = list.findViewById(R.id.data_list);
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditSiteActivity add = open(list, TornevelAddOrEditSiteActivity.class);
        type(add, R.id.deptName, "城东站");
        type(add, R.id.address, "合肥市城东路1号");
        save(add);
        returnTo(list, add);
        waitRows(lv, 1);
        row(lv, 0).findViewById(R.id.item_edit).performClick();
        TornevelAddOrEditSiteActivity edit = open(list, TornevelAddOrEditSiteActivity.class);
        type(edit, R.id.deptName, "城西站");
        save(edit);
        returnTo(list, edit);
        waitFor(() -> rows(lv) == 1 && "城西站".equals(text(row(lv, 0), R.id.deptName)));

        // Sites are picked through a separate select page that receives the user's hashcode in
        // "data".
        TornevelSelectSiteActivity picker = Robolectric.buildActivity(TornevelSelectSiteActivity.class,
                new Intent().putExtra("data", user.getHashcode())).setup().get();
        ListView plv = picker.findViewById(R.id.data_list);
        waitRows(plv, 1);
        tapRow(plv, 0);
        assertEquals("城西站", ((Site) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getDeptName());

        row(lv, 0).findViewById(R.id.item_delete).performClick();
        confirm();
        waitRows(lv, 0);
        // Sites are stored under the "bumen" kind.
        assertTrue(mine("bumen", user).isEmpty());
    }

    @Test
    public void companyInfoShownByNumberAndUnknownNumberRefused() throws Exception {
        User user = loginAs(phone(), true);
        synchronized (server.getStore()) {
            // stepCode is set on the stored user before the page opens, so the page loads it.
            server.getStore().findUser(user.getUserMobile()).addProperty("stepCode", "34.01.11.");
        }
        TornevelCompanyInfoActivity info = openMenu(workTab(), "企业信息", TornevelCompanyInfoActivity.class);
        View v = info.getWindow().getDecorView();
        waitFor(() -> user.getEntityName().equals(text(v, R.id.comp_name)));
        // The stored code is shown as "合肥市-包河区", and the unit number is "ID" followed by the
        // mobile.
        assertEquals("合肥市-包河区", text(v, R.id.stepcode));
        assertEquals("ID" + user.getUserMobile(), text(v, R.id.comp_no));

        // Opening the page for an unknown number "NO-SUCH" ends in the "未找到该单位" toast.
        Robolectric.buildActivity(TornevelCompanyInfoActivity.class, new Intent().putExtra("data", "NO-SUCH")).setup();
        waitFor(() -> "未找到该单位".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myCheckItemsAndCheckRecordsSavedAndShown() throws Exception {
        User user = loginAs(phone(), true);
        TornevelMainActivity main = workTab();
        TornevelMyCheckItemsActivity mine = openMenu(main, "我的检测项目", TornevelMyCheckItemsActivity.class);
        LinearLayout items = mine.findViewById(R.id.check_list);
        // Two blank item lines are added. The first gets a name and a full score, and the second
        // only a name.
        mine.findViewById(R.id.add_line).performClick();
        mine.findViewById(R.id.add_line).performClick();
        ((TextView) items.getChildAt(0).findViewById(R.id.checktypename)).setText("感官");
        ((TextView) items.getChildAt(0).findViewById(R.id.max)).setText("10");
        ((TextView) items.getChildAt(1).findViewById(R.id.checktypename)).setText("温度");
        save(mine);
        // The second line's missing full score is refused with "请填写满分!".
        assertEquals("请填写满分!", ShadowToast.getTextOfLatestToast());
        ((TextView) items.getChildAt(1).findViewById(R.id.max)).setText("5");
        save(mine);
        waitFor(mine::isFinishing);
        // Both lines are saved as checkItem records for this user.
        assertEquals(2, mine("checkItem", user).size());

        TornevelCheckItemsManagerActivity list = openMenu(main, "检测记录", TornevelCheckItemsManagerActivity.class);
        ListView lv = list.findViewById(R.id.check_item_list);
        list.findViewById(R.id.title_right_icon).performClick();
        TornevelAddOrEditCheckItemsActivity add = open(list, TornevelAddOrEditCheckItemsActivity.class);
        LinearLayout checks = add.findViewById(R.id.check_list);
        // The add page builds one line per saved check item, so it must show exactly two.
        waitFor(() -> checks.getChildCount() == 2);
        ((TextView) checks.getChildAt(0).findViewById(R.id.checkresult)).setText("9");
        ((TextView) checks.getChildAt(1).findViewById(R.id.checkresult)).setText("6");
        save(add);
        // 6 against the second item's full score of 5 is refused with "实际得分不能大于满分!".
        assertEquals("实际得分不能大于满分!", ShadowToast.getTextOfLatestToast());
        ((TextView) checks.getChildAt(1).findViewById(R.id.checkresult)).setText("4");
        save(add);
        returnTo(list, add);
        waitRows(lv, 1);
        // The row lists each item as name, score/full in saved order, one per line: 9/10 and 4/5.
        assertEquals("感官 9/10\n温度 4/5", text(row(lv, 0), R.id.content));
    }

    @Test
    public void documentsFilteredByTypeOpenAsWebPage() throws Exception {
        User user = loginAs(phone(), true);
        TornevelDocManagerActivity docs = openMenu(workTab(), "文档管理", TornevelDocManagerActivity.class);
        ListView lv = docs.findViewById(R.id.doc_list);
        // Four documents are listed before filtering.
        waitRows(lv, 4);
        // editText2 opens the type filter, and choosing "操作指南" leaves one document.
        docs.findViewById(R.id.editText2).performClick();
        choose("操作指南");
        waitFor(() -> rows(lv) == 1 && "合格证开具操作指南".equals(text(row(lv, 0), R.id.title)));
        tapRow(lv, 0);
        Intent web = shadowOf(docs).getNextStartedActivity();
        assertEquals(TornevelWebDetailActivity.class.getName(), web.getComponent().getClassName());
        // Tapping it opens the web detail page with a url ending in id=3 and the title "文档管理".
        assertTrue(web.getStringExtra("url").endsWith("newsView.html?id=3"));
        assertEquals("文档管理", web.getStringExtra("title"));
    }

    @Test
    public void additiveUseAddedEditedAndDeletedFromItsRow() throws Exception {
        User user = loginAs(phone(), true);
        // The additive page is built directly, without going through a menu.
        TornevelAddOrEditTjjUseActivity add = Robolectric.buildActivity(TornevelAddOrEditTjjUseActivity.class).setup().get();
        type(add, R.id.proname, "卤牛肉");
        type(add, R.id.tjjname, "亚硝酸钠");
        type(add, R.id.gdShuliang, "0.15");
        type(add, R.id.sjShuliang, "0.1");
        save(add);
        // The missing unit is refused with "单位不能为空".
        assertEquals("单位不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.unit, "g/kg");
        type(add, R.id.useDate, "2026-12-01");
        save(add);
        waitFor(add::isFinishing);
        // A successful save finishes the page with result code 222.
        assertEquals(222, shadowOf(add).getResultCode());

        // A bare base activity hosts the adapter so its row can be built and clicked outside any
        // list screen.
        TornevelBaseActivity host = Robolectric.buildActivity(TornevelBaseActivity.class).setup().get();
        TornevelTjjUseAdapter adapter = new TornevelTjjUseAdapter(host);
        // The stored record is turned into a TjjUse with Gson, as the adapter's single item.
        adapter.addList(new ArrayList<>(Collections.singletonList(new Gson().fromJson(mine("tjjUse", user).get(0), TjjUse.class))));
        View row = adapter.getView(0, null, null);
        // The row shows the used amount with the unit appended: "0.1" and "g/kg" give "0.1g/kg".
        assertEquals("0.1g/kg", text(row, R.id.sjShuliang));
        row.findViewById(R.id.item_edit).performClick();
        // The row's edit button starts the edit page from the host activity.
        TornevelAddOrEditTjjUseActivity edit = open(host, TornevelAddOrEditTjjUseActivity.class);
        waitFor(() -> "亚硝酸钠".equals(text(edit.getWindow().getDecorView(), R.id.tjjname)));
        type(edit, R.id.sjShuliang, "0.12");
        save(edit);
        waitFor(edit::isFinishing);
        // After saving, the stored sjShuliang is the new "0.12".
        assertEquals("0.12", str(mine("tjjUse", user).get(0), "sjShuliang"));

        // The row built before the edit is reused, and its delete with a confirm must still empty
        // the store.
        row.findViewById(R.id.item_delete).performClick();
        confirm();
        waitFor(() -> mine("tjjUse", user).isEmpty());
    }
}
