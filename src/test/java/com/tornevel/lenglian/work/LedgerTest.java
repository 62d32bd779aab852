/*
 * Tests receipt confirmation, the ledger (台账) and monthly sales, using `OrderTestBase`. Bills are
 * saved straight through the stub. Confirming an inbound bill has to write ledger rows. The ledger
 * list is filtered through a query form that returns its result with request code 111, and
 * filtering can be cleared. The sales screen sums outbound bill totals by month.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;

/**
 * 确认收到的入库单并生成台账；台账列表、筛选（含清除筛选）、详情；月销售额
 */
public class LedgerTest extends OrderTestBase {

    @Test
    public void confirmReceiptWritesLedgerRows() throws Exception {
        login("0");
        // Saves one inbound bill (type 2) and one outbound bill (type 1); each tab of the bill
        // list holds one of them.
        String bill = saveBill("2", "宿州养殖场", "91341300MA2TEST07");
        saveBill("1", "合肥鲜果行", "91340100MA2TEST07");
        final Activity manager = openTile("电子单据");
        final ListView list = manager.findViewById(R.id.order_list);
        waitFor(() -> rows(list) == 1);
        // The `buy_title` tab holds the inbound bill, shown as "待收货" until it is confirmed.
        manager.findViewById(R.id.buy_title).performClick();
        waitFor(() -> rows(list) == 1 && "待收货".equals(((TextView) row(list, 0).findViewById(R.id.state)).getText().toString()));
        clickRow(list, 0);
        final Activity receipt = start(manager);
        final TextView save = receipt.findViewById(R.id.save);
        // The save button reads "确认" only once the receipt has loaded, so the test waits for it
        // before clicking.
        waitFor(() -> "确认".equals(save.getText().toString()));
        save.performClick();
        waitFor(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        receipt.onBackPressed();
        // Returning with request code 555 makes the list reload and show "已收货".
        returnResult(manager, receipt, 555);
        assertEquals("已收货", ((TextView) row(list, 0).findViewById(R.id.state)).getText().toString());
        synchronized (server.getStore()) {
            java.util.List<com.google.gson.JsonObject> rows = server.getStore().mine("taizhang", server.getStore().findUser(user.getUserMobile()));
            // There is one ledger row for each line of the inbound bill (白菜 and 萝卜). Both rows
            // have type "in", the bill's number and the supplier's name.
            assertEquals(2, rows.size());
            assertEquals("in", str(rows.get(0), "type"));
            assertEquals(bill, str(rows.get(0), "billNumber"));
            assertEquals("宿州养殖场", str(rows.get(0), "sentityname"));
        }
    }

    /** 打开台账查询页，把商品名称改成 proname 后确定 */
    private static void search(Activity ledgers, String proname) throws Exception {
        ledgers.findViewById(R.id.search_btn).performClick();
        Activity form = start(ledgers);
        ((EditText) form.findViewById(R.id.proname)).setText(proname);
        form.findViewById(R.id.sure).performClick();
        returnResult(ledgers, form, 111);
    }

    @Test
    public void ledgerListFilterAndDetail() throws Exception {
        login("0");
        // Builds ledger rows from an outbound bill, which gives one row per line, two in all.
        call("createTaiZhang.htm", "token", user.getToken(), "billNumber", saveBill("1", "合肥鲜果行", "91340100MA2TEST08"));
        final Activity ledgers = openTile("台账");
        final ListView list = ledgers.findViewById(R.id.order_list);
        waitFor(() -> rows(list) == 2);
        // Filtering by 白菜 leaves one row; searching with an empty name clears the filter and
        // brings back both rows.
        search(ledgers, "白菜");
        waitFor(() -> rows(list) == 1);
        clickRow(list, 0);
        Activity detail = start(ledgers);
        assertEquals("白菜", ((TextView) detail.findViewById(R.id.proname)).getText().toString());
        assertEquals("合肥鲜果行", ((TextView) detail.findViewById(R.id.entityname)).getText().toString());
        search(ledgers, "");
        waitFor(() -> rows(list) == 2);
        // The `in_layout` tab shows only inbound rows, and every row here came from an outbound
        // bill, so the list empties.
        ledgers.findViewById(R.id.in_layout).performClick();
        waitFor(() -> rows(list) == 0);

        // 开始日期晚于结束日期时只提示，不在两个错的日期间来回恢复
        ledgers.findViewById(R.id.search_btn).performClick();
        Activity form = start(ledgers);
        TextView startDate = form.findViewById(R.id.startDate);
        TextView endDate = form.findViewById(R.id.endDate);
        // Each date change is checked. 0601 after 0520, and then 0701 after 0525, both put the
        // start after the end. The toast appears, and each field keeps the last value typed
        // instead of being reset.
        endDate.setText("20240520");
        startDate.setText("20240601");
        endDate.setText("20240525");
        startDate.setText("20240701");
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        assertEquals("20240701", startDate.getText().toString());
        assertEquals("20240525", endDate.getText().toString());
    }

    @Test
    public void monthlySalesFromBills() throws Exception {
        login("0");
        saveBill("1", "合肥鲜果行", "91340100MA2TEST09");
        saveBill("1", "合肥鲜果行", "91340100MA2TEST09");
        saveBill("2", "宿州养殖场", "91341300MA2TEST10");
        Activity sales = openTile("销售统计");
        final ViewGroup content = sales.findViewById(R.id.layout_content);
        // Waits until all seven rows have been added to the content layout.
        waitFor(() -> content.getChildCount() == 7);
        // Child 1 must show 80: each of the two outbound bills totals 25 + 15 = 40, and the
        // inbound bill adds nothing. `compareTo` accepts "80" as well as a scaled form such as
        // "80.00".
        assertEquals(0, new java.math.BigDecimal("80").compareTo(new java.math.BigDecimal(
                ((TextView) content.getChildAt(1).findViewById(R.id.sales)).getText().toString())));
        assertEquals("0", ((TextView) content.getChildAt(2).findViewById(R.id.sales)).getText().toString());
    }
}
