/*
 * Builds an outbound stock record from one or more ChuKuProdoctView rows in product_layout, or
 * shows a saved record as a single read-only row. Rows are added on start and when a picked
 * product needs one, and each is removed by its delete icon. save collects each row's ChuKu and
 * posts them all as one Gson list. Picks from the product library come back through
 * onActivityResult.
 */
package com.tornevel.lenglian.work.canyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.activity.TornevelProductManagerActivity;
import com.tornevel.lenglian.work.canyin.model.ChuKu;
import com.tornevel.lenglian.work.canyin.view.ChuKuProdoctView;
import com.tornevel.lenglian.work.model.ProductList;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：新增出库（可多行商品，手工填写或从商品库选择）或查看出库记录（id + isEdit=false）；保存成功返回222
 */
public class TornevelAddOrEditChuKuActivity extends TornevelBaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for the product library.
     */
    private static final int REQUEST_PRODUCT = 100;
    private LinearLayout product_layout;
    private String id;
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_chu_ku, true);
        product_layout = findView(R.id.product_layout);
        id = getIntent().getStringExtra("id");
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        findView(R.id.add_product).setOnClickListener(this);
        // Detail mode needs both an id and isEdit false; an id with isEdit true still opens the
        // add form.
        if (!TextUtils.isEmpty(id) && !isEdit) {
            setTitle(getResources().getString(R.string.chu_ku_detail));
            findView(R.id.add_product).setVisibility(View.GONE);
            HttpManager.WorkHttp().getProductChukuDetail(TornevelContext.getInstance().getCurrentUser().getToken(), id, new StatusCallback(this) {
                @Override
                public void onOk(JSONObject response) throws Exception {
                    // The detail response yields one record, shown in one row locked with
                    // isEdit(false).
                    ChuKuProdoctView row = addRow();
                    row.setChuKu(new Gson().fromJson(response.getString("result"), ChuKu.class));
                    row.isEdit(false);
                }
            });
        } else {
            setTitle(getResources().getString(R.string.add_chu_ku));
            setRightText(getResources().getString(R.string.save));
            setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            // The add form starts with one blank row.
            addRow();
        }
    }

    /**
     * 加一行商品，行上的删除图标去掉该行
     */
    private ChuKuProdoctView addRow() {
        // The row layout's root must be a ChuKuProdoctView, or this cast throws.
        final ChuKuProdoctView row = (ChuKuProdoctView) LayoutInflater.from(this).inflate(R.layout.item_chu_ku_product, product_layout, false);
        row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_layout.removeView(row);
            }
        });
        product_layout.addView(row);
        return row;
    }

    private void save() {
        ArrayList<ChuKu> list = new ArrayList<>();
        for (int i = 0; i < product_layout.getChildCount(); i++) {
            ChuKu chuKu = ((ChuKuProdoctView) product_layout.getChildAt(i)).getChuKuDetail();
            // A row returning null stops the whole save with nothing sent, even if other rows are
            // complete.
            if (chuKu == null) {
                return;
            }
            list.add(chuKu);
        }
        // Reached when every row has been deleted.
        if (list.isEmpty()) {
            WinToast.toast(this, "请添加出库商品");
            return;
        }
        LoadingDialog.showProgressDialog(this);
        // All rows go in a single request as a JSON array of ChuKu.
        HttpManager.WorkHttp().addProductChuku(TornevelContext.getInstance().getCurrentUser().getToken(), new Gson().toJson(list), StatusCallback.saved(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_product) {
            Intent intent = new Intent(this, TornevelProductManagerActivity.class);
            intent.putExtra("from", "ChuKu");
            intent.putExtra("isEdit", false);
            // Launched for a result so the pick lands in onActivityResult below.
            startActivityForResult(intent, REQUEST_PRODUCT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 商品库选择后以222返回所选商品
        if (requestCode == REQUEST_PRODUCT && resultCode == 222 && data != null) {
            // 最后一行还没填商品时填在该行，否则新加一行
            ChuKuProdoctView row = null;
            int count = product_layout.getChildCount();
            // A last row whose product code text is still empty takes the pick, for example a row
            // never filled. With no rows, or with a filled last row, a new row is added.
            if (count > 0 && TextUtils.isEmpty(((TextView) product_layout.getChildAt(count - 1).findViewById(R.id.product_code)).getText())) {
                row = (ChuKuProdoctView) product_layout.getChildAt(count - 1);
            }
            (row == null ? addRow() : row).setProduct((ProductList) data.getSerializableExtra("data"));
        }
    }
}
