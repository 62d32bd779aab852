/*
 * Runs the sales-outbound bill against the test server's store: each test logs in, seeds a
 * customer, opens the bill from its workbench tile, then either saves a bill with two product
 * lines or checks that saving is refused. pickCustomer and addLine drive the picker screens the
 * bill opens and hand their results back to the bill, so both need the bill still open. Saved
 * orders are read back from the store under a lock on it.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 从工作台“销售出库”开一张销售单：选客户、从商品库加两行明细、保存；没有往来单位或明细时不能保存
 */
public class SalesBillTest extends OrderTestBase {

    /** 选客户：打开客户列表，点第一行，结果交回单据页 */
    static void pickCustomer(Activity bill) throws Exception {
        bill.findViewById(R.id.add_customer).performClick();
        final Activity customers = start(bill);
        final ListView list = customers.findViewById(R.id.customer_list);
        // The list fills only once its data arrives, so clicking row 0 earlier would find no row.
        waitFor(() -> rows(list) > 0);
        clickRow(list, 0);
        returnResult(bill, customers, 111);
    }

    /** 从商品库点第 index 个商品，填数量保存，明细回到单据页 */
    static void addLine(Activity bill, int index, String count) throws Exception {
        bill.findViewById(R.id.add_product).performClick();
        Activity products = start(bill);
        final ListView list = products.findViewById(R.id.product_list);
        // At least index + 1 rows must exist before row index can be clicked; index 1 needs two.
        waitFor(() -> rows(list) > index);
        clickRow(list, index);
        final Activity line = start(products);
        // The line screen builds its field rows after loading, so the quantity is typed only once
        // they exist.
        waitFor(() -> ((android.view.ViewGroup) line.findViewById(R.id.product_fields)).getChildCount() > 0);
        ((EditText) line.findViewById(R.id.proCount)).setText(count);
        line.findViewById(R.id.title_right_text).performClick();
        deliver(bill, line);
    }

    @Test
    public void saveSalesBillWithTwoLines() throws Exception {
        login("0");
        addCustomer("2", "合肥鲜果行", "91340100MA2TEST01");
        addProduct("6901234567892", "白菜", "2.5");
        addProduct("6901234567893", "萝卜", "3");
        final TornevelAddOrEditOrderActivity bill = openTile("销售出库");
        pickCustomer(bill);
        waitFor(() -> "合肥鲜果行".equals(((TextView) bill.findViewById(R.id.oentityname)).getText().toString()));
        addLine(bill, 0, "6");
        addLine(bill, 1, "10");
        assertEquals(2, ((ListView) bill.findViewById(R.id.product_listview)).getAdapter().getCount());
        bill.findViewById(R.id.save).performClick();
        // A finishing bill is taken as a completed save.
        waitFor(bill::isFinishing);

        synchronized (server.getStore()) {
            JsonObject order = server.getStore().mine("order", server.getStore().findUser(user.getUserMobile())).get(0);
            assertEquals("1", str(order, "type"));
            assertEquals("合肥鲜果行", str(order, "oentityname"));
            assertEquals(2, JsonParser.parseString(str(order, "detail")).getAsJsonArray().size());
            // compareTo ignores scale, so a stored 43.00 also passes; 43 is 6 × 3 + 10 × 2.5,
            // which matches row 0 being 萝卜 and row 1 being 白菜.
            assertEquals(0, new java.math.BigDecimal("43").compareTo(new java.math.BigDecimal(str(order, "money"))));
        }
    }

    @Test
    public void billWithoutCounterpartOrLinesIsRefused() throws Exception {
        login("0");
        addCustomer("2", "合肥鲜果行", "91340100MA2TEST02");
        TornevelAddOrEditOrderActivity bill = openTile("销售出库");
        bill.findViewById(R.id.save).performClick();
        // The customer check comes before the line check: with neither set, only the customer
        // message shows.
        assertEquals("往来单位信息不能为空", ShadowToast.getTextOfLatestToast());
        pickCustomer(bill);
        bill.findViewById(R.id.save).performClick();
        assertEquals("请添加商品明细", ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isFinishing());
        synchronized (server.getStore()) {
            // No order may reach the store for this user after either refused save.
            assertEquals(0, server.getStore().mine("order", server.getStore().findUser(user.getUserMobile())).size());
        }
    }
}
