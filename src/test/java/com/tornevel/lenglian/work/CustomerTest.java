/*
 * Tests the customer tag and customer manager screens through the helpers of `OrderTestBase`. The
 * first test adds the tag 批发商 in a popup, seeds one untagged customer, adds a second customer by
 * hand with that tag, and filters the list by the tag. The second test registers another company,
 * finds it by searching, and adds it as a customer, checking that the stored customer links to
 * that company's `hashcode`. Each test ends by reading the stub store under its lock.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tornevel.lenglian.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;

/**
 * 客户标签新增；客户管理里添加单位并打上标签，按标签筛选；没有单位名称不能保存
 */
public class CustomerTest extends OrderTestBase {

    @Test
    public void addTagAddTaggedCustomerAndFilter() throws Exception {
        login("0");
        Activity tags = openTile("客户标签");
        tags.findViewById(R.id.title_right_icon).performClick();
        // The `title_right_icon` button opens the add-tag popup; `popup()` first runs the delayed
        // show.
        ViewGroup add = (ViewGroup) popup();
        ((EditText) add.findViewById(R.id.tagName)).setText("批发商");
        add.findViewById(R.id.sure).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The seeded customer has no tag, so the tag filter later leaves only the hand-added one.
        addCustomer("2", "蚌埠菜场", "91340300MA2TEST05");

        final Activity manager = openTile("客户管理");
        final ListView list = manager.findViewById(R.id.customer_list);
        waitFor(() -> rows(list) == 1);
        manager.findViewById(R.id.title_right_icon).performClick();
        // The `type2` choice opens the manual entry form; `start` builds the screen the manager
        // launched.
        popup().findViewById(R.id.type2).performClick();
        final Activity form = start(manager);
        form.findViewById(R.id.title_right_text).performClick();
        // Saving with no unit name is refused before any request is made.
        assertEquals("请填写单位名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.compName)).setText("合肥海鲜批发部");
        ((EditText) form.findViewById(R.id.compNo)).setText("91340100MA2TEST06");
        ((EditText) form.findViewById(R.id.compContact)).setText("赵六");
        form.findViewById(R.id.tags).performClick();
        waitFor(() -> popup().findViewById(R.id.sure) != null);
        ViewGroup choose = (ViewGroup) popup();
        // Chooses `one`, the first tag in the chooser, which is the 批发商 tag added above; the tags
        // field then shows its name.
        choose.findViewById(R.id.one).performClick();
        choose.findViewById(R.id.sure).performClick();
        assertEquals("批发商", ((TextView) form.findViewById(R.id.tags)).getText().toString());
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        // Handing the form's result back with request code 111 makes the manager reload, giving
        // two rows.
        returnResult(manager, form, 111);
        waitFor(() -> rows(list) == 2);

        manager.findViewById(R.id.customer_tag_filter).performClick();
        waitFor(() -> popup().findViewById(R.id.clear) != null);
        // Picking the first tag in the filter popup leaves one row, the tagged customer.
        popup().findViewById(R.id.one).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("合肥海鲜批发部", ((TextView) row(list, 0).findViewById(R.id.customer_name)).getText().toString());
        // Reads the store under its lock. Index 1 is the hand-added customer, because the seeded
        // one was stored first.
        synchronized (server.getStore()) {
            JsonObject c = server.getStore().mine("customer", server.getStore().findUser(user.getUserMobile())).get(1);
            assertEquals("批发商", str(c, "tagNames"));
            assertEquals("赵六", str(c.getAsJsonArray("contactList").get(0).getAsJsonObject(), "compContact"));
        }
    }

    @Test
    public void addRegisteredCompanyAsCustomer() throws Exception {
        register("13400000099", "abc12345");
        login("0");
        Activity manager = openTile("客户管理");
        manager.findViewById(R.id.title_right_icon).performClick();
        // The `type1` choice opens a company search list instead of the manual form.
        popup().findViewById(R.id.type1).performClick();
        Activity search = start(manager);
        final ListView companies = search.findViewById(R.id.data_list);
        waitFor(() -> rows(companies) > 0);
        ((EditText) search.findViewById(R.id.search_content)).setText("ID13400000099");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> rows(companies) == 1);
        clickRow(companies, 0);
        // Request code 333 returns the chosen company; the manager then opens the form with
        // `compNo` already filled.
        returnResult(manager, search, 333);
        final Activity form = start(manager);
        assertEquals("ID13400000099", ((EditText) form.findViewById(R.id.compNo)).getText().toString());
        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        synchronized (server.getStore()) {
            JsonObject c = server.getStore().mine("customer", server.getStore().findUser(user.getUserMobile())).get(0);
            // The new customer's `hashcode` equals the registered company's own `hashcode`, so the
            // customer is linked to that account.
            assertEquals(str(server.getStore().findUser("13400000099"), "hashcode"), str(c, "hashcode"));
        }
    }
}
