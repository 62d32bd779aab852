/*
 * Lists, read-only, the certificates of every batch of one product. onCreate fetches the product's
 * batches, and show() turns each batch into views appended to the certs container in response
 * order. Subclasses add per-batch lines by overriding extra(), which runs between the batch header
 * and that batch's certificates.
 */
package com.tornevel.lenglian.work.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.work.model.PiCi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 描述：特殊产品的证明材料（只读）：该商品各批次登记的证明（名称、编号、图片）；procode 商品编码
 */
public class TornevelSpecialProductCertsActivity extends TornevelBaseActivity {

    /**
     * Vertical container that receives every generated row; it is set in onCreate before the
     * request starts, so the callback can append to it.
     */
    protected LinearLayout certs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_product_certs, true);
        setTitle(getResources().getString(R.string.special_product_certs_title));
        String procode = getIntent().getStringExtra("procode");
        ((TextView) findView(R.id.procode)).setText(getResources().getString(R.string.product_procode, procode));
        certs = findView(R.id.certs);
        HttpManager.WorkHttp().getProPiciList(TornevelContext.getInstance().getCurrentUser().getToken(), procode, "", "1", "100", new StatusCallback(this) {
            @Override
            public void onOk(JSONObject json) throws Exception {
                // result.data is read as a string and parsed again, so it may arrive as JSON text;
                // each element becomes one PiCi.
                JSONArray list = new JSONArray(json.getJSONObject("result").getString("data"));
                for (int i = 0; i < list.length(); i++) {
                    show(new Gson().fromJson(list.getString(i), PiCi.class));
                }
            }
        });
    }

    private void show(PiCi pici) throws Exception {
        text("批次号：" + pici.getPd() + "  生产日期：" + pici.getIpc());
        extra(pici);
        // An empty or null ext counts as no certificates, so the batch shows only its header and
        // extra lines.
        JSONArray ext = new JSONArray(TextUtils.isEmpty(pici.getExt()) ? "[]" : pici.getExt());
        for (int i = 0; i < ext.length(); i++) {
            JSONObject cert = ext.getJSONObject(i);
            // optString gives an empty string for a missing key, so a certificate without a name
            // shows as "：code".
            text(cert.optString("name") + "：" + cert.optString("code"));
            if (!TextUtils.isEmpty(cert.optString("pic"))) {
                ImageView image = new ImageView(this);
                // Fixed 300×300 pixel box; xUtils loads the picture into it after the view is
                // added.
                certs.addView(image, new LinearLayout.LayoutParams(300, 300));
                x.image().bind(image, ImageUtils.getImageUrl(cert.optString("pic")));
            }
        }
    }

    /** 批次的其他信息，冻品页显示进口信息 */
    protected void extra(PiCi pici) {
    }

    protected void text(String s) {
        TextView tv = new TextView(this);
        tv.setPadding(0, 8, 0, 8);
        tv.setText(s);
        certs.addView(tv);
    }
}
