/*
 * Full-screen pager over pictures or documents passed in the Intent. onCreate reads the bigPics
 * string array, the starting index and an optional background resource. It builds one view per
 * entry: a FileImageView when FileTypeUtils reports an office file, otherwise a BigImageView. The
 * views go to BigViewListAdapter, and an "n/total" counter follows the selected page.
 */
package com.tornevel.lenglian.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.adapter.BigViewListAdapter;
import com.tornevel.lenglian.common.utils.FileTypeUtils;
import com.tornevel.lenglian.common.view.BigImageView;
import com.tornevel.lenglian.common.view.FileImageView;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;

import java.util.ArrayList;

public class TornevelBigViewListActivity extends TornevelBaseActivity implements
        View.OnClickListener {
    private ViewPager viewPager;
    private TextView item_count;
    private RelativeLayout layout;
    private BigViewListAdapter adapter;
    private int index = 0;
    /**
     * -1 means no background. Any other value is passed to setBackgroundResource, so it is a
     * resource id, not a color.
     */
    private int bgColor = -1;
    private ArrayList<View> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_view_list);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        item_count = (TextView) findViewById(R.id.item_count);
        layout = (RelativeLayout) findViewById(R.id.layout);

        viewList = new ArrayList<>();
        // The bigPics extra is required: if it is missing this is null, and reading its length in
        // the loop below throws.
        final String[] bigPics = this.getIntent().getStringArrayExtra("bigPics");
        index = this.getIntent().getIntExtra("index", 0);
        bgColor = this.getIntent().getIntExtra("bgColor", -1);
        if (bgColor != -1) {
            layout.setBackgroundResource(bgColor);
        }
        ImageView bv = null;
        for (int i = 0; i < bigPics.length; i++) {
            // Each entry is checked on its own, so one list can mix image pages and document
            // pages, in the same order as the array.
            if(!FileTypeUtils.isOfficeFile(bigPics[i],TornevelBigViewListActivity.this)){
                bv = new BigImageView(this, bigPics[i]);
            }else {
                bv =new FileImageView(this,bigPics[i]);
            }
            viewList.add(bv);
        }
        adapter = new BigViewListAdapter(viewList, this);
        viewPager.setAdapter(adapter);
        // The pager opens on the requested page; when no index extra is given it starts at 0.
        viewPager.setCurrentItem(index);
        // The counter is 1-based: index 0 with 5 pictures shows "1/5", and selecting position 3
        // later shows "4/5".
        item_count.setText((index + 1) + "/" + bigPics.length);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                item_count.setText((position + 1) + "/" + bigPics.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only a view whose id is back is handled, and that click closes the screen; clicks from
        // any other view are ignored.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
