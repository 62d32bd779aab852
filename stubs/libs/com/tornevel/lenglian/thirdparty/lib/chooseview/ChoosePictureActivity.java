// 替身：代替项目内附带的相册多选库（chooseview）副本中的 ChoosePictureActivity，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.lib.chooseview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.lenglian.R;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：相册选图。列出 DCIM 和 Pictures 目录（含子目录）下的图片，最多选 max 张（默认 9 张），
 * 点“确定”后以 "data"（ArrayList&lt;String&gt; 文件路径）返回
 */
public class ChoosePictureActivity extends Activity {
    private int max;
    private List<File> pictures = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private TextView sure;
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_choose_picture_activity);
        max = getIntent().getIntExtra("max", 9);

        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        sure = (TextView) findViewById(R.id.libs_choose_picture_sure);
        GridView grid = (GridView) findViewById(R.id.libs_choose_picture_grid);
        findViewById(R.id.libs_choose_picture_empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position).getAbsolutePath();
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    Toast.makeText(ChoosePictureActivity.this, getString(R.string.libs_choose_picture_max, max), Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                refreshSure();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.libs_choose_picture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("data", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        refreshSure();
    }

    private void refreshSure() {
        sure.setText(getString(R.string.libs_choose_picture_sure, selected.size(), max));
    }

    private void findPictures(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findPictures(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file);
            }
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.libs_choose_picture_item, parent, false);
            }
            String path = pictures.get(position).getAbsolutePath();
            ImageView image = (ImageView) convertView.findViewById(R.id.libs_choose_picture_image);
            x.image().bind(image, path);
            ((CheckBox) convertView.findViewById(R.id.libs_choose_picture_check)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
