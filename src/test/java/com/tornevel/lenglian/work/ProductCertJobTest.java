/*
 * Adds a product through the server API and opens the product-certificate manager from the work
 * tab. A certificate is created by picking that product in the product manager and saving the
 * form. Results between separately built activities are passed by hand with receiveResult. Result
 * code 222 on the add request makes the manager refresh. The saved certificate then opens as a
 * read-only detail page, and the row's edit button must start the form with request code 111.
 */
package com.tornevel.lenglian.work;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductCertActivity;
import com.tornevel.lenglian.work.activity.TornevelProductCertManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelProductManagerActivity;
import com.tornevel.lenglian.work.adapter.TornevelProductCertAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 产品证明：选商品新增一条证明，在列表中看到并只读打开；行内编辑按请求码 111 打开以便回来刷新 */
public class ProductCertJobTest extends WorkTabTestBase {

    @Test
    public void addProductCertAndOpenReadOnly() throws Exception {
        User user = loginAs("13500000004", true);
        call("addUserProduct.htm", "token", user.getToken(), "protype", "5.8.1.2.", "procode", "6901234567892",
                "proname", "冷冻牛腱", "proUnit", "箱", "isSc", "0");
        TornevelProductCertManagerActivity manager = openFromWork("Cpzm", TornevelProductCertManagerActivity.class);
        ListView list = manager.findViewById(R.id.product_cert_list);
        // The list carries header views, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter holds only data rows, which is why its count is used and list positions start at
        // 1.
        TornevelProductCertAdapter certs = (TornevelProductCertAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        manager.findViewById(R.id.title_right_icon).performClick();
        ShadowActivity.IntentForResult add = started(manager, TornevelAddOrEditProductCertActivity.class);
        TornevelAddOrEditProductCertActivity form = Robolectric.buildActivity(TornevelAddOrEditProductCertActivity.class, add.intent).setup().get();
        form.findViewById(R.id.procode).performClick();
        ShadowActivity.IntentForResult pick = started(form, TornevelProductManagerActivity.class);
        TornevelProductManagerActivity picker = Robolectric.buildActivity(TornevelProductManagerActivity.class, pick.intent).setup().get();
        ListView products = picker.findViewById(R.id.product_list);
        // More than one entry is needed because position 0 of the picker list is a header, and
        // position 1 is the added product.
        waitFor(() -> products.getCount() > 1);
        products.performItemClick(null, 1, 1);
        // Activities built with Robolectric.buildActivity are not linked, so the picker's result
        // code and intent are handed to the form directly.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("冷冻牛腱", ((EditText) form.findViewById(R.id.proname)).getText().toString());
        ((TextView) form.findViewById(R.id.pd)).setText("20261201");
        ((EditText) form.findViewById(R.id.pici)).setText("PC001");
        form.findViewById(R.id.title_right_text).performClick();
        // The form finishing marks the save as complete; only then is the store read.
        waitFor(form::isFinishing);
        synchronized (server.getStore()) {
            assertEquals("6901234567892", str(server.getStore().records("productCert").get(0), "procode"));
        }

        // Delivering code 222 for the add request is what makes the manager reload. A wrapped
        // count of 1 shows the new certificate is listed.
        shadowOf(manager).receiveResult(add.intent, 222, new Intent());
        waitFor(() -> certs.getCount() == 1);
        // List position 1 is the first data row after the header, and clicking it opens the detail
        // page.
        list.performItemClick(null, 1, 1);
        TornevelAddOrEditProductCertActivity view = Robolectric.buildActivity(TornevelAddOrEditProductCertActivity.class,
                started(manager, TornevelAddOrEditProductCertActivity.class).intent).setup().get();
        assertEquals("产品证明详情", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertEquals("PC001", ((EditText) view.findViewById(R.id.pici)).getText().toString());
        // In detail mode the batch field is disabled and the save text is hidden, so the page
        // cannot submit.
        assertFalse(view.findViewById(R.id.pici).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.title_right_text).getVisibility());

        // A fresh row view is built from the wrapped adapter so its edit button can be clicked
        // directly.
        certs.getView(0, null, list).findViewById(R.id.item_edit).performClick();
        assertEquals(111, started(manager, TornevelAddOrEditProductCertActivity.class).requestCode);
    }
}
