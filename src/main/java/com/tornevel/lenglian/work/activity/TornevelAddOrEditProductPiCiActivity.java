/*
 * Creates a new product batch record or edits one passed in as the "data" extra, collecting text
 * fields, picker-chosen values and a number and picture for each certificate kind, then submitting
 * them. On start it fetches the certificate kinds and builds one row per kind in cert_layout, each
 * holding a code field and an image grid tagged with the kind's short name. In edit mode it also
 * refills the fields from the PiCi and its ext JSON. Site, country, province and port come back
 * from other activities through onActivityResult with result code 222; dates come from popups. A
 * camera or gallery picture is compressed into a cache file on a worker thread and uploaded, and
 * the returned server path is added to the grid named by the type field. Saving validates the
 * form, serializes the certificate entries to JSON and calls update or save; on success the screen
 * finishes with result 222.
 */
package com.tornevel.lenglian.work.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelDictionaryListActivity;
import com.tornevel.lenglian.common.adapter.TornevelImage2Adapter;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.Dictionary;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.PiCi;
import com.tornevel.lenglian.work.model.PiCiCert;
import com.tornevel.lenglian.work.model.Site;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves both as the click listener for the picker fields and as the PopupWindowRefreshUI callback
 * whose refreshViewUI opens the picture chooser for one certificate grid.
 */
public class TornevelAddOrEditProductPiCiActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    private EditText proname;// 商品名称
    private TextView deptId;// 站点
    private TextView ipc;// 生产日期
    private EditText pd;// 批次号
    private TextView country;// 原产国/地区
    private TextView countrycode;// 产地代码
    private EditText weight;// 商品重量
    private EditText lastCompany;// 上游企业
    private TextView lastProvince;// 上游企业所属省份
    private EditText importerCode;// 进口商注册号
    private EditText importer;// 进口商
    private EditText batchNo;// 生产批号

    private TextView entryTime;// 入境日期
    private TextView entryPort;// 入境口岸
    private EditText inspecWeight;// 报检总重量
    /**
     * Holds one inflated row per certificate kind, added in the order of piCiCerts; saving reads
     * child i as the row for certificate i, so that order must not change.
     */
    private LinearLayout cert_layout;

    /**
     * Date popup for the production date.
     */
    private DateChoosePopupWindow dcpw;
    /**
     * Second date popup for the entry date; it is given type 2 in init, unlike dcpw.
     */
    private DateChoosePopupWindow dcpw2;

    /**
     * Product code from the intent, sent only when a new batch is created; an edit sends
     * piCi.getProcode() instead.
     */
    private String procode;
    private String pronameStr;
    /**
     * Non-null means edit mode; it decides the title, the prefill, the ext parsing and whether
     * update or save is called.
     */
    private PiCi piCi;
    Gson gson = new Gson();
    private User user;
    private PictureChoosePopupWindow chooseView;

    /**
     * Stays null until the certificate list request succeeds, and saving is refused while it is
     * null.
     */
    private ArrayList<PiCiCert> piCiCerts;

    /**
     * Content Uri made before launching the camera; the camera writes the photo there and
     * setImageView reads it back.
     */
    private Uri uri = null;
    /**
     * Cache path of the last compressed picture, written on the worker threads of setImageView and
     * setMoreImageView.
     */
    private String picPath = null;
    private static final int RESULT_CAPTURE_IMAGE = 1002;
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

    /**
     * Shared callback for both save and update. Status "0" shows the success toast, sets result
     * 222 and closes the screen; any other status shows the server's errorMsg.
     */
    ResultCallback editDetail = new ResultCallback(this) {
        @Override
        public void onSuccess(JSONObject deposit) {
            LoadingDialog.dismissProgressDialog();
            if (deposit != null) {
                try {
                    if (deposit.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.activity_add_or_edit_customer_7);
                        Intent intent = new Intent();
                        setResult(222, intent);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, deposit.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    // Missing or malformed fields in the response end up here rather than crashing
                    // the callback.
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };
    /**
     * Rebuilt on every save tap from the certificate rows, then serialized as the ext parameter.
     */
    ArrayList<com.tornevel.lenglian.work.model.PiCiExt> filePath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_prodcut_pici, true);

        user = TornevelContext.getInstance().getCurrentUser();
        // A missing "data" extra gives null, which puts the screen in add mode.
        piCi = (PiCi) getIntent().getSerializableExtra("data");
        procode = getIntent().getStringExtra("procode");
        pronameStr = getIntent().getStringExtra("proname");

        // Save handler: checks the required fields in screen order, stopping at the first empty
        // one with focus and a toast, then builds the certificate entries and sends the request.
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (piCiCerts == null) {
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "获取检疫证件列表失败，关闭当前页面后重新进入!");
                    return;
                }
                // The text is checked, but the tag holding the site id is what gets sent; the site
                // picker and the edit prefill always set both together.
                if (TextUtils.isEmpty(deptId.getText().toString())) {
                    deptId.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "站点不能为空");
                    return;
                }
                if (TextUtils.isEmpty(ipc.getText().toString())) {
                    ipc.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "请选择生产日期");
                    return;
                }

                if (TextUtils.isEmpty(pd.getText().toString())) {
                    pd.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "批次号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(country.getText().toString())) {
                    country.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "请选择原产国/地区");
                    return;
                }

                if (TextUtils.isEmpty(weight.getText().toString())) {
                    weight.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "商品重量不能为空");
                    return;
                }

                if (TextUtils.isEmpty(lastCompany.getText().toString())) {
                    lastCompany.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "上游企业不能为空");
                    return;
                }

                if (TextUtils.isEmpty(lastProvince.getText().toString())) {
                    lastProvince.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "请选择上游省份");
                    return;
                }

                if (TextUtils.isEmpty(importerCode.getText().toString())) {
                    importerCode.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "进口商注册号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(importer.getText().toString())) {
                    importer.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "进口商不能为空");
                    return;
                }

                if (TextUtils.isEmpty(batchNo.getText().toString())) {
                    batchNo.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "生产批号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(entryTime.getText().toString())) {
                    entryTime.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "请选择入境日期");
                    return;
                }

                // The port is checked by its tag, not its text, because in edit mode the tag is
                // set from the record at once while the text only arrives after the dictionary
                // lookup.
                if (entryPort.getTag() == null) {
                    entryPort.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "请选择入境口岸");
                    return;
                }


                if (TextUtils.isEmpty(inspecWeight.getText().toString())) {
                    inspecWeight.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, "报检总重量不能为空");
                    return;
                }
                // Cleared first so that repeated save taps, or a tap that failed validation
                // earlier, do not pile up entries.
                filePath.clear();
                for (int i=0;i<piCiCerts.size();i++){
                    PiCiCert pc = piCiCerts.get(i);
                    com.tornevel.lenglian.work.model.PiCiExt p = new com.tornevel.lenglian.work.model.PiCiExt();
                    p.setName(pc.getShortName());
                    p.setPic("");
                    // The grid for this certificate is found by the short name used as its tag in
                    // refreshCertUI.
                    GridView gridView = (GridView)cert_layout.findViewWithTag(pc.getShortName());
                    TornevelImage2Adapter adapter = (TornevelImage2Adapter) gridView.getAdapter();
                    // Only the first real picture (type 1) is kept; the placeholder has type -1
                    // and is skipped, and pic stays an empty string when none exists.
                    for (ImageInfo imageInfo : adapter.getImageList()) {
                        if (imageInfo.getType() == 1) {
                            p.setPic(imageInfo.getPath());
                            break;
                        }
                    }
                    // Row i is read by position, which matches certificate i only because
                    // refreshCertUI adds the rows in list order.
                    ViewGroup parent = (ViewGroup)cert_layout.getChildAt(i);
                    EditText editText =  (EditText)parent.findViewById(R.id.name_value);
                    p.setCode(editText.getText().toString());
                    // A require value of "0" makes this certificate mandatory: both its number and
                    // a picture must be present. Other certificates are added even when empty.
                    if ("0".equals(pc.getRequire())){
                        if (TextUtils.isEmpty(p.getCode())){
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this,pc.getName()+"编号不能为空");
                            return;
                        }
                        if (TextUtils.isEmpty(p.getPic())){
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this,"请上传"+pc.getName());
                            return;
                        }
                    }
                    filePath.add(p);
                }
                // For example, two certificate kinds, one filled with code "A1" and an uploaded
                // picture and one optional and left blank, give a two-element JSON array, the
                // second with an empty code and pic.
                String extString =  gson.toJson(filePath);
                LoadingDialog.showProgressDialog(TornevelAddOrEditProductPiCiActivity.this);
                // Edit mode updates by the record's id and its own product code; add mode saves
                // under the product code from the intent. The site and port are sent as their tag
                // values.
                if (piCi != null){
                    HttpManager.WorkHttp().updateProPici(user.getToken(), piCi.getId(),piCi.getProcode(),deptId.getTag().toString(),
                            ipc.getText().toString(),pd.getText().toString(),country.getText().toString(),countrycode.getText().toString(),
                            weight.getText().toString(),lastCompany.getText().toString(),lastProvince.getText().toString(),importerCode.getText().toString(),
                            importer.getText().toString(),batchNo.getText().toString(),entryTime.getText().toString(),entryPort.getTag().toString(),
                            inspecWeight.getText().toString(),extString, editDetail);
                }else {
                    HttpManager.WorkHttp().saveProPici(user.getToken(), procode,deptId.getTag().toString(),
                            ipc.getText().toString(),pd.getText().toString(),country.getText().toString(),countrycode.getText().toString(),
                            weight.getText().toString(),lastCompany.getText().toString(),lastProvince.getText().toString(),importerCode.getText().toString(),
                            importer.getText().toString(),batchNo.getText().toString(),entryTime.getText().toString(),entryPort.getTag().toString(),
                            inspecWeight.getText().toString(),extString, editDetail);
                }
            }
        });
        // Runs after the save handler is set, so the views exist before any request callback can
        // touch them.
        init();
    }

    private void init() {
        // Both popups are made without a listener; they are handed the target TextView when shown
        // in onClick.
        dcpw = new DateChoosePopupWindow(TornevelAddOrEditProductPiCiActivity.this, null);
        dcpw2 = new DateChoosePopupWindow(TornevelAddOrEditProductPiCiActivity.this, null);
        dcpw2.setType(2);
        proname = (EditText) findView(R.id.proname);
        deptId = (TextView) findView(R.id.deptId);
        ipc = (TextView) findView(R.id.ipc);
        pd = (EditText) findView(R.id.pd);
        country = (TextView) findView(R.id.country);
        countrycode = (TextView) findView(R.id.countrycode);
        weight = (EditText) findView(R.id.weight);
        lastCompany = (EditText) findView(R.id.lastCompany);
        lastProvince = (TextView) findView(R.id.lastProvince);
        importerCode = (EditText) findView(R.id.importerCode);
        importer = (EditText) findView(R.id.importer);
        batchNo = (EditText) findView(R.id.batchNo);
        entryTime = (TextView) findView(R.id.entryTime);
        entryPort = (TextView) findView(R.id.entryPort);
        inspecWeight = (EditText) findView(R.id.inspecWeight);
        cert_layout = (LinearLayout) findView(R.id.cert_layout);

        deptId.setOnClickListener(this);
        ipc.setOnClickListener(this);
        country.setOnClickListener(this);
        countrycode.setOnClickListener(this);
        lastProvince.setOnClickListener(this);
        entryTime.setOnClickListener(this);
        entryPort.setOnClickListener(this);


        setRightText(getResources().getString(R.string.save));
        // In edit mode every field is filled from the record; the site gets its name as text and
        // its id as tag.
        if (piCi != null) {
            setTitle(getResources().getString(R.string.activity_add_or_edit_product_pici_10));
            proname.setText(piCi.getProname());
            deptId.setText(piCi.getDeptName());
            deptId.setTag(piCi.getDeptId());
            ipc.setText(piCi.getIpc());
            pd.setText(piCi.getPd());
            country.setText(piCi.getCountry());
            countrycode.setText(piCi.getCountrycode());
            weight.setText(piCi.getWeight());
            lastCompany.setText(piCi.getLastCompany());
            lastProvince.setText(piCi.getLastProvince());
            importerCode.setText(piCi.getImporterCode());
            importer.setText(piCi.getImporter());
            batchNo.setText(piCi.getBatchNo());
            entryTime.setText(piCi.getEntryTime());
            // The stored port value is only a code, so just the tag is set here and the visible
            // name is looked up below.
            entryPort.setTag(piCi.getEntryPort());
            inspecWeight.setText(piCi.getInspecWeight());
            // The lookup is skipped when the record has no port, leaving the field empty for the
            // user to pick.
            if (!TextUtils.isEmpty(piCi.getEntryPort())) {
                getEntryPort();
            }
        } else {
            setTitle(getResources().getString(R.string.activity_add_or_edit_product_pici_9));
            proname.setText(pronameStr);
        }

        // The certificate kinds come from the server each time the screen opens; the rows are
        // built only once this request succeeds.
        HttpManager.WorkHttp().getPiciCers(TornevelContext.getInstance().getCurrentUser().getToken(), new ResultCallback(TornevelAddOrEditProductPiCiActivity.this) {
            @Override
            public void onSuccess(JSONObject abj) {
                if (abj != null) {
                    try {
                        if (abj.getString("status").equals("0")) {
                            Type type = new TypeToken<List<PiCiCert>>() {
                            }.getType();
                            // Parsed with the field Gson into the list that both refreshCertUI and
                            // the save handler walk.
                            piCiCerts = gson.fromJson(abj.getString("result"), type);
                            refreshCertUI();

                        } else {
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, abj.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the entry-port dictionary and passes its result string to parsingData, which turns
     * the record's stored port code into its display name.
     */
    private void getEntryPort() {
        HttpManager.WorkHttp().getDictionary(TornevelContext.getInstance().getCurrentUser().getToken(), "入境口岸", new ResultCallback(this) {
            @Override
            public void onSuccess(JSONObject abj) {
                if (abj != null) {
                    try {
                        if (abj.getString("status").equals("0")) {
                            String str = abj.getString("result");
                            parsingData(getResources().getString(R.string.dictionary_data_null), str);
                        } else {
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, abj.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Walks the dictionary array and sets the port text to the key of the first entry whose value
     * equals the record's port. Empty data, data that is not an array, or an empty array show
     * no_data_msg; if no entry matches, nothing is shown and the text stays empty.
     */
    public void parsingData(String no_data_msg, String data) {
        if (!TextUtils.isEmpty(data)) {
            // This local Gson shadows the field of the same name.
            Gson gson = new Gson();

            JsonElement je = new JsonParser().parse(data);
            if (je.isJsonArray()) {
                JsonArray jsonArray = je.getAsJsonArray();
                if (jsonArray.size() > 0) {
                    for (JsonElement e : jsonArray) {
                        Dictionary dictionary = gson.fromJson(e, Dictionary.class);
                        if (dictionary.getValue().equals(piCi.getEntryPort())) {
                            entryPort.setText(dictionary.getKey());
                            return;
                        }
                    }
                } else {
                    WinToast.toast(this, no_data_msg);
                }
            } else {
                WinToast.toast(this, no_data_msg);
            }
        } else {
            WinToast.toast(this, no_data_msg);
        }
    }

    /**
     * Inflates one row per certificate kind and adds it to cert_layout in list order. Each row has
     * a label, a number field with a hint built from the name, and an image grid whose adapter
     * starts with a placeholder. In edit mode the matching entry from the record's ext JSON fills
     * the number and the picture.
     */
    private void refreshCertUI() {
        for (int ii = 0; ii < piCiCerts.size(); ii++) {
            PiCiCert pc = piCiCerts.get(ii);
            View v = LayoutInflater.from(TornevelAddOrEditProductPiCiActivity.this).inflate(R.layout.item_pici_cert_layout, null);
            // The row itself is tagged with the PiCiCert, while its grid is tagged with the short
            // name below.
            v.setTag(pc);
            TextView nameTvKey = (TextView) v.findViewById(R.id.name_key);
            TextView nameTvValue = (TextView) v.findViewById(R.id.name_value);
            TextView picTvKey = (TextView) v.findViewById(R.id.pic_key);
            GridView picTvValue = (GridView) v.findViewById(R.id.pic_value);
            nameTvKey.setText(pc.getName() + "编号");
            nameTvValue.setHint("请输入" + pc.getName() + "编号");
            picTvKey.setText(pc.getName());


            TornevelImage2Adapter adapter = new TornevelImage2Adapter(TornevelAddOrEditProductPiCiActivity.this, 125, 5, 2);
            adapter.setSize(2);
            // The adapter carries the same short name as its grid.
            adapter.setTag(pc.getShortName());
            //第一个占位
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setType(-1);
            adapter.getImageList().add(imageInfo);

            picTvValue.setAdapter(adapter);
            // The save handler and the upload callback find this grid through findViewWithTag
            // using this short name, so each short name must be distinct for the lookup to hit the
            // right grid.
            picTvValue.setTag(pc.getShortName());
            cert_layout.addView(v);
            if (piCi != null) {
                try {
                    // The ext JSON is parsed again for each certificate and searched for the entry
                    // whose name equals this certificate's short name.
                    JSONArray jsonArray = new JSONArray(piCi.getExt());
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        if (pc.getShortName().equals(jsonObject.getString("name"))) {
                            nameTvValue.setText(jsonObject.getString("code"));
                            // A JSON null or an empty pic adds no image, so the row keeps only its
                            // placeholder.
                            if (!jsonObject.isNull("pic") && !TextUtils.isEmpty(jsonObject.getString("pic"))) {
                                ImageInfo imageInfo2 = new ImageInfo();
                                imageInfo2.setType(1);
                                imageInfo2.setPath(jsonObject.getString("pic"));
                                // New pictures go before the last element so the placeholder stays
                                // at the end; with [placeholder] the insert index is 0, giving
                                // [picture, placeholder]. An empty list simply takes the picture.
                                if (adapter.getImageList().size() == 0) {
                                    adapter.getImageList().add(imageInfo2);
                                } else {
                                    adapter.getImageList().add(adapter.getImageList().size() - 1, imageInfo2);
                                }
                                adapter.setDelete(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Short name of the certificate whose grid should receive the next upload; set in
     * refreshViewUI and read when the upload response arrives.
     */
    private String type;

    @Override
    public void refreshViewUI(Object... objects) {
        // Only a call whose first argument is a String opens the chooser; that string becomes the
        // target grid's short name.
        if(objects != null && objects.length > 0 && objects[0] instanceof String) {
            type = (String)objects[0];
            // The chooser popup is built on first use and then reused, keeping the same two
            // listeners.
            if(chooseView == null) {
                chooseView = new PictureChoosePopupWindow(this);
                chooseView.setTitle("选择图片");
                chooseView.setPhotoAlbumOnClickListener(photo_album);
                chooseView.setTakePictureOnClickListener(take_picture);
            }
            chooseView.showPopupWindow(this.findViewById(R.id.layout));
        }
    }

    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }

    /**
     * Opens the gallery picker limited to one picture; the result arrives under
     * REQUEST_CHOOSE_MORE_IMAGE.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            Intent intent = new Intent(TornevelAddOrEditProductPiCiActivity.this, ChoosePictureActivity.class);
            intent.putExtra("max", 1);
            startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);

        }

    };

    private View.OnClickListener take_picture = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty MediaStore entry is inserted to get a Uri the camera can write the
            // full-size photo into; it is kept in the uri field for onActivityResult.
            uri = TornevelAddOrEditProductPiCiActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
            chooseView.dismiss();
        }

    };

    /**
     * Uploads the given local files and, for each server path returned, inserts a type-1 ImageInfo
     * before the placeholder of the grid tagged with type, e.g. [placeholder] becomes [newPicture,
     * placeholder]. type is read when the response arrives, not when the upload starts.
     */
    private void upload(List<String> filePaths) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), filePaths, new ResultCallback(TornevelAddOrEditProductPiCiActivity.this) {
            @Override
            public void onSuccess(JSONObject object) {
                // The progress dialog is closed before the status is checked, so it goes away on
                // success and on error alike.
                LoadingDialog.dismissProgressDialog();
                if (object != null) {
                    try {
                        if (object.getString("status").equals("0")) {
                            JSONArray jsonArray = object.getJSONArray("result");
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                ImageInfo imageInfo = new ImageInfo();
                                imageInfo.setType(1);
                                imageInfo.setPath(jsonObject.getString("filePath"));
                                GridView gridView = (GridView)cert_layout.findViewWithTag(type);
                                TornevelImage2Adapter adapter = (TornevelImage2Adapter) gridView.getAdapter();
                                // This insert assumes the grid still holds at least its
                                // placeholder, which refreshCertUI always adds.
                                adapter.getImageList().add(adapter.getImageList().size() - 1, imageInfo);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, object.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.deptId:
                intent = new Intent(TornevelAddOrEditProductPiCiActivity.this, TornevelSiteManagerActivity.class);
                intent.putExtra("isChoose", true);
                // Opens the site list in choose mode; the picked Site comes back under request
                // code 114.
                startActivityForResult(intent, 114);
                break;
            case R.id.ipc:

                // refreshTime is called before each show, so the popup is refreshed every time it
                // opens.
                dcpw.refreshTime();
                dcpw.showPopupWindow(getMenu(), ipc);
                break;
            case R.id.country:
            // Country and country code share one picker; request 111 fills both from the same
            // dictionary entry.
            case R.id.countrycode:
                intent = new Intent(TornevelAddOrEditProductPiCiActivity.this, TornevelDictionaryListActivity.class);
                intent.putExtra("data", "原产国地区");
                startActivityForResult(intent, 111);
                break;
            case R.id.lastProvince:
                intent = new Intent(TornevelAddOrEditProductPiCiActivity.this, TornevelDictionaryListActivity.class);
                // The province is picked from the dictionary named 籍贯 and comes back under request
                // code 112.
                intent.putExtra("data", "籍贯");
                startActivityForResult(intent, 112);

                break;
            case R.id.entryTime:
                dcpw2.refreshTime();
                dcpw2.showPopupWindow(getMenu(), entryTime);
                break;
            case R.id.entryPort:
                intent = new Intent(TornevelAddOrEditProductPiCiActivity.this, TornevelDictionaryListActivity.class);
                intent.putExtra("data", "入境口岸");
                startActivityForResult(intent, 113);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Dictionary dictionary;
        switch (requestCode) {
            // A confirmed camera shot with a Uri is compressed and uploaded; return skips the
            // gallery switch below.
            case RESULT_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (uri != null) {
                        setImageView();
                    }
                }
                return;
            case 111:
                // 222 is the result code the pickers return when an item was chosen; any other
                // code leaves the field as it was.
                if (resultCode == 222) {
                    dictionary = (Dictionary) data.getSerializableExtra("data");
                    country.setText(dictionary.getKey());
                    // The key is the display name and the value the code, so one pick fills both
                    // country fields.
                    countrycode.setText(dictionary.getValue());
                }
                break;
            case 112:
                if (resultCode == 222) {
                    dictionary = (Dictionary) data.getSerializableExtra("data");
                    lastProvince.setText(dictionary.getKey());
                }
                break;
            case 113:
                if (resultCode == 222) {
                    dictionary = (Dictionary) data.getSerializableExtra("data");
                    entryPort.setText(dictionary.getKey());
                    // The key is shown, while the value is kept as the tag that is validated and
                    // sent on save.
                    entryPort.setTag(dictionary.getValue());
                }
                break;
            case 114:
                if (resultCode == 222) {
                    Site site = (Site) data.getSerializableExtra("data");
                    deptId.setText(site.getDeptName());
                    // The site name is shown, while the id is kept as the tag that is sent on
                    // save.
                    deptId.setTag(site.getDeptId());
                }
                break;
            default:
                break;
        }
        // The gallery result is handled in a second switch, reached because the first switch's
        // default only breaks.
        switch (requestCode) {
            case REQUEST_CHOOSE_MORE_IMAGE:
                // No resultCode check is made here; a cancelled pick has nothing to do as long as
                // no data comes back.
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra("data");
                    if (list != null && list.size() > 0) {
                        // The gallery was opened with max 1, so more than one path only shows a
                        // tip and uploads nothing.
                        if (list.size() <= 1) {
                            setMoreImageView(list);
                        } else {
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                return;
        }
    }

    /**
     * On a worker thread it names the cache file by the MD5 of the Uri path, reuses that file if
     * it exists or else compresses the photo into it, then returns to the UI thread to upload it
     * or show a failure toast.
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                if (new File(picPath).exists() || ImageUtils.zipImage(TornevelAddOrEditProductPiCiActivity.this.getContentResolver(), uri, picPath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This dialog is closed first because upload opens its own.
                            LoadingDialog.dismissProgressDialog();
                            List<String> filePaths = new ArrayList<>();
                            filePaths.add(picPath);
                            upload(filePaths);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissProgressDialog();
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.load_pic_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * On a worker thread it copies each existing picked file into the cache as a compressed JPEG
     * named by the MD5 of its source path, reusing any earlier copy. Missing files and failed
     * compressions are skipped; if none are left a failure toast appears, otherwise the cached
     * paths are uploaded.
     */
    private void setMoreImageView(final ArrayList<String> list) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {
                    File file = new File(list.get(i));
                    if (file.exists()) {
                        picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";
                        if (new File(picPath).exists()) {// 检查缓存文件夹里是否存在对应的照片
                            cacheList.add(picPath);
                        } else {
                            if (ImageUtils.zipImage(file, picPath)) {
                                cacheList.add(picPath);
                            }
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        if (cacheList.size() == 0) {
                            WinToast.toast(TornevelAddOrEditProductPiCiActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shared with the worker thread in setMoreImageView, which clears and refills it; upload
     * receives this same list object.
     */
    ArrayList<String> cacheList = new ArrayList<>();
}
