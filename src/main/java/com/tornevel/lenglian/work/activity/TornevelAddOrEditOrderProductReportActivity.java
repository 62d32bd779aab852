/*
 * Attaches report images to one product batch, keyed by product code and production date. The
 * adapter list holds existing server paths (type 1), picked or captured local files (type 0) and a
 * trailing add entry (type -1). A no-argument refreshViewUI call opens the album/camera chooser,
 * and the results are compressed off the main thread and inserted before the add entry. save()
 * rebuilds filePath from the kept paths and uploads any local files, appending their returned
 * paths. takeHttp then stores the joined list and hands it back as the report extra.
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
import android.widget.GridView;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.adapter.TornevelImageAdapter;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.dialog.PictureChoosePopupWindow;
import com.tornevel.lenglian.common.http.HttpManager;
import com.tornevel.lenglian.common.http.StatusCallback;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.MD5;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.thirdparty.lib.chooseview.ChoosePictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：单据明细的检测报告：按商品编码 + 生产日期(proIpc) 上传报告图片，保存后以 report（逗号分隔的图片路径）返回
 */
public class TornevelAddOrEditOrderProductReportActivity extends TornevelBaseActivity implements PopupWindowRefreshUI {

    private static final int RESULT_CAPTURE_IMAGE = 1002;
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

