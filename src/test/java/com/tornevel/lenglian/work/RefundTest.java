/*
 * Saves a sales bill, calls createTaiZhang.htm for it, and starts a refund from the bill's row. It
 * checks that a reason is required and that a changed bill number without a new query is refused.
 * A valid refund must mark the row 已退货. A second refund form for the same bill is refused. The
 * refund list then opens the refund with the original bill number and reason.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.work.activity.TornevelAddRefundOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * 从已确认的销售单退货（要填原因，不能重复退），在退货单列表里查看
 */
public class RefundTest extends OrderTestBase {

    @Test
    public void refundConfirmedSalesBill() throws Exception {
        login("0");
        String bill = saveBill("1", "合肥鲜果行", "91340100MA2TEST11");
        call("createTaiZhang.htm", "token", user.getToken(), "billNumber", bill);
        Activity manager = openTile("电子单据");
        final ListView list = manager.findViewById(R.id.order_list);
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.item_refund).performClick();
        final Activity form = start(manager);
        // Saving is tried only after both lines of the original bill have been loaded into the
        // form.
        waitFor(() -> ((android.view.ViewGroup) form.findViewById(R.id.lines)).getChildCount() == 2);
        form.findViewById(R.id.title_right_text).performClick();
        assertEquals("请填写退货原因", ShadowToast.getTextOfLatestToast());
        // 改了原单号却没有重新查询，不能按上次查到的单子退货
        ((EditText) form.findViewById(R.id.source_bill)).setText(bill + "9");
        ((EditText) form.findViewById(R.id.remark)).setText("白菜不新鲜");
        form.findViewById(R.id.title_right_text).performClick();
        // With the number changed, the save is refused with a request for the bill number, even
        // though the reason is filled in.
        assertEquals("请输入原单号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.source_bill)).setText(bill);
        ((EditText) form.findViewById(R.id.remark)).setText("白菜不新鲜");
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        returnResult(manager, form, 111);
        waitFor(() -> rows(list) == 1 && "已退货".equals(((TextView) row(list, 0).findViewById(R.id.state)).getText().toString()));

        // The second form is built directly with the billNumber extra, not through the list row,
        // and loads the same two lines.
        Activity again = Robolectric.buildActivity(TornevelAddRefundOrderActivity.class,
                new Intent().putExtra("billNumber", bill)).setup().get();
        waitFor(() -> ((android.view.ViewGroup) again.findViewById(R.id.lines)).getChildCount() == 2);
        ((EditText) again.findViewById(R.id.remark)).setText("再退一次");
        again.findViewById(R.id.title_right_text).performClick();
        // This toast is waited for rather than read at once, unlike the earlier ones.
        waitFor(() -> "该单据已退货".equals(ShadowToast.getTextOfLatestToast()));

        Activity refunds = openTile("退货单");
        final ListView refundList = refunds.findViewById(R.id.order_list);
        waitFor(() -> rows(refundList) == 1);
        clickRow(refundList, 0);
        final Activity view = start(refunds);
        // The detail page fills in asynchronously; the original bill number in source_bill is the
        // sign it has loaded.
        waitFor(() -> bill.equals(((EditText) view.findViewById(R.id.source_bill)).getText().toString()));
        assertEquals("白菜不新鲜", ((EditText) view.findViewById(R.id.remark)).getText().toString());
    }
}
