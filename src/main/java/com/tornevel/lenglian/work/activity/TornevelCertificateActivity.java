/*
 * Builds a menu from the SysUserPrivs entries that TicketUIDBUtils.getUserPrivs puts into itemList
 * for the "合格证" key and the current user's name. Each entry becomes one inflated row with its icon
 * loaded through xUtils and its name. The row carries the entry as its tag, and onClick turns the
 * entry's link path into an explicit Intent and starts it.
 */
package com.tornevel.lenglian.work.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.main.activity.TornevelBaseActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.model.SysUserPrivs;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TornevelCertificateActivity  extends TornevelBaseActivity  implements View.OnClickListener{
	ImageOptions.Builder builder;
	private LinearLayout content_layout;
	private ArrayList<SysUserPrivs> itemList = new ArrayList<>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_can_yin_manager_new,true);
		setTitle(getResources().getString(R.string.activity_certificate_1));
		content_layout = (LinearLayout)findView(R.id.content_layout);

		// The loading and failure states both show the default square icon, with fade-in on.
		builder = new ImageOptions.Builder();
		builder.setLoadingDrawableId(R.mipmap.square_icon_default);
		builder.setFailureDrawableId(R.mipmap.square_icon_default);
		builder.setFadeIn(true);

		TicketUIDBUtils.getUserPrivs("合格证", TornevelContext.getInstance().getCurrentUser().getUserName(), itemList);

		int size = itemList.size();
		for(int i = 0;i<size;i++){

			View itemView = LayoutInflater.from(this).inflate(R.layout.item_can_yin_manager, content_layout,false);
			SysUserPrivs item = itemList.get(i);

			ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
			TextView name = (TextView)itemView.findViewById(R.id.name);

			x.image().bind(icon, ImageUtils.getImageUrl(item.getIconClass()),builder.build());
			// onClick finds the entry through this tag; a view without a tag is ignored.
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			name.setText(item.getUsmeName());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			content_layout.addView(itemView,lp);
		}

	}

	@Override
	public void onClick(View v) {

		if(v.getTag()!=null){
			SysUserPrivs item = (SysUserPrivs) v.getTag();
			String path = item.getUsfuLinkPath();
			// A null or empty link path makes the row do nothing.
			if(!TextUtils.isEmpty(path)){
				// path has the form "ClassName?key1=value1&key2=value2"
				Intent intent = new Intent();
				// Example: "XActivity?a=1&b=2" gives class XActivity with String extras a="1" and
				// b="2"; a path without "?" adds no extras.
				String cname[]=path.split("[?]");
				intent.setClassName(this, cname[0]);
				if(cname.length>1){
					String[] params = cname[1].split("[&]");
					for(String param:params){
						// Limit -1 keeps an empty value, so "k=" stores extra k as "".
						String key_val[]=param.split("[=]", -1);
						intent.putExtra(key_val[0], key_val[1]);
					}
				}
				try{
					startActivity(intent);
				}catch (ActivityNotFoundException e) {
					WinToast.toast(this,"请下载最新版本APP!");
				}
			}

		}

	}
}
