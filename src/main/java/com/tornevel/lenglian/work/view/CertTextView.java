/*
 * Text view that shows the name of one certificate from a list. When tapped, it opens
 * TornevelBigViewListActivity with full image URLs for every certificate in the list and the index
 * of the tapped one. No click behavior exists until setCert succeeds.
 */
package com.tornevel.lenglian.work.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.work.model.CustomerCert;

import java.util.ArrayList;

public class CertTextView extends TextView {



    public CertTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
    private ArrayList<CustomerCert> cerList;

    Context context;

    public void setCert(ArrayList<CustomerCert> cerList,  final int postion) {
        this.cerList=cerList;
        // A null list or an out-of-range position leaves the text unchanged and attaches no
        // listener; e.g. a list of 3 with postion 3 returns here.
        if(this.cerList==null||this.cerList.size()<=postion){
            return;
        }
        this.setText(this.cerList.get(postion).getSname());
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imageUrls=new ArrayList<>();
                for(CustomerCert bus:CertTextView.this.cerList){
                    // Paths containing s_images are rewritten to b_images before the URL is built,
                    // e.g. a/s_images/x.jpg becomes a/b_images/x.jpg. The list is read at click
                    // time, so later changes to it show up in the viewer.
                    if (bus.getPath().contains("s_images")) {
                        imageUrls.add(ImageUtils.getImageUrl(bus.getPath().replaceAll("s_images", "b_images")));
                    }else{
                        imageUrls.add(ImageUtils.getImageUrl(bus.getPath()));
                    }
                }
                Intent intent = new Intent(context, TornevelBigViewListActivity.class);
                intent.putExtra("index", postion);
                intent.putExtra("bigPics", imageUrls.toArray(new String[imageUrls.size()]));
                context.startActivity(intent);
            }
        });
    }


}
