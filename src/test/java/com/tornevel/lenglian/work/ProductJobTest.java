/*
 * Covers the product library screens in two tests. The first sets the current user's needKucun to
 * "-1" through a JSON round trip. It then adds a product through the form, choosing the type from
 * a popup list, the unit and shelf-life unit from choosers, and the import flag. Next it follows
 * that product through keyword search, edit, a stock update and deletion, checking both list rows
 * and server records. The second test checks that saving is refused without a type or a name, and
 * that a scanned barcode opens the add form only when valid. Two private helpers run a search and
 * collect the current user's product records.
 */
package com.tornevel.lenglian.work;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.adapter.ProductTypeAdapter;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductActivity;
import com.tornevel.lenglian.work.activity.TornevelProductManagerActivity;
import com.tornevel.lenglian.work.adapter.TornevelProductListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 商品库：新增（类型、单位、保质期单位）、按关键字查、编辑、改库存、删除；以及拒绝无类型/无名称的商品 */
public class ProductJobTest extends WorkTabTestBase {

    @Test
    public void addFindEditStockDeleteProduct() throws Exception {
        User user = loginAs("13500000001", true);
        // User is turned into a JsonObject so one property can be set without a setter, then
        // rebuilt. Both the object and its raw JSON string go to setCurrentUser.
        JsonObject json = new Gson().toJsonTree(user).getAsJsonObject();
        json.addProperty("needKucun", "-1");
        TornevelContext.getInstance().setCurrentUser(new Gson().fromJson(json, User.class), json.toString());
        TornevelProductManagerActivity pm = openFromWork("Product", TornevelProductManagerActivity.class);
        ListView list = pm.findViewById(R.id.product_list);
        TornevelProductListAdapter adapter = (TornevelProductListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        pm.findViewById(R.id.title_right_icon).performClick();
        clickText("手动添加");
        ShadowActivity.IntentForResult add = started(pm, TornevelAddOrEditProductActivity.class);
        TornevelAddOrEditProductActivity form = Robolectric.buildActivity(TornevelAddOrEditProductActivity.class, add.intent).setup().get();
        // The form's views are not usable at once; proname becoming non-null is the signal to
        // continue.
        waitFor(() -> field(form, "proname") != null);
        field(form, "protype").performClick();
        waitFor(() -> popupView(R.id.child) != null && ((ListView) popupView(R.id.child)).getCount() > 0);
        ListView child = (ListView) popupView(R.id.child);
        ProductTypeAdapter types = (ProductTypeAdapter) child.getAdapter();
        // The loop does not stop at the first match, so every entry with that name gets clicked.
        // The saved protype below shows this entry carries code "5.8.1.2.".
        for (int i = 0; i < types.getCount(); i++) {
            if ("冷冻牛肉".equals(types.getItem(i).getPtypeName())) {
                child.performItemClick(null, i, i);
            }
        }
        waitFor(() -> "冷冻牛肉".equals(field(form, "protype").getText().toString()));
        field(form, "procode").setText("6901234567892");
        field(form, "proname").setText("冷冻牛腱");
        field(form, "validdate").setText("12");
        field(form, "proUnit").performClick();
        // Each chooser is opened, later() is called, and only then is the entry clicked by its
        // text.
        later();
        clickText("箱");
        ((View) field(form, "validdate").getParent()).findViewById(R.id.validdateUnit).performClick();
        later();
        clickText("月");
        ((RadioButton) ((View) field(form, "isImport").getParent()).findViewById(R.id.check_yes)).setChecked(true);
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        // products() returns only the current user's records; get(0) relies on this user owning
        // just this one product.
        JsonObject saved = products().get(0);
        assertEquals("5.8.1.2.", str(saved, "protype"));
        assertEquals("箱", str(saved, "proUnit"));
        // The "月" choice is stored as validdateUnit "1", and the yes radio as isImport "1".
        assertEquals("1", str(saved, "validdateUnit"));
        assertEquals("1", str(saved, "isImport"));

        // Result code 222 on the add request makes the manager reload its list.
        shadowOf(pm).receiveResult(add.intent, 222, new Intent());
        waitFor(() -> adapter.getCount() == 1);
        // A keyword that matches nothing must empty the list before the real keyword brings back
        // one row. This shows search replaces the rows rather than keeping old ones.
        search(pm, adapter, "不存在", 0);
        search(pm, adapter, "牛腱", 1);
        // getView with a null convertView builds a new row bound to the adapter's current data.
        View item = adapter.getView(0, null, list);
        assertEquals("冷冻牛腱", ((TextView) item.findViewById(R.id.product_name)).getText().toString());
        assertEquals("冷冻牛肉", ((TextView) item.findViewById(R.id.product_type)).getText().toString());

        item.findViewById(R.id.item_edit).performClick();
        Intent edit = started(pm, TornevelAddOrEditProductActivity.class).intent;
        TornevelAddOrEditProductActivity editForm = Robolectric.buildActivity(TornevelAddOrEditProductActivity.class, edit).setup().get();
        // The edit form fills in asynchronously, so the test waits until proname shows the saved
        // name.
        waitFor(() -> field(editForm, "proname") != null && "冷冻牛腱".equals(field(editForm, "proname").getText().toString()));
        assertEquals("箱", field(editForm, "proUnit").getText().toString());
        field(editForm, "proname").setText("冷冻牛腱肉");
        editForm.findViewById(R.id.title_right_text).performClick();
        waitFor(editForm::isFinishing);
        assertEquals("冷冻牛腱肉", str(products().get(0), "proname"));
        shadowOf(pm).receiveResult(edit, 222, new Intent());
        waitFor(() -> adapter.getCount() == 1 && "冷冻牛腱肉".equals(adapter.getItem(0).getProname()));

        // The row is rebuilt after the reload, because the earlier view was bound to the data
        // before the edit.
        item = adapter.getView(0, null, list);
        item.findViewById(R.id.item_update).performClick();
        ((EditText) popupView(R.id.stock)).setText("50");
        popupView(R.id.save).performClick();
        // The stock typed in the popup appears as getStock on the adapter item and is stored as
        // stockBase on the server record.
        waitFor(() -> "50".equals(adapter.getItem(0).getStock()));
        assertEquals("50", str(products().get(0), "stockBase"));
        item = adapter.getView(0, null, list);
        assertEquals("50", ((TextView) item.findViewById(R.id.product_stock)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.product_stock_layout).getVisibility());

        item.findViewById(R.id.item_delete).performClick();
        // Deleting asks for confirmation first; the record disappears only after "确定" is clicked.
        clickText("确定");
        waitFor(() -> adapter.getCount() == 0);
        assertTrue(products().isEmpty());
    }

    @Test
    public void productWithoutTypeOrNameIsRefused() throws Exception {
        loginAs("13500000002", true);
        TornevelProductManagerActivity pm = openFromWork("Product", TornevelProductManagerActivity.class);
        // refreshViewUI(1) starts the add form directly, and refreshViewUI(2) below starts the
        // barcode scanner.
        pm.refreshViewUI(1);
        Intent add = started(pm, TornevelAddOrEditProductActivity.class).intent;
        TornevelAddOrEditProductActivity form = Robolectric.buildActivity(TornevelAddOrEditProductActivity.class, add).setup().get();
        waitFor(() -> field(form, "proname") != null);
        field(form, "procode").setText("6901234567892");
        form.findViewById(R.id.title_right_text).performClick();
        // Type is checked before name, so with both empty the toast names the type.
        assertEquals("商品类别不能为空", ShadowToast.getTextOfLatestToast());
        field(form, "protype").setText("冷冻牛肉");
        // Both the type label and the code in its tag are set. The next toast then moves on to the
        // missing name.
        field(form, "protype").setTag("5.8.1.2.");
        form.findViewById(R.id.title_right_text).performClick();
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(products().isEmpty());

        // 条码扫描：校验位不对的条码不打开新增页
        pm.refreshViewUI(2);
        Intent scan = started(pm, com.tornevel.lenglian.common.activity.TornevelCaptureActivity.class).intent;
        // The two codes differ only in the last digit. Under the EAN-13 rule, 690123456789 gives
        // 26 + 3×34 = 128, so the check digit is 10 − 8 = 2. Code ...891 is refused with a toast,
        // and ...892 opens the add form with procode in the extras.
        shadowOf(pm).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("RESULT", "6901234567891"));
        assertEquals("当前条形码格式不正确!", ShadowToast.getTextOfLatestToast());
        shadowOf(pm).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("RESULT", "6901234567892"));
        assertEquals("6901234567892", started(pm, TornevelAddOrEditProductActivity.class).intent.getStringExtra("procode"));
    }

    /**
     * Types the keyword, presses search and waits for the result. Requiring the latest dialog to
     * be closed as well as the expected count stops a count left over from before the query from
     * passing.
     */
    private static void search(TornevelProductManagerActivity pm, TornevelProductListAdapter adapter, String keyword, int count) throws Exception {
        ((EditText) pm.findViewById(R.id.editText2)).setText(keyword);
        pm.findViewById(R.id.search_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && adapter.getCount() == count);
    }

    /** 替身中当前用户单位的商品 */
    private static List<JsonObject> products() {
        // Filters product records by owner equal to the current user's hashcode. The matches are
        // copied into a new list under the store lock, so callers can iterate after the lock is
        // released.
        List<JsonObject> mine = new ArrayList<>();
        synchronized (server.getStore()) {
            for (JsonObject p : server.getStore().records("product")) {
                if (str(p, "owner").equals(TornevelContext.getInstance().getCurrentUser().getHashcode())) {
                    mine.add(p);
                }
            }
        }
        return mine;
    }
}
