/*
 * Adds a product and a site through the server API, then opens the batch form from the product row
 * and fills it in. The site is picked from the site manager, and country, province and entry port
 * come from dictionary lists. Saving is tried twice to show the certificate code, then its
 * picture, are required. A photo is then written to the cache directory and returned from the
 * picture chooser. The saved batch record is checked, including the ext JSON array holding the
 * certificate code and picture path. Finally, the product's batch list shows the new row.
 */
package com.tornevel.lenglian.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelDictionaryListActivity;
import com.tornevel.lenglian.common.adapter.TornevelImage2Adapter;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.activity.TornevelAddOrEditProductPiCiActivity;
import com.tornevel.lenglian.work.activity.TornevelProductManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelProductPiCiManagerActivity;
import com.tornevel.lenglian.work.activity.TornevelSiteManagerActivity;
import com.tornevel.lenglian.work.adapter.TornevelProdcutPiCiAdapter;
import com.tornevel.lenglian.work.adapter.TornevelProductListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.tornevel.stub.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 批次：从商品行添加带检疫证明的批次，在批次列表中看到它；缺少必填证件时拒绝 */
public class ProductPiCiJobTest extends WorkTabTestBase {

    @Test
    public void addBatchWithQuarantineCertificate() throws Exception {
        User user = loginAs("13500000003", true);
        call("addUserProduct.htm", "token", user.getToken(), "protype", "5.8.1.2.", "procode", "6901234567892",
                "proname", "冷冻牛腱", "proUnit", "箱", "isSc", "0");
        call("addBumen.htm", "token", user.getToken(), "deptName", "冷库站点", "isfirst", "0", "address", "合肥市");
        TornevelProductManagerActivity pm = openFromWork("Product", TornevelProductManagerActivity.class);
        ListView list = pm.findViewById(R.id.product_list);
        TornevelProductListAdapter products = (TornevelProductListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 0 is used below, so the product must be loaded first.
        waitFor(() -> products.getCount() == 1);

        products.getView(0, null, list).findViewById(R.id.item_add).performClick();
        TornevelAddOrEditProductPiCiActivity form = Robolectric.buildActivity(TornevelAddOrEditProductPiCiActivity.class,
                started(pm, TornevelAddOrEditProductPiCiActivity.class).intent).setup().get();
        ViewGroup certs = form.findViewById(R.id.cert_layout);
        // The form builds three certificate entries into cert_layout. The toasts below show child
        // 0 is the quarantine certificate.
        waitFor(() -> certs.getChildCount() == 3);
        assertEquals("冷冻牛腱", ((TextView) form.findViewById(R.id.proname)).getText().toString());

        form.findViewById(R.id.deptId).performClick();
        ShadowActivity.IntentForResult pickSite = started(form, TornevelSiteManagerActivity.class);
        TornevelSiteManagerActivity sites = Robolectric.buildActivity(TornevelSiteManagerActivity.class, pickSite.intent).setup().get();
        ListView siteList = sites.findViewById(R.id.data_list);
        // Position 0 is a header, so more than one entry means at least one site is listed, at
        // position 1.
        waitFor(() -> siteList.getCount() > 1);
        siteList.performItemClick(null, 1, 1);
        // The site picker's result is handed to the form by hand, because the separately built
        // activities are not linked.
        shadowOf(form).receiveResult(pickSite.intent, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        assertEquals("冷库站点", ((TextView) form.findViewById(R.id.deptId)).getText().toString());
        ((TextView) form.findViewById(R.id.ipc)).setText("20261201");
        ((EditText) form.findViewById(R.id.pd)).setText("PC001");
        pickDictionary(form, R.id.country, "巴西");
        ((EditText) form.findViewById(R.id.weight)).setText("1000");
        ((EditText) form.findViewById(R.id.lastCompany)).setText("合肥冷链贸易公司");
        pickDictionary(form, R.id.lastProvince, "安徽省");
        ((EditText) form.findViewById(R.id.importerCode)).setText("IM123");
        ((EditText) form.findViewById(R.id.importer)).setText("上海进口商");
        ((EditText) form.findViewById(R.id.batchNo)).setText("B2026");
        ((TextView) form.findViewById(R.id.entryTime)).setText("2026-12-05");
        pickDictionary(form, R.id.entryPort, "上海口岸");
        ((EditText) form.findViewById(R.id.inspecWeight)).setText("1000");

        form.findViewById(R.id.title_right_text).performClick();
        // The first refusal names the certificate number. Once a code is typed into child 0, the
        // next refusal asks for its picture, so the code is checked before the picture.
        assertEquals("入境货物检验检疫证明编号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) certs.getChildAt(0).findViewById(R.id.name_value)).setText("JY2026001");
        form.findViewById(R.id.title_right_text).performClick();
        assertEquals("请上传入境货物检验检疫证明", ShadowToast.getTextOfLatestToast());

        GridView grid = certs.getChildAt(0).findViewById(R.id.pic_value);
        // This grid's adapter holds the picture list for the first certificate, and it is checked
        // after the photo is returned.
        TornevelImage2Adapter pics = (TornevelImage2Adapter) grid.getAdapter();
        // refreshViewUI is called with "jyjyzm", and after later() the album entry is clicked in
        // the popup that appears.
        form.refreshViewUI("jyjyzm");
        later();
        popupView(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult album = started(form, com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity.class);
        // A real 40×40 PNG is written so the returned path points to an existing image file.
        File photo = new File(form.getCacheDir(), "jy.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // The chooser result carries the chosen paths as a string list under "data".
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", chosen));
        // One chosen photo takes the list from 1 to 2 entries. Entry 0 is the photo, and its path
        // is what ext must store.
        waitFor(() -> pics.getImageList().size() == 2);

        form.findViewById(R.id.title_right_text).performClick();
        waitFor(form::isFinishing);
        JsonObject pici;
        synchronized (server.getStore()) {
            pici = server.getStore().records("pici").get(0);
        }
        assertEquals("6901234567892", str(pici, "procode"));
        // The dictionary picks are stored as codes: "巴西" as countrycode "BR" and "上海口岸" as
        // entryPort "3100".
        assertEquals("BR", str(pici, "countrycode"));
        assertEquals("3100", str(pici, "entryPort"));
        // ext is a JSON string holding an array, and element 0 is the quarantine certificate with
        // its code and picture path.
        JsonArray ext = JsonParser.parseString(str(pici, "ext")).getAsJsonArray();
        assertEquals("JY2026001", str(ext.get(0).getAsJsonObject(), "code"));
        assertEquals(pics.getImageList().get(0).getPath(), str(ext.get(0).getAsJsonObject(), "pic"));

        // item_search on the product row opens the batch list for that product.
        products.getView(0, null, list).findViewById(R.id.item_search).performClick();
        TornevelProductPiCiManagerActivity batches = Robolectric.buildActivity(TornevelProductPiCiManagerActivity.class,
                started(pm, TornevelProductPiCiManagerActivity.class).intent).setup().get();
        ListView piciList = batches.findViewById(R.id.pici_list);
        TornevelProdcutPiCiAdapter rows = (TornevelProdcutPiCiAdapter) ((HeaderViewListAdapter) piciList.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        // The row shows the typed pd and ipc and the name of the site picked earlier.
        View row = rows.getView(0, null, piciList);
        assertEquals("PC001", ((TextView) row.findViewById(R.id.pd)).getText().toString());
        assertEquals("20261201", ((TextView) row.findViewById(R.id.ipc)).getText().toString());
        assertEquals("冷库站点", ((TextView) row.findViewById(R.id.deptName)).getText().toString());
    }

    /** 点字段打开字典列表，选中 key 那一项并把结果交回表单 */
    private static void pickDictionary(TornevelAddOrEditProductPiCiActivity form, int id, String key) throws Exception {
        form.findViewById(id).performClick();
        ShadowActivity.IntentForResult pick = started(form, TornevelDictionaryListActivity.class);
        TornevelDictionaryListActivity dict = Robolectric.buildActivity(TornevelDictionaryListActivity.class, pick.intent).setup().get();
        ListView list = dict.findViewById(R.id.dictionary_list);
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((com.tornevel.lenglian.common.model.Dictionary) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(form).receiveResult(pick.intent, shadowOf(dict).getResultCode(), shadowOf(dict).getResultIntent());
    }
}
