/*
 * Tests editing one line of a sales bill. It seeds a customer and the product 苹果 at price 6, opens
 * "销售出库", picks the customer, adds the product and opens the line editor. In the editor it changes
 * the category through a two-level picker, records a report, and sets the count. It then checks
 * the line data returned to the bill and the toast shown when the bill is saved.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditOrderActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/**
 * 明细编辑：从类别选择器改商品类别，检测报告页答 222 时记下报告，保存后明细回到单据；
 * 冻品没有批次证明材料时单据不能保存
 */
public class OrderLineTest extends OrderTestBase {

    @Test
    public void editLineTypeAndReport() throws Exception {
        login("0");
        addCustomer("2", "合肥鲜果行", "91340100MA2TEST14");
        addProduct("6901234567895", "苹果", "6");
        final TornevelAddOrEditOrderActivity bill = openTile("销售出库");
        SalesBillTest.pickCustomer(bill);
        bill.findViewById(R.id.add_product).performClick();
        Activity products = start(bill);
        final ListView list = products.findViewById(R.id.product_list);
        waitFor(() -> rows(list) == 1);
        // `clickRow` passes position index + 1 to skip the list header; the product screen then
        // opens the line editor, which `start` builds.
        clickRow(list, 0);
        final Activity line = start(products);
        final ViewGroup fields = line.findViewById(R.id.product_fields);
        waitFor(() -> fields.getChildCount() > 0);

        TextView type = fields.getChildAt(0).findViewById(R.id.value);
        type.performClick();
        View picker = popup();
        ListView parents = picker.findViewById(R.id.parent);
        waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() > 0);
        // Picking parent row 0 and then child row 1 gives 冷冻牛肉, which the bill line later stores
        // as protype "5.8.1.2.".
        parents.performItemClick(null, 0, 0);
        ListView children = picker.findViewById(R.id.child);
        children.performItemClick(null, 1, 1);
        assertEquals("冷冻牛肉", type.getText().toString());

        line.findViewById(R.id.add_report).performClick();
        // `onActivityResult` is protected in `Activity`, so it is called by reflection with
        // request and result code 222. This stands in for the report screen returning
        // `upload/1.jpg`.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(line, 222, 222, new Intent().putExtra("report", "upload/1.jpg"));
        assertEquals("已上传", ((TextView) line.findViewById(R.id.report)).getText().toString());

        ((EditText) line.findViewById(R.id.proCount)).setText("3");
        line.findViewById(R.id.title_right_text).performClick();
        // The line editor goes back to the bill with `startActivity`, so its data reaches the bill
        // through `onNewIntent`.
        deliver(bill, line);
        JSONObject row = (JSONObject) ((ListView) bill.findViewById(R.id.product_listview)).getAdapter().getItem(0);
        assertEquals("5.8.1.2.", row.getString("protype"));
        assertEquals("upload/1.jpg", row.getString("report"));
        // The total is count times price: 3 × 6 = 18.
        assertEquals("18", row.getString("total"));
        bill.findViewById(R.id.save).performClick();
        // The report does not satisfy the frozen-food check; saving still fails because the batch
        // proof is missing.
        waitFor(() -> "商品6901234567895缺少批次证明材料".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
