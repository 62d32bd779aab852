/*
 * Lets the user edit one product line of an order, then starts the activity named in the launching
 * intent with the edited JSON and the row index. onCreate reads the intent extras and installs the
 * save handler. init either downloads the product detail by code or uses the JSON passed in; both
 * paths reach refreshProductUI, which loads the product type's field list from preferences or the
 * server, and parsingFieldString builds one row per field. Each row keeps its field definition as
 * the key view's tag, which save reads back. Stock, batch and report lookups run asynchronously
 * and update the shared proObj, reportStr and piciidStr as the user picks dates, batches or
 * production codes.
 */
package com.tornevel.lenglian.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.busy.model.ValiddateUnit;
import com.tornevel.lenglian.common.config.Preferences;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.ProductTypePopupWindow;
import com.tornevel.lenglian.common.dialog.ProductUnitPopupWindow;
import com.tornevel.lenglian.common.dialog.ValiddateUnitPopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.FormatUtils;
import com.tornevel.lenglian.common.utils.StringUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.OrderProType;
import com.tornevel.lenglian.work.model.SelectPiCi;
import com.tornevel.lenglian.work.utils.TicketUtils;
import com.tornevel.lenglian.work.utils.ValiddateUnitUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class TornevelAddOrEditOrderProductActivity extends TornevelBaseActivity implements OnClickListener, PopupWindowRefreshUI {

    /**
     * Activity class started by save, read from the "target_class" extra; it receives the edited
     * JSON under "data" and the unchanged row position under "index".
     */
    private Class targetClass;
    /**
     * Product JSON that rows read their starting values from and that save writes into; replaced
     * by the server result when a product code was passed; while it is null the save action does
     * nothing.
     */
    private JSONObject proObj;
    private LinearLayout product_fields;
    private ProductTypePopupWindow ptpw;
    /**
     * When non-null, init fetches the product detail by this code instead of using the "data"
     * extra; when non-empty it also enables the report lookup watchers once the rows exist.
     */
    private String procode;
    /**
     * Value views of the proname, procode and proIpc rows, assigned while rows are built; each
     * stays null when the type's field list lacks that field, which the batch picker, the report
     * button and the watchers check before use.
     */
    private TextView pronameET;
    private TextView procodeET;
    private TextView proIpcTV;
    private DateChoosePopupWindow dcpw;
    private ProductUnitPopupWindow pupw;
    /**
     * Name of the proObj key holding this customer's price; when that key is present it is
     * preferred over "price" to fill the price box.
     */
    private String customer_price;
    private EditText price;
    private EditText proCount;
    private TextView total;
    private TextView report;
    private ImageView add_report;
    /**
     * Request code for the report screen; onActivityResult copies the returned "report" string
     * into proObj and reportStr.
     */
    private static final int CODE_ADD_PRODUCT_REPORT = 222;
    /**
     * Latest report string, taken from proObj, the report screen or the certificate lookup; handed
     * back to the report screen so it opens with the current value.
     */
    private String reportStr;
    /**
     * Row position passed in by the caller and returned unchanged on save; -1 when the extra is
     * absent.
     */
    private int index = -1;
    private LinearLayout kucun_layout;
    private TextView kucun;
    private User user;
    /**
     * Value view of the pici row; the batch picker result is written here, and it stays null when
     * the type has no pici field, in which case that result is ignored.
     */
    private TextView piciTv;
    private String piciStr;
    private String ipcStr;
    /**
     * Batch id from the intent or the batch picker; save writes it as "piciId" only when the pici
     * row itself has a value.
     */
    private String piciidStr;
    /**
     * Created on the first unit tap, unless an existing unit value already created it,
     * preselected, while the rows were built.
     */
    private ValiddateUnitPopupWindow vpw;//有效时间单位

    /**
     * Intent extras are read before init because init and the row builder depend on procode, the
     * parsed data, the customer price key and the prefilled batch and production-code texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_order_product, true);
        targetClass = (Class) getIntent().getSerializableExtra("target_class");
        procode = getIntent().getStringExtra("procode");
        customer_price = getIntent().getStringExtra("customer_price");
        String data = getIntent().getStringExtra("data");
        index = getIntent().getIntExtra("index", -1);
        piciStr = getIntent().getStringExtra("pici");
        piciidStr = getIntent().getStringExtra("piciid");
        ipcStr = getIntent().getStringExtra("ipc");
        // Bad JSON in "data" leaves proObj null, which turns the save action into a no-op unless a
        // product code fetch later supplies proObj.
        if (!TextUtils.isEmpty(data)) {
            try {
                proObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The current user supplies the token for every request and the price-edit and stock flags
        // read below.
        user = TornevelContext.getInstance().getCurrentUser();
        setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Save builds nothing new: it updates the existing proObj in place, so fields that
                // have no row or an empty value keep whatever proObj already held.
                if (proObj != null) {
                    // 保存编辑信息
                    try {
                        // Rows are visited in display order; the key view's tag holds the
                        // OrderProType set by parsingFieldString, giving each row's required flag
                        // and JSON key.
                        int childCount = product_fields.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childView = product_fields.getChildAt(i);
                            TextView tv = (TextView) childView.findViewById(R.id.key);
                            OrderProType of = (OrderProType) tv.getTag();
                            // A required field ("1") with empty text gets focus and a toast and
                            // aborts the save; values from rows before it have already been put
                            // into proObj, but nothing is sent on.
                            TextView valueTV = (TextView) childView.findViewById(R.id.value);
                            // 判断必填
                            if ("1".equals(of.getRequireField()) && TextUtils.isEmpty(valueTV.getText().toString())) {
                                valueTV.requestFocus();
                                WinToast.toast(TornevelAddOrEditOrderProductActivity.this, of.getFieldNameZh() + "不能为空");
                                return;
                            }
                            // A tag on the value view takes precedence over its displayed text, so
                            // a picker can show one text and store another; rows without a tag
                            // fall back to the text.
                            String value = (String) valueTV.getTag();
                            if (TextUtils.isEmpty(value)) {
                                value = valueTV.getText().toString();
                            }
                            // Empty optional values are skipped rather than written as empty
                            // strings, so clearing a field does not remove its old value from
                            // proObj.
                            if (!TextUtils.isEmpty(value)) {
                                // The validity unit is stored from the unit view's tag, which
                                // holds the raw unit value, and only when the validdate row itself
                                // has a value.
                                if ("validdate".equals(of.getFieldNameEn())) {
                                    TextView validdateUnit = (TextView) childView.findViewById(R.id.validdateUnit);
                                    if (validdateUnit.getTag() != null) {
                                        proObj.put("validdateUnit", validdateUnit.getTag().toString());
                                    }
                                }
                                if ("pici".equals(of.getFieldNameEn())) {
                                    if (!TextUtils.isEmpty(piciidStr)) {
                                        proObj.put("piciId", piciidStr);
                                    }
                                }
                                // The field's English name is the JSON key, so rows map one to one
                                // onto proObj entries.
                                proObj.put(of.getFieldNameEn(), value);
                            }
                        }
                        // An empty price is saved as "0" instead of being rejected.
                        if (TextUtils.isEmpty(price.getText().toString())) {
                            proObj.put("price", "0");
                        } else {
                            proObj.put("price", price.getText().toString());
                        }
                        // Quantity is the only mandatory box outside the field rows and is checked
                        // after the loop, so missing required fields are reported first;
                        // whitespace-only input counts as empty, but the stored text is not
                        // trimmed.
                        if (TextUtils.isEmpty(proCount.getText().toString().trim())) {
                            proCount.requestFocus();
                            WinToast.toast(TornevelAddOrEditOrderProductActivity.this, "数量不能为空");
                            return;
                        }
                        proObj.put("proCount", proCount.getText().toString());
                        // Total is whatever the price and count watchers last computed, or the
                        // prefilled value; empty becomes "0".
                        if (TextUtils.isEmpty(total.getText().toString())) {
                            proObj.put("total", "0");
                        } else {
                            proObj.put("total", total.getText().toString());
                        }
                        // The edited JSON travels as a string extra together with the index, and
                        // this screen finishes so the back stack does not keep the editor.
                        Intent intent = new Intent(TornevelAddOrEditOrderProductActivity.this, targetClass);
                        intent.putExtra("data", proObj.toString());
                        intent.putExtra("index", index);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Called after the save handler is installed; init may fill proObj asynchronously, which
        // save then sees because it reads the field at click time.
        init();
    }

    /**
     * Creates the pickers, finds the fixed views, applies the price permission and then starts
     * building rows from either the server detail or the passed JSON.
     */
    private void init() {
        // The type picker gets no refresh callback; the chosen type goes into the tapped row's
        // text and tag, which save reads.
        ptpw = new ProductTypePopupWindow(this, null);
        // The date and unit pickers both receive this activity as their PopupWindowRefreshUI, so
        // the date picker's result comes back through refreshViewUI.
        dcpw = new DateChoosePopupWindow(this, this);
        pupw = new ProductUnitPopupWindow(this, this);
        product_fields = (LinearLayout) findView(R.id.product_fields);
        report = (TextView) findView(R.id.report);
        price = (EditText) findView(R.id.price);
        proCount = (EditText) findView(R.id.proCount);
        total = (TextView) findView(R.id.total);
        add_report = (ImageView) findView(R.id.add_report);
        kucun_layout = (LinearLayout) findView(R.id.kucun_layout);
        kucun = (TextView) findView(R.id.kucun);
        add_report.setOnClickListener(this);
        // The price box stays editable only when getEditJiage returns -1; any other value disables
        // it.
        if (user.getEditJiage() != -1) {
            price.setEnabled(false);
        }
        setRightText(getResources().getString(R.string.save));
        setTitle(getResources().getString(R.string.activity_add_or_edit_product_2));
        // With a product code the detail request replaces proObj with the server's "result", and
        // rows are built only if it carries a non-null "protype".
        if (procode != null) {
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().getProductDetail(TornevelContext.getInstance().getCurrentUser().getToken(), procode, new ResultCallback(this) {
                @Override
                public void onSuccess(JSONObject response) {
                    LoadingDialog.dismissProgressDialog();
                    if (response != null) {
                        try {
                            // Status "0" means success; any other status shows the server's
                            // errorMsg, and any exception while reading the response shows the
                            // generic data error toast.
                            if (response.getString("status").equals("0")) {
                                proObj = response.getJSONObject("result");
                                if (!proObj.isNull("protype")) {
                                    String ptypeId = proObj.getString("protype");
                                    refreshProductUI(ptypeId);
                                }
                            } else {
                                WinToast.toast(TornevelAddOrEditOrderProductActivity.this, response.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Without a product code the passed JSON drives the rows; if it lacks "protype" no
            // rows are built and the screen shows only the fixed price, count and total views.
            if (proObj != null) {
                try {
                    if (!proObj.isNull("protype")) {
                        String ptypeId = proObj.getString("protype");
                        refreshProductUI(ptypeId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    WinToast.toast(this, "数据异常,解析失败!");
                }
            }
        }
    }

    /**
     * 刷新产品信息
     *
     * @param ptypeId
     */
    private void refreshProductUI(final String ptypeId) {
        // An empty type id returns at once, leaving product_fields unchanged and no watchers
        // attached.
        if (TextUtils.isEmpty(ptypeId)) {
            return;
        }
        // The field list of each product type is cached in preferences under "order_ptypeId_" plus
        // the id; a cached list is used without any network call, so a later change to a type's
        // fields on the server is not picked up while the cache entry exists.
        String result = Preferences.getString("order_ptypeId_" + ptypeId, null);
        if (!TextUtils.isEmpty(result)) {
            parsingFieldString(result, ptypeId);
        } else {
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().getOrderFields(TornevelContext.getInstance().getCurrentUser().getToken(), ptypeId, new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject response) {
                    LoadingDialog.dismissProgressDialog();
                    if (response != null) {
                        try {
                            if (response.getString("status").equals("0")) {
                                String result = response.getString("result");
                                // 缓存字段配置
                                Preferences.saveString("order_ptypeId_" + ptypeId, result);
                                // The server result is cached before parsing, so the next open of
                                // the same type takes the cached branch above.
                                parsingFieldString(result, ptypeId);
                            } else {
                                WinToast.toast(TornevelAddOrEditOrderProductActivity.this, response.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Parses the field list as a JSON array and builds one row per field; input that is not an
     * array builds nothing and attaches none of the watchers.
     */
    private void parsingFieldString(String result, String ptypeId) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement el = parser.parse(result);
        if (el.isJsonArray()) {
            JsonArray ja = el.getAsJsonArray();
            Iterator it = ja.iterator();
            // Old rows are removed before rebuilding, so a repeated call does not duplicate
            // fields.
            product_fields.removeAllViews();
            while (it.hasNext()) {
                JsonElement e = (JsonElement) it.next();
                OrderProType of = gson.fromJson(e, OrderProType.class);
                // Price, quantity and total have dedicated views outside product_fields, so their
                // field entries produce no row and save writes them separately.
                if ("price".equals(of.getFieldNameEn()) || "proCount".equals(of.getFieldNameEn()) || "total".equals(of.getFieldNameEn())) {
                    continue;
                }
                View v = null;
                TextView key = null;
                TextView value = null;
                if ("protype".equals(of.getFieldNameEn())) {
                    // 产品类型
                    v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
                    // The product type row shows a label resolved from the type id by TicketUtils,
                    // and tapping it opens the type picker on the tapped view.
                    key = (TextView) v.findViewById(R.id.key);
                    value = (TextView) v.findViewById(R.id.value);
                    value.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ptpw.showPopupWindow(getMenu(), (TextView) view);
                        }
                    });
                    TicketUtils.setProTypeName(this, value, ptypeId);
                } else if ("validdate".equals(of.getFieldNameEn())) {
                    //有效时间
                    v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product4, product_fields, false);
                    // The validity row takes a decimal number plus a unit chosen from a separate
                    // picker.
                    key = (TextView) v.findViewById(R.id.key);
                    value = (TextView) v.findViewById(R.id.value);
                    value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    value.setHint("请输入" + of.getFieldNameZh());
                    final TextView validdateUnit = (TextView) v.findViewById(R.id.validdateUnit);
                    validdateUnit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (vpw == null) {
                                vpw = new ValiddateUnitPopupWindow(TornevelAddOrEditOrderProductActivity.this, null, TornevelAddOrEditOrderProductActivity.this);
                            }
                            vpw.showPopupWindow(getMenu(), (TextView) view);
                        }
                    });
                    // An existing unit value creates the unit picker preselected with that value;
                    // the unit view's tag keeps the raw value that save stores, while its text
                    // shows the display key from ValiddateUnitUtils.
                    if (proObj != null) {
                        try {
                            if (!proObj.isNull("validdate")) {
                                value.setText(proObj.getString("validdate"));
                            }
                            if (!proObj.isNull("validdateUnit")) {
                                String unitVal = proObj.getString("validdateUnit");
                                ValiddateUnit model = new ValiddateUnit();
                                model.setValue(unitVal);
                                vpw = new ValiddateUnitPopupWindow(this, model, this);
                                vpw.setShowView(validdateUnit);
                                validdateUnit.setTag(unitVal);
                                validdateUnit.setText(ValiddateUnitUtils.getKeyFromValue(unitVal));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // Without product JSON the unit view takes its tag and text from
                        // ValiddateUnitUtils lookups on an empty input.
                        validdateUnit.setTag(ValiddateUnitUtils.getValueFromKey(""));
                        validdateUnit.setText(ValiddateUnitUtils.getKeyFromValue(""));
                    }
                } else {
                    // For date rows the row view is tagged with the field name, so the shared
                    // click handler can tell the proIpc row apart from other date rows.
                    if ("date".equals(of.getFieldType())) {// 日期
                        v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
                        key = (TextView) v.findViewById(R.id.key);
                        value = (TextView) v.findViewById(R.id.value);
                        value.setHint("请选择" + of.getFieldNameZh());
                        v.setTag(of.getFieldNameEn());
                        value.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The field name tag is read from the parent of the tapped value
                                // view.
                                Object tag = ((View) v.getParent()).getTag();
                                // A proIpc date row opens the batch picker with request 111
                                // instead of the date picker, passing the product code text; this
                                // path checks only that a procode row exists.
                                if (tag != null && "proIpc".equals(tag.toString())) {
                                    if (procodeET == null) {
                                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, "没有条码无法选择对应的批次");
                                        return;
                                    }
                                    Intent intent = new Intent(TornevelAddOrEditOrderProductActivity.this, TornevelSelectProductPiCiActivity.class);
                                    intent.putExtra("data", procodeET.getText().toString());
                                    startActivityForResult(intent, 111);
                                } else {
                                    // Other date rows remember the tapped view in the date
                                    // picker's tag; refreshViewUI later writes the picked date
                                    // into exactly that view.
                                    dcpw.setTag(v);
                                    dcpw.showPopupWindow(getMenu());
                                }
                            }
                        });
                    } else if ("proUnit".equals(of.getFieldNameEn())) {// 产品单位
                        // The unit row opens the unit picker on the tapped view.
                        v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
                        key = (TextView) v.findViewById(R.id.key);
                        value = (TextView) v.findViewById(R.id.value);
                        value.setHint("请选择" + of.getFieldNameZh());
                        value.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                pupw.showPopupWindow(getMenu(), (TextView) v);
                            }
                        });
                    } else if ("pici".equals(of.getFieldNameEn())) {// 批次
                        v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product2, product_fields, false);
                        key = (TextView) v.findViewById(R.id.key);
                        value = (TextView) v.findViewById(R.id.value);
                        // The batch row is remembered for the picker result and prefilled from the
                        // "pici" extra; a "pici" value in proObj, applied just after, overrides
                        // that prefill.
                        piciTv = value;
                        if (!TextUtils.isEmpty(piciStr)) {
                            piciTv.setText(piciStr);
                        }
                        value.setHint("请选择" + of.getFieldNameZh());
                        value.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The batch picker needs non-empty product code text, which it
                                // receives under "data".
                                if (procodeET != null && !TextUtils.isEmpty(procodeET.getText().toString())) {
                                    Intent intent = new Intent(TornevelAddOrEditOrderProductActivity.this, TornevelSelectProductPiCiActivity.class);
                                    intent.putExtra("data", procodeET.getText().toString());
                                    startActivityForResult(intent, 111);
                                } else {
                                    WinToast.toast(TornevelAddOrEditOrderProductActivity.this, "没有条码无法选择对应的批次");
                                }
                            }
                        });
                    } else {
                        // Every other field is a plain text row with an input hint built from the
                        // field's Chinese name.
                        v = LayoutInflater.from(this).inflate(R.layout.item_add_or_edit_product, product_fields, false);
                        key = (TextView) v.findViewById(R.id.key);
                        value = (TextView) v.findViewById(R.id.value);
                        value.setHint("请输入" + of.getFieldNameZh());
                    }
                    try {
                        // Values are prefilled by English field name after the type-specific
                        // setup, so they overwrite any extra-based prefill set earlier in the same
                        // row.
                        if (proObj != null && !proObj.isNull(of.getFieldNameEn())) {
                            value.setText(proObj.getString(of.getFieldNameEn()));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // The field definition stored here is what the save loop reads back to decide
                // required fields and JSON keys.
                key.setTag(of);
                key.setText(StringUtils.get4UnitStr(this, of.getFieldNameZh()));
                // The proIpc row's text is set from the "ipc" extra after the proObj prefill, so
                // for that row the extra wins over the stored value.
                if ("procode".equals(of.getFieldNameEn())) {
                    procodeET = value;
                } else if ("proname".equals(of.getFieldNameEn())) {
                    pronameET = value;
                } else if ("proIpc".equals(of.getFieldNameEn())) {
                    proIpcTV = value;
                    if (!TextUtils.isEmpty(ipcStr)) {
                        proIpcTV.setText(ipcStr);
                    }
                }
                product_fields.addView(v);
            }
            try {
                if (proObj != null) {
                    // Example: with customer_price "price2" and proObj holding price2 "12.5" and
                    // price "10", the price box shows 12.5; without that key it falls back to
                    // "price".
                    if (!TextUtils.isEmpty(customer_price) && !proObj.isNull(customer_price)) {
                        price.setText(proObj.getString(customer_price));
                    } else if (!proObj.isNull("price")) {
                        price.setText(proObj.getString("price"));
                    }
                    if (!proObj.isNull("proCount")) {
                        proCount.setText(proObj.getString("proCount"));
                    }
                    if (!proObj.isNull("total")) {
                        total.setText(proObj.getString("total"));
                    }
                    // Only the presence of "report" is checked; its text is kept in reportStr for
                    // the report screen, and the label shows uploaded or not uploaded.
                    if (!proObj.isNull("report")) {
                        report.setText("已上传");
                        reportStr = proObj.getString("report");
                    } else {
                        report.setText("未上传");
                    }
                } else {
                    report.setText("未上传");
                }
                // 查询库存
                String key = !proObj.isNull("procode") ? proObj.getString("procode") : null;
                String value = !proObj.isNull("proIpc") ? proObj.getString("proIpc") : null;
                // Stock is queried once the rows exist, using the stored product code and
                // production code, either of which may be null.
                initKuCunData(key, value);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Watchers are added after the prefill, so a stored total survives until the user
            // edits price or quantity; then total becomes FormatUtils.multiply of the two texts,
            // for example price 2.5 and quantity 4 give their product, and an empty side clears
            // total.
            price.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(price.getText().toString()) && !TextUtils.isEmpty(proCount.getText().toString())) {
                        total.setText(FormatUtils.multiply(price.getText().toString(), proCount.getText().toString()));
                    } else {
                        total.setText("");
                    }
                }
            });
            // Quantity changes recompute total by the same rule, so whichever box changes last
            // determines the total.
            proCount.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(price.getText().toString()) && !TextUtils.isEmpty(proCount.getText().toString())) {
                        total.setText(FormatUtils.multiply(price.getText().toString(), proCount.getText().toString()));
                    } else {
                        total.setText("");
                    }
                }
            });
        }
        // Report lookup watchers are attached only when the screen was opened by product code and
        // all three rows exist; any edit to code, name or production code then calls
        // getProCertList.
        if (!TextUtils.isEmpty(procode) && procodeET != null && pronameET != null && proIpcTV != null) {
            procodeET.addTextChangedListener(tw);
            pronameET.addTextChangedListener(tw);
            proIpcTV.addTextChangedListener(tw);
        }
    }


    /**
     * 请求库存数据
     *
     * @param procode0
     * @param proIpc0
     */
    private void initKuCunData(String procode0, String proIpc0) {
        // With needKucun "1" stock is always queried, with "0" only when a production code is
        // given, and with any other value never; a success shows the stock row with the server's
        // result text.
        if ("1".equals(user.getNeedKucun()) || ("0".equals(user.getNeedKucun()) && !TextUtils.isEmpty(proIpc0))) {
            // 查询库存
            HttpManager.WorkHttp().getProductStock(user.getToken(), procode0, proIpc0, new ResultCallback(this) {

                @Override
                public void onSuccess(JSONObject response) {
                    LoadingDialog.dismissProgressDialog();
                    if (response != null) {
                        try {
                            if (response.getString("status").equals("0")) {
                                kucun_layout.setVisibility(View.VISIBLE);
                                kucun.setText(response.getString("result"));
                            } else {
                                WinToast.toast(TornevelAddOrEditOrderProductActivity.this, response.getString("errorMsg"));
                            }
                        } catch (Exception e) {
                            WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_data_error);
                        }
                    } else {
                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_null);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Two independent switches handle the report screen result and the batch picker result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_ADD_PRODUCT_REPORT:
                // Only a non-empty returned report is applied, and the result code is not checked;
                // with no proObj the label just reads not uploaded and nothing is stored.
                if (data != null) {
                    String dataStr = data.getStringExtra("report");
                    if (!TextUtils.isEmpty(dataStr)) {
                        if (proObj != null) {
                            report.setText("已上传");
                            reportStr = dataStr;
                            try {
                                proObj.put("report", dataStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            report.setText("未上传");
                        }
                    }
                }
                break;
        }
        switch (requestCode) {
            case 111:
                // The batch picker answers with resultCode 222 and a SelectPiCi under "data".
                if (resultCode == 222 && piciTv != null) {
                    // The picked batch fills the batch row, its production code fills the proIpc
                    // row, which fires the report lookup watcher when attached, and its id is kept
                    // for save.
                    SelectPiCi model = (SelectPiCi) data.getSerializableExtra("data");
                    piciTv.setText(model.getPd());
                    if (proIpcTV != null) {
                        proIpcTV.setText(model.getIpc());
                    }
                    piciidStr = model.getId();
                }
                break;
        }
    }

    /**
     * One watcher instance is shared by the code, name and production-code rows, so editing any of
     * them refreshes the report.
     */
    private TextWatcher tw = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getProCertList();
        }
    };


    /**
     * 获取检测报告
     */
    private synchronized void getProCertList() {
        // Both the product code and production code texts must be non-empty; a status "0" answer
        // replaces reportStr and proObj's "report", and any other answer or exception is ignored
        // without a message.
        String procode0 = procodeET.getText().toString();
        String proIpc0 = proIpcTV.getText().toString();
        if (TextUtils.isEmpty(procode0) || TextUtils.isEmpty(proIpc0)) {
            return;
        }
        HttpManager.WorkHttp().getProcodeCersDetails(TornevelContext.getInstance().getCurrentUser().getToken(), procodeET.getText().toString(), proIpc0, new ResultCallback(this) {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (json != null && json.getString("status").equals("0")) {
                        report.setText("已上传");
                        reportStr = json.getString("result");
                        proObj.put("report", reportStr);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Callback that on status "0" shows the saved toast and finishes the screen, otherwise shows
     * the server errorMsg or a data error toast.
     */
    ResultCallback editDetail = new ResultCallback(this) {
        @Override
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(JSONObject response) {
            LoadingDialog.dismissProgressDialog();
            if (response != null) {
                try {
                    if (response.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.activity_add_or_edit_customer_7);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditOrderProductActivity.this, response.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditOrderProductActivity.this, R.string.system_reponse_null);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_report:
                // The report screen needs code and name text first, then a production code; each
                // failing check shows its own toast and stops.
                if (procodeET == null || pronameET == null || TextUtils.isEmpty(procodeET.getText().toString()) || TextUtils.isEmpty(pronameET.getText().toString())) {
                    WinToast.toast(this, "没有条码或名称无法更新检测报告");
                    return;
                }
                if (proIpcTV == null || TextUtils.isEmpty(proIpcTV.getText().toString())) {
                    WinToast.toast(this, "没有生产日期或批次无法更新检测报告");
                    return;
                }
                // The report screen receives the current report when one is known, and its answer
                // returns under CODE_ADD_PRODUCT_REPORT.
                Intent intent = new Intent(this, TornevelAddOrEditOrderProductReportActivity.class);
                intent.putExtra("procode", procodeET.getText().toString());
                intent.putExtra("proname", pronameET.getText().toString());
                intent.putExtra("proIpc", proIpcTV.getText().toString());
                if (!TextUtils.isEmpty(reportStr)) {
                    intent.putExtra("report", reportStr);
                }
                startActivityForResult(intent, CODE_ADD_PRODUCT_REPORT);
                break;
        }
    }

    @Override
    public void refreshViewUI(Object... models) {
        // Only a single String argument is handled; it is taken as the picked date and written
        // into the view the date picker was tagged with.
        if (models != null && models.length == 1 && models[0] instanceof String) {
            String pd = (String) models[0];
            TextView showView = (TextView) dcpw.getTag();
            showView.setText(pd);
            String code = procodeET != null ? procodeET.getText().toString() : null;
            // With needKucun "0" the stock is requeried using the picked date text as the
            // production-code argument; with "1" the earlier query is not repeated.
            if ("0".equals(user.getNeedKucun())) {
                initKuCunData(code, pd);
            }
        }
    }

    /**
     * Picker show and dismiss events need no handling here.
     */
    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }
}
