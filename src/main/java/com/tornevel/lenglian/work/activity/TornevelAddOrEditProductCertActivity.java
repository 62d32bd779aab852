/*
 * Lets the user create or edit a product certificate: product code, name, production date, batch
 * and a grid of photos, then saves it through the work HTTP API. The grid adapter's image list
 * mixes three kinds of items: type 0 local compressed files, type 1 server paths already stored,
 * and one type -1 add button that is kept last while editing. Saving first uploads any local
 * files, then appends the returned server paths to the comma-joined filePath and calls the add or
 * edit endpoint. Photos come from the camera or a multi-picture chooser, and both are compressed
 * into the cache directory on a background thread.
 */
package com.tornevel.lenglian.work.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.adapter.TornevelImageAdapter;
import com.tornevel.lenglian.common.dialog.DateChoosePopupWindow;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.ResultCallback;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.work.model.ProductCert;
import com.tornevel.lenglian.work.model.ProductList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class TornevelAddOrEditProductCertActivity extends TornevelBaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

    /**
     * Request code for the camera capture started by take_picture.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;
    /**
     * Request code for the multi-picture chooser started by photo_album.
     */
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    private User user;
    private TextView pd;
    private TextView procode;
    private EditText proname;
    private EditText pici;
    private PictureChoosePopupWindow chooseView;
    private DateChoosePopupWindow dcpw;
    private GridView gridview;
    private TornevelImageAdapter adapter;
    /**
     * Certificate passed in under "data"; null means add mode, non-null means detail or edit mode.
     */
    private ProductCert productCert;
    /**
     * False only when the caller passes isEdit=false; that turns the screen read-only.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_product_cert, true);
        // Defaults to true when the extra is missing, so a certificate passed without the flag
        // opens editable.
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        user = TornevelContext.getInstance().getCurrentUser();
        productCert = (ProductCert) getIntent().getSerializableExtra("data");
        setRightText(getResources().getString(R.string.save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in a fixed order: code, name, date, batch. Only the first
                // empty one gets focus and a toast, and nothing is sent.
                if (TextUtils.isEmpty(procode.getText().toString())) {
                    procode.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, "商品编码不能为空");
                } else if (TextUtils.isEmpty(proname.getText().toString())) {
                    proname.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, "商品名不能为空");
                } else if (TextUtils.isEmpty(pd.getText().toString())) {
                    pd.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, "生产日期不能为空");
                } else if (TextUtils.isEmpty(pici.getText().toString())) {
                    pici.requestFocus();
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, "商品批次不能为空");
                } else {
                    // filePath is shared with upload() and takeHttp(), so it is cleared here to
                    // keep paths from an earlier failed save from being sent twice.
                    filePath.setLength(0);
                    //处理图片
                    List<String> images = new ArrayList<>();
                    // Type 1 server paths go straight into filePath and type 0 local files are
                    // collected for upload; the type -1 add button matches neither branch and is
                    // skipped.
                    for (ImageInfo image : adapter.getImageList()) {
                        if (image.getType() == 0) {//照片
                            images.add(image.getPath());
                        } else if (image.getType() == 1) {//url
                            if (TextUtils.isEmpty(filePath.toString())) {
                                filePath.append(image.getPath());
                            } else {
                                filePath.append(",").append(image.getPath());
                            }
                        }
                    }
                    // With local files the request is chained: upload() calls takeHttp() only
                    // after the upload succeeds. Otherwise the certificate is saved at once with
                    // the server paths only.
                    if (images.size() > 0) {
                        upload(images);
                    } else {
                        takeHttp();
                    }
                }
            }
        });
        init();
    }

    private void init() {
        dcpw = new DateChoosePopupWindow(this, null);
        pd = (TextView) findView(R.id.pd);
        procode = (TextView) findView(R.id.procode);
        proname = (EditText) findView(R.id.proname);
        pici = (EditText) findView(R.id.pici);
        gridview = (GridView) findView(R.id.gridview);

        procode.setOnClickListener(this);
        pd.setOnClickListener(this);

        adapter = new TornevelImageAdapter(this, 40, 5, 3);
        // Placeholder item that shows as the add-photo button; later inserts use size() - 1 so it
        // stays last.
        ImageInfo image = new ImageInfo();//添加按钮
        image.setType(-1);
        adapter.getImageList().add(image);
        gridview.setAdapter(adapter);

        if (null != productCert) {
            setTitle(getResources().getString(R.string.product_cert_detail));
            if (!isEdit) {//非编辑状态
                setRightText("");
                procode.setEnabled(false);
                proname.setEnabled(false);
                pd.setEnabled(false);
                pici.setEnabled(false);
                // Read-only mode drops the add button as well. That is why the loop below appends
                // there instead of inserting at size() - 1.
                adapter.getImageList().clear();
                adapter.setDelete(true);
                adapter.notifyDataSetChanged();
            }
            // Fields are filled after being disabled, so read-only mode still shows the stored
            // values.
            proname.setText(productCert.getProname());
            procode.setText(productCert.getProcode());
            pici.setText(productCert.getPici());
            pd.setText(productCert.getPd());
            if (!TextUtils.isEmpty(productCert.getPath())) {
                // Stored images are one comma-separated string; for example "a.jpg,b.jpg" becomes
                // two type 1 items.
                for (String path : productCert.getPath().split(",")) {
                    //add to image pool
                    ImageInfo in = new ImageInfo();
                    in.setType(1);
                    in.setPath(path);
                    // Read-only mode has no button to insert before, so the item is appended.
                    if (!isEdit) {
                        adapter.getImageList().add(in);
                    } else {
                        // Inserting at size() - 1 puts each stored image before the add button,
                        // keeping the order of the stored string.
                        adapter.getImageList().add(adapter.getImageList().size() - 1, in);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            setTitle(getResources().getString(R.string.add_product_cert));
        }
    }

    @Override
    public void refreshViewUI(final Object... params) {
        // A call with null or empty params opens the picture chooser, and other calls do nothing.
        // The popup is built once and reused on later calls.
        if (params == null || params.length <= 0) {//弹出popupwindow
            if (chooseView == null) {
                chooseView = new PictureChoosePopupWindow(this);
                chooseView.setTitle("选择图片");
                chooseView.setPhotoAlbumOnClickListener(photo_album);
                chooseView.setTakePictureOnClickListener(take_picture);
            }
            chooseView.showPopupWindow(findViewById(R.id.layout));
        }
    }

    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }

    private void takeHttp() {
        // The endpoint is picked by whether a certificate was passed in, not by isEdit. An
        // existing certificate is updated by its id, and a new one is added.
        if (null != productCert) {//编辑
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().editProductCers(user.getToken(), productCert.getId(), "0", procode.getText().toString(), proname.getText().toString(), pici.getText().toString(), pd.getText().toString(),
                    filePath.toString(), editDetail);
        } else {//添加
            LoadingDialog.showProgressDialog(this);
            HttpManager.WorkHttp().addProductCers(user.getToken(), procode.getText().toString(), proname.getText().toString(), pici.getText().toString(), pd.getText().toString(),
                    filePath.toString(), editDetail);
        }
    }

    /**
     * Shared result handler for both the add and the edit request.
     */
    ResultCallback editDetail = new ResultCallback(this) {

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The loading dialog is dismissed first, so it closes on every outcome handled here.
            LoadingDialog.dismissProgressDialog();
            if (jsonObject != null) {
                try {
                    // Status "0" is success: the caller gets result code 222 and the screen
                    // closes. Any other status shows the server's errorMsg, and the screen stays
                    // open for another try.
                    if (jsonObject.getString("status").equals("0")) {
                        WinToast.toast(TornevelAddOrEditProductCertActivity.this, R.string.activity_add_or_edit_customer_7);
                        setResult(222);
                        finish();
                    } else {
                        WinToast.toast(TornevelAddOrEditProductCertActivity.this, jsonObject.getString("errorMsg"));
                    }
                } catch (Exception e) {
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, R.string.system_reponse_data_error);
                }
            } else {
                WinToast.toast(TornevelAddOrEditProductCertActivity.this, R.string.system_reponse_null);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    };

    /**
     * Uploads the local compressed files. On success it appends each returned "filePath" to
     * filePath after any server paths added by the save handler, then calls takeHttp(). For
     * example, an existing "a.jpg" plus uploads returning "b.jpg" and "c.jpg" send
     * "a.jpg,b.jpg,c.jpg". On failure takeHttp() is never called, so nothing is saved.
     */
    private void upload(List<String> images) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), images, new ResultCallback(TornevelAddOrEditProductCertActivity.this) {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialog.dismissProgressDialog();
                if (jsonObject != null) {
                    try {
                        if (jsonObject.getString("status").equals("0")) {
                            JSONArray array = jsonObject.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                if (TextUtils.isEmpty(filePath.toString())) {
                                    filePath.append(object.getString("filePath"));
                                } else {
                                    filePath.append(",").append(object.getString("filePath"));
                                }
                            }
                            takeHttp();
                        } else {
                            WinToast.toast(TornevelAddOrEditProductCertActivity.this, jsonObject.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(TornevelAddOrEditProductCertActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(TornevelAddOrEditProductCertActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    /**
     * Comma-joined server image paths sent with the add or edit request; rebuilt on each save.
     */
    StringBuilder filePath = new StringBuilder();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pd:
                // The date popup is anchored to the root layout and given pd as its target view.
                dcpw.showPopupWindow(findView(R.id.layout), pd);
                break;
            case R.id.procode://选择产品
                // Opens the product list for picking a product; onActivityResult handles the
                // answer under request 111.
                Intent intent2 = new Intent(this, TornevelProductManagerActivity.class);
                intent2.putExtra("from", "ChuKu");
                intent2.putExtra("isEdit", false);
                startActivityForResult(intent2, 111);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Only result code 222 carries a chosen product; the name and code are copied from
                // it, and any other result leaves the fields unchanged.
                if (222 == resultCode) {
                    ProductList product = (ProductList) data.getSerializableExtra("data");
                    proname.setText(product.getProname());
                    procode.setText(product.getProcode());
                }
                break;
            case RESULT_CAPTURE_IMAGE:
                // uri is set by take_picture before the camera starts; a cancelled capture or a
                // missing uri adds nothing.
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    setImageView();
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                if (data == null) {
                    return;
                }
                ArrayList<String> result = data.getStringArrayListExtra("data");
                if (result != null && result.size() > 0) {
                    // The list length includes the add button, hence the - 1. With 3 photos plus
                    // the button (4 items), choosing 6 gives 4 + 6 - 1 = 9 and is accepted, while
                    // choosing 7 gives 10 and is rejected whole.
                    if (adapter.getImageList().size() + result.size() - 1 <= 9) {
                        setMoreImageView(result);
                    } else {
                        WinToast.toast(this, R.string.choose_picture_tips);
                    }
                }
                break;
        }
    }

    // 添加拍摄的图片
    private Uri uri = null;
    /**
     * Scratch target path for the compressed copy; written from the background threads below.
     */
    private String picPath = null;

    /**
     * Compresses the captured photo into the cache off the UI thread, then adds it to the grid on
     * the UI thread.
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache name is the MD5 of the uri path, so the same capture maps to the same
                // file and is compressed only once.
                picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator
                        + MD5.getMD5String(uri.getPath()) + ".jpg";
                final List<ImageInfo> added = new ArrayList<>();
                if (new File(picPath).exists()) {
                    ImageInfo in = new ImageInfo();
                    in.setType(0);
                    in.setPath(picPath);
                    added.add(in);
                } else {
                    // If compression fails, added stays empty and only the loading dialog is
                    // closed.
                    if (ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
                        ImageInfo in = new ImageInfo();
                        in.setType(0);
                        in.setPath(picPath);
                        added.add(in);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // Inserted before the last item so the add button stays at the end of the
                        // grid.
                        adapter.getImageList().addAll(adapter.getImageList().size() - 1, added);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * Same caching as setImageView, but for each chosen file path; missing source files and failed
     * compressions are skipped.
     */
    private void setMoreImageView(final ArrayList<String> picPath) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageInfo> added = new ArrayList<>();
                for (int i = 0; i < picPath.size(); i++) {
                    File imageFile = new File(picPath.get(i));
                    if (imageFile.exists()) {
                        // The cache key is the MD5 of the source path. The activity field is
                        // reused as the per-file target, so it ends up holding the last file's
                        // path.
                        TornevelAddOrEditProductCertActivity.this.picPath = TornevelContext.getInstance().getFileSysDir("cache") + File.separator
                                + MD5.getMD5String(picPath.get(i)) + ".jpg";
                        if (new File(TornevelAddOrEditProductCertActivity.this.picPath).exists()) {
                            ImageInfo in = new ImageInfo();
                            in.setType(0);
                            in.setPath(TornevelAddOrEditProductCertActivity.this.picPath);
                            added.add(in);
                        } else {
                            if (ImageUtils.zipImage(imageFile, TornevelAddOrEditProductCertActivity.this.picPath)) {
                                ImageInfo in = new ImageInfo();
                                in.setType(0);
                                in.setPath(TornevelAddOrEditProductCertActivity.this.picPath);
                                added.add(in);
                            }
                        }
                    }

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // All compressed images are added in one step before the add button, and
                        // the grid is refreshed once.
                        adapter.getImageList().addAll(adapter.getImageList().size() - 1, added);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser popup is dismissed before the picker opens; the result comes back under
            // REQUEST_CHOOSE_MORE_IMAGE.
            chooseView.dismiss();
            Intent intent = new Intent(TornevelAddOrEditProductCertActivity.this, ChoosePictureActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
        }
    };

    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty MediaStore row gives the camera an output uri to write the full-size image
            // into; setImageView reads it back from there.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
            chooseView.dismiss();
        }
    };

    private StringBuffer time = new StringBuffer();

}
