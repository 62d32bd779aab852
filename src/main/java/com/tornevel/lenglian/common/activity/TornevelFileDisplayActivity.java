/*
 * Shows a document in a SuperFileView, given a local path or an http(s) URL in the "path" extra.
 * init() registers a callback and calls show(). When the view asks for its file,
 * getFilePathAndShowFile opens a local file directly, or downloads a remote one into the app cache
 * folder and reuses a cached copy when one exists. The static show() helper builds the launching
 * Intent, and onDestroy tells the view to stop displaying.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.dialog.LoadingDialog;
import com.tornevel.lenglian.common.view.SuperFileView;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TornevelFileDisplayActivity extends TornevelBaseActivity {

    String filePath;
    SuperFileView mSuperFileView;

    private String TAG = "TornevelFileDisplayActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        init();
    }

    public void init() {
        mSuperFileView = (SuperFileView) findViewById(R.id.mSuperFileView);

        mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView mSuperFileView) {
                getFilePathAndShowFile(mSuperFileView);
            }
        });

        // show() stores the path with putSerializable. A String stored that way still comes back
        // through getStringExtra under the same "path" key.
        String path = getIntent().getStringExtra("path");

        // filePath is set before mSuperFileView.show() so the value is in place when the view
        // calls back for its file.
        if (!TextUtils.isEmpty(path)) {
            setFilePath(path);

        }
        mSuperFileView.show();
    }

    /**
     * Runs as the SuperFileView callback and reads filePath, so setFilePath has to have run first.
     */
    private void getFilePathAndShowFile(final SuperFileView mSuperFileView) {
        // A path starting with "http://" or "https://" is treated as remote.
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            // 远程文件缓存到本地 cache 目录，已存在则直接显示
            String path = TornevelContext.getInstance().getFileSysDir("cache") + "/"
                    + Integer.toHexString(filePath.hashCode()) + filePath.substring(filePath.lastIndexOf("/"));

            // The cache name is the part after the last "/", in a folder named by a hash of the
            // whole URL: a URL ending in "/docs/report.pdf" is cached as "<cache>/<hash>/report.pdf",
            // so URLs ending in the same name get separate cached files.
            File file = new File(path);
            // A cached file is shown with no network call, so a remote file that changed is not
            // downloaded again.
            if (file.exists()) {
                mSuperFileView.displayFile(file);
            } else {
                // The progress dialog is dismissed on success, on error and on cancel alike.
                LoadingDialog.showProgressDialog(this);
                RequestParams params = new RequestParams(filePath);
                // xUtils writes the download to this cache path and passes the saved File to
                // onSuccess.
                params.setSaveFilePath(path);
                x.http().get(params, new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        LoadingDialog.dismissProgressDialog();
                        mSuperFileView.displayFile(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LoadingDialog.dismissProgressDialog();
                        // The failure toast adds the cache folder path after the message.
                        WinToast.toast(TornevelFileDisplayActivity.this, "加载失败," + TornevelContext.getInstance().getFileSysDir("cache"));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        LoadingDialog.dismissProgressDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            mSuperFileView.displayFile(new File(getFilePath()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSuperFileView != null) {
            // The null check covers onDestroy running before init has found the view.
            mSuperFileView.onStopDisplay();
        }
    }

    /**
     * Static launcher: puts the path in a Bundle under "path", the key that init() reads.
     */
    public static void show(Context context, String path) {
        Intent intent = new Intent(context, TornevelFileDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String getFilePath() {
        return this.filePath;
    }

    private File getCacheDir(String name) {
        // Returns a fixed folder under external storage, whatever name is passed in.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/");
        return file;
    }


    /**
     * Returns the text after the last dot. For example, "a/b.pdf" gives "pdf", "readme" gives "",
     * a path ending in a dot gives "", and "a.dir/file" gives "dir/file".
     */
    private String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int lastPointPos = path.lastIndexOf('.');
        if (lastPointPos <= -1) {
            return "";
        }

        return path.substring(lastPointPos + 1);

    }
}