    private String procode;
    private String proname;
    private String proIpc;
    private TornevelImageAdapter adapter;
    private PictureChoosePopupWindow chooseView;
    /**
     * Content URI created for the camera to write into, read again when the capture result
     * arrives.
     */
    private Uri uri;
    /** 本次保存的图片路径，逗号分隔 */
    private StringBuilder filePath = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_order_product_report, true);
        setTitle(getResources().getString(R.string.activity_order_product_report_title));
        procode = getIntent().getStringExtra("procode");
        proname = getIntent().getStringExtra("proname");
        proIpc = getIntent().getStringExtra("proIpc");
        String report = getIntent().getStringExtra("report");

        ((TextView) findView(R.id.report_procode)).setText(procode);
        ((TextView) findView(R.id.report_proname)).setText(proname);
        ((TextView) findView(R.id.report_proipc)).setText(proIpc);

        adapter = new TornevelImageAdapter(this, 40, 5, 3);
        ImageInfo add = new ImageInfo();//添加按钮
        add.setType(-1);
        // The add entry stays last: every insert uses size() - 1, so new images land just before
        // it.
        adapter.getImageList().add(add);
        if (!TextUtils.isEmpty(report)) {
            // Earlier reports arrive comma-joined; for example "a.jpg,b.jpg" becomes two type-1
            // entries ahead of the add entry.
            for (String path : report.split(",")) {
                ImageInfo in = new ImageInfo();
                in.setType(1);
                in.setPath(path);
                adapter.getImageList().add(adapter.getImageList().size() - 1, in);
            }
        }
        ((GridView) findView(R.id.report_gridview)).setAdapter(adapter);

        setRightText(getResources().getString(R.string.save));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Cleared first so a repeated save, such as after a failed upload, does not append paths
        // twice.
        filePath.setLength(0);
        List<String> images = new ArrayList<>();
        // Type 0 entries are local files still to upload, and type 1 entries already hold server
        // paths. The add entry (-1) matches neither.
        for (ImageInfo image : adapter.getImageList()) {
            if (image.getType() == 0) {
                images.add(image.getPath());
            } else if (image.getType() == 1) {
                appendPath(image.getPath());
            }
        }
        // Nothing to save when only the add entry remains.
        if (images.isEmpty() && filePath.length() == 0) {
            WinToast.toast(this, R.string.activity_order_product_report_empty);
            return;
        }
        // Local files go through upload first, which calls takeHttp after appending their server
        // paths; otherwise takeHttp runs directly.
        if (images.size() > 0) {
            upload(images);
        } else {
            takeHttp();
        }
    }

    private void appendPath(String path) {
        // Comma-joins the paths: appending "a" then "b" yields "a,b".
        if (filePath.length() > 0) {
            filePath.append(",");
        }
        filePath.append(path);
    }

    private void upload(List<String> images) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.WorkHttp().uploadFile(TornevelContext.getInstance().getCurrentUser().getToken(), images, new StatusCallback(this) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                JSONArray array = jsonObject.getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    // Server paths follow the kept ones, so the result lists old reports first and
                    // then new uploads in reply order.
                    appendPath(array.getJSONObject(i).getString("filePath"));
                }
                takeHttp();
            }
        });
    }

    /**
     * 保存为该商品该批次(生产日期)的产品证明，getProcodeCersDetails(procode, proIpc) 据此查到报告
     */
    private void takeHttp() {
        LoadingDialog.showProgressDialog(this);
        // proIpc fills two arguments, and filePath now holds every path, old and new.
        HttpManager.WorkHttp().addProductCers(TornevelContext.getInstance().getCurrentUser().getToken(), procode, proname, proIpc, proIpc,
                filePath.toString(), new StatusCallback(this) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                WinToast.toast(TornevelAddOrEditOrderProductReportActivity.this, R.string.activity_add_or_edit_customer_7);
                // 不能用 222：调用方把 222 当作批次选择结果
                Intent intent = new Intent();
                // The caller receives the full comma-joined list under report, which is also the
                // format onCreate splits.
                intent.putExtra("report", filePath.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void refreshViewUI(Object... params) {
        // Only a call without arguments opens the chooser; calls with arguments are ignored.
        if (params == null || params.length <= 0) {
            // The chooser is built once, and its listeners read chooseView and uri when tapped.
            if (chooseView == null) {
                chooseView = new PictureChoosePopupWindow(this);
                chooseView.setTitle("选择图片");
                chooseView.setPhotoAlbumOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseView.dismiss();
                        // No max extra is passed; the nine-image total is checked when the result
                        // returns.
                        startActivityForResult(new Intent(TornevelAddOrEditOrderProductReportActivity.this, ChoosePictureActivity.class), REQUEST_CHOOSE_MORE_IMAGE);
                    }
                });
                chooseView.setTakePictureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseView.dismiss();
                        // A new media entry is inserted for each capture, and its URI is kept in
                        // uri for the result.
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
                    }
                });
            }
            chooseView.showPopupWindow(findViewById(R.id.report_layout));
        }
    }

    @Override
    public void onDismissView() {
    }

    @Override
    public void onShowView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture returns no paths, so addImages(null) tells it to compress from uri instead.
        if (requestCode == RESULT_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            addImages(null);
        } else if (requestCode == REQUEST_CHOOSE_MORE_IMAGE && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("data");
            if (result != null && result.size() > 0) {
                // Minus one leaves out the add entry. For example, 6 images plus the add entry
                // make 7 entries, so at most 3 more fit: 7 + 3 - 1 = 9.
                if (adapter.getImageList().size() + result.size() - 1 <= 9) {
                    addImages(result);
                } else {
                    WinToast.toast(this, R.string.choose_picture_tips);
                }
            }
        }
    }

    /**
     * 压缩到缓存目录后加入列表；paths 为空时取拍照的 uri
     */
    private void addImages(final ArrayList<String> paths) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageInfo> added = new ArrayList<>();
                // Compressed copies go to the cache directory, named by the MD5 of the source.
                // Picking the same source again reuses the existing file instead of compressing it
                // again.
                String dir = TornevelContext.getInstance().getFileSysDir("cache") + File.separator;
                if (paths == null) {
                    String dest = dir + MD5.getMD5String(uri.getPath()) + ".jpg";
                    // An existing file skips zipImage, and a failed compression adds nothing
                    // without any message.
                    if (new File(dest).exists() || ImageUtils.zipImage(getContentResolver(), uri, dest)) {
                        added.add(localImage(dest));
                    }
                } else {
                    for (String path : paths) {
                        File src = new File(path);
                        String dest = dir + MD5.getMD5String(path) + ".jpg";
                        // Missing source files are skipped.
                        if (src.exists() && (new File(dest).exists() || ImageUtils.zipImage(src, dest))) {
                            added.add(localImage(dest));
                        }
                    }
                }
                // The adapter list is changed only on the UI thread, after every file has been
                // processed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        for (ImageInfo in : added) {
                            // Inserted before the add entry in processing order.
                            adapter.getImageList().add(adapter.getImageList().size() - 1, in);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private ImageInfo localImage(String path) {
        ImageInfo in = new ImageInfo();
        // Type 0 marks a local file that save() must upload before sending.
        in.setType(0);
        in.setPath(path);
        return in;
    }
}
