/*
 * Tests the electronic bill list with `OrderTestBase`. It covers listing two bills, searching by
 * number, opening the viewer and the editor from a row, and deleting a row, then checks in the
 * store which bill is left and its fields. It also checks that when two searches are fired back to
 * back, the list shows the result of the later one.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;

/**
 * 电子单据列表：列出、按单号搜索、打开、修改、删除
 */
public class OrderListTest extends OrderTestBase {

    @Test
    public void listSearchOpenEditDelete() throws Exception {
        // "-1" allows sales bills to be edited, which the edit step below needs.
        login("-1");
        addCustomer("2", "合肥鲜果行", "91340100MA2TEST03");
        String first = saveBill("1", "合肥鲜果行", "91340100MA2TEST03");
        saveBill("1", "合肥鲜果行", "91340100MA2TEST03");
        // The second customer exists so the edit step has another customer to pick; the remaining
        // bill later shows 芜湖冻品店.
        addCustomer("2", "芜湖冻品店", "91340200MA2TEST04");
        final Activity manager = openTile("电子单据");
        final ListView list = manager.findViewById(R.id.order_list);
        waitFor(() -> rows(list) == 2);

        ((EditText) manager.findViewById(R.id.editText2)).setText(first);
        manager.findViewById(R.id.search_btn).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals(first, ((TextView) row(list, 0).findViewById(R.id.billNo)).getText().toString());

        clickRow(list, 0);
        final Activity view = start(manager);
        waitFor(() -> ((ListView) view.findViewById(R.id.product_listview)).getAdapter().getCount() == 2);
        assertEquals("合肥鲜果行", ((TextView) view.findViewById(R.id.oentityname)).getText().toString());

        row(list, 0).findViewById(R.id.item_edit).performClick();
        final Activity edit = start(manager);
        waitFor(() -> ((ListView) edit.findViewById(R.id.product_listview)).getAdapter().getCount() == 2);
        // Re-picking the customer changes the first bill's customer to 芜湖冻品店 and sets its tel and
        // manager from the logged-in user, as the store checks at the end show.
        SalesBillTest.pickCustomer(edit);
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);

        // 上一次搜索还没返回就再搜，列表按最后一次搜索显示
        ((EditText) manager.findViewById(R.id.editText2)).setText(first);
        manager.findViewById(R.id.search_btn).performClick();
        ((EditText) manager.findViewById(R.id.editText2)).setText("");
        manager.findViewById(R.id.search_btn).performClick();
        waitFor(() -> rows(list) == 2);
        // Row 0 of the full list is the second bill, so after deletion only the first, edited bill
        // is left.
        row(list, 0).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> rows(list) == 1);
        synchronized (server.getStore()) {
            java.util.List<com.google.gson.JsonObject> left = server.getStore().mine("order", server.getStore().findUser(user.getUserMobile()));
            assertEquals(1, left.size());
            assertEquals(first, str(left.get(0), "billNumber"));
            assertEquals("芜湖冻品店", str(left.get(0), "oentityname"));
            assertEquals(user.getUserMobile(), str(left.get(0), "tel"));
            assertEquals(user.getUserRealName(), str(left.get(0), "manager"));
        }
    }
}
