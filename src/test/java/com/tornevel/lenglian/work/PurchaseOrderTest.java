/*
 * Creates one customer and one product through base-class helpers, opens the purchase order screen
 * and checks that saving without a supplier is refused. It then picks the supplier, adds one
 * product line with quantity 50, saves, and opens the saved order to find that line.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * 采购单：选供货单位、从商品库加一行、保存，列表里打开查看；没有供货单位不能保存
 */
public class PurchaseOrderTest extends OrderTestBase {

    @Test
    public void addAndOpenPurchaseOrder() throws Exception {
        login("0");
        addCustomer("1", "阜阳冷库", "91341200MA2TEST12");
        addProduct("6901234567894", "冻猪肉", "20");
        Activity manager = openTile("采购单");
        final ListView list = manager.findViewById(R.id.order_list);
        manager.findViewById(R.id.add_or_edit).performClick();
        Activity form = start(manager);
        form.findViewById(R.id.title_right_text).performClick();
        // The supplier is checked before any product line, so an empty form is refused with this
        // toast.
        assertEquals("请选择供货单位", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.oentityname).performClick();
        Activity suppliers = start(form);
        final ListView supplierList = suppliers.findViewById(R.id.customer_list);
        waitFor(() -> rows(supplierList) == 1);
        clickRow(supplierList, 0);
        // The supplier chooser's result goes back to the form under request code 111.
        returnResult(form, suppliers, 111);
        assertEquals("阜阳冷库", ((TextView) form.findViewById(R.id.oentityname)).getText().toString());

        form.findViewById(R.id.add_product).performClick();
        Activity products = start(form);
        final ListView productList = products.findViewById(R.id.product_list);
        waitFor(() -> rows(productList) == 1);
        clickRow(productList, 0);
        // Clicking a product opens a line screen built from the product list. Its result is
        // delivered to the order form, not to the product list.
        Activity line = start(products);
        ((EditText) line.findViewById(R.id.proCount)).setText("50");
        line.findViewById(R.id.title_right_text).performClick();
        deliver(form, line);
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        // Returning the form's result to the manager with 111 makes the new order appear in the
        // list.
        returnResult(manager, form, 111);
        waitFor(() -> rows(list) == 1);

        clickRow(list, 0);
        final Activity view = start(manager);
        final ListView lines = view.findViewById(R.id.product_listview);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        assertEquals("冻猪肉", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.goods_name)).getText().toString());
    }
}
