/*
 * Backs a grid of company photos in which each entry is either an add tile (type -1), a local file
 * (type 0) or a server image (type 1). getView sizes every cell from a column width worked out
 * once in the constructor. It loads local files by downsampled decoding and server images through
 * xUtils. Rows let the user open all photos in a full-screen viewer, mark one as main, or delete
 * one after a confirm dialog. Deleting a local photo removes its file once no other entry uses
 * that path. Deleting a server photo adds its path to a comma-separated string that callers read
 * with getDeleteHttpImageStr.
 */
package com.tornevel.lenglian.user.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.work.model.CompanyImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片列表适配器
 */
public class CompanyImageAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<CompanyImageInfo> imageList = new ArrayList<CompanyImageInfo>();
	private ImageOptions.Builder courseBuilder;
	/**
	 * Main entry found during the most recent getView pass; the check click clears it before
	 * marking another entry.
	 */
	private CompanyImageInfo checkedInfo;
	/**
	 * Comma-separated server paths of deleted images, e.g. "a.jpg" and then "a.jpg,b.jpg".
	 */
	private String deleteHttpImageStr = "";
	/**
	 * Cell width in pixels, split evenly across the columns.
	 */
	private int viewWidth = 0;

	public CompanyImageAdapter(Context context,int margin,int padding,int column) {
		this.mContext = (Activity) context;
		courseBuilder = new ImageOptions.Builder();
		courseBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
		courseBuilder.setFailureDrawableId(R.mipmap.default_item_icon);
		courseBuilder.setLoadingDrawableId(R.mipmap.default_item_icon);
		courseBuilder.setUseMemCache(true);
		courseBuilder.setFadeIn(true);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// margin and padding are in dp and are scaled by density. Example: widthPixels 1080,
		// density 3, margin 30, padding 10, column 3 gives (1080 - (30 + 10*2) * 3) / 3 = 310 px.
		viewWidth = (int)((dm.widthPixels - (margin + padding * (column - 1)) * dm.density) / column);
	}

	public ArrayList<CompanyImageInfo> getImageList() {
		return imageList;
	}

	/**
	 * Keeps the caller's list object itself, so changes on either side are shared and the adapter
	 * still needs notifying.
	 */
	public void setImageList(ArrayList<CompanyImageInfo> imageList) {
		this.imageList = imageList;
	}
	
	public String getDeleteHttpImageStr() {
		return deleteHttpImageStr;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int postion) {
		return imageList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		if (null == convertView || null == convertView.getTag()) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_image,null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.is_check = (ImageView) convertView.findViewById(R.id.is_check);
			holder.delete = (ImageView)convertView.findViewById(R.id.delete);	
			holder.content_layout = (LinearLayout)convertView.findViewById(R.id.content_layout);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CompanyImageInfo imageInfo = imageList.get(position);
		// Add tile: a square cell with a quarter-width inset around the plus icon and no check or
		// delete controls.
		if(-1==imageInfo.getType()){
			holder.content_layout.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			params.width = viewWidth - ScreenUtil.dip2px(1);
			params.height = params.width;
			holder.image.setPadding(viewWidth/4,viewWidth/4,viewWidth/4,viewWidth/4);
			holder.image.setLayoutParams(params);
			holder.image.setImageResource(R.mipmap.add_pic_2);
			holder.image.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// The count covers every entry in the list, the add tile included.
			    	if(imageList.size()>=10){
			    		WinToast.toast(mContext,R.string.choose_picture_tips);
			    		return;
			    	}
			    	// Picking a photo is left to the hosting activity; if it does not implement
			    	// PopupWindowRefreshUI, the click does nothing.
			    	if(mContext instanceof PopupWindowRefreshUI){
				    	((PopupWindowRefreshUI)mContext).refreshViewUI();
			    	}
			    }
			});
		}else{
			holder.content_layout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			params.width = viewWidth - ScreenUtil.dip2px(1);
			// The photo is 35dp shorter than it is wide, leaving room for the check and delete
			// controls in content_layout.
			params.height = params.width - ScreenUtil.dip2px(35);
			// Clears the inset an add tile may have left on a recycled view.
			holder.image.setPadding(0,0,0,0);
			holder.image.setLayoutParams(params);
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Local paths go to the viewer as they are. Server paths have "s_images"
					// swapped for "b_images" and are turned into full URLs by ImageUtils. Add
					// tiles are left out.
					ArrayList<String> imageList = new ArrayList<String>();
					for (CompanyImageInfo imageInfo:CompanyImageAdapter.this.imageList) {
						if(imageInfo.getType()==0){
							imageList.add(imageInfo.getPath());
						}else if(imageInfo.getType()==1){
							if(imageInfo.getPath().contains("s_images")){
								imageList.add(ImageUtils.getImageUrl(imageInfo.getPath().replaceAll("s_images", "b_images")));
							}else{
								imageList.add(ImageUtils.getImageUrl(imageInfo.getPath()));
							}
						}
					}
					Intent intent = new Intent(mContext, TornevelBigViewListActivity.class);
					// The viewer opens at this row's position.
					intent.putExtra("index", position);
					intent.putExtra("bigPics", imageList.toArray(new String[imageList.size()]));
					mContext.startActivity(intent);
				}
			});
			Bitmap bm = null;
			if(imageInfo.getType()==0){
				FileInputStream is = null;
				try {
					File file = new File(imageInfo.getPath());
					long fileSize = file.length();
					long fileSizeKB = fileSize / 1024;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// The sample size grows with the file size. Example: a 50 KB file falls in the
					// 40 to 60 KB range and is decoded with inSampleSize 3, while files of 20 KB
					// or less are decoded at full size.
					if ( fileSizeKB > 20 && fileSizeKB < 40 )  {
						opts.inSampleSize = 2;   
						is = new FileInputStream(file);
						bm = BitmapFactory.decodeStream(is, null, opts);
					} else if ( fileSizeKB >= 40 && fileSizeKB < 60 )  {
						opts.inSampleSize = 3;   
						is = new FileInputStream(file);
						bm = BitmapFactory.decodeStream(is, null, opts);
					} else if ( fileSizeKB >= 60 ) {
						opts.inSampleSize = 4;
						is = new FileInputStream(file);
						bm = BitmapFactory.decodeStream(is, null, opts);
					} else {
						is = new FileInputStream(file);
						bm = BitmapFactory.decodeStream(is);
					}
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}finally {
					// The stream is closed whether or not decoding succeeded.
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(bm!=null){
					holder.image.setImageBitmap(bm);
				}else{
					holder.image.setImageResource(R.mipmap.default_item_icon);
				}
			}else{
				// Server images are loaded asynchronously with the placeholder, failure icon,
				// memory cache and fade-in set in the constructor.
				x.image().bind(holder.image, ImageUtils.getImageUrl(imageInfo.getPath()),courseBuilder.build());
			}
			if(imageInfo.isMain()){
				checkedInfo = imageInfo;
				holder.is_check.setImageResource(R.mipmap.checked);
			}else{
				holder.is_check.setImageResource(R.mipmap.no_check);
			}
			// Marking a photo as main clears the one remembered in checkedInfo, then redraws so
			// the icons follow the isMain flags.
			holder.is_check.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	if(checkedInfo!=null){
			    		checkedInfo.setMain(false);
			    	}
			    	imageInfo.setMain(true);
			    	CompanyImageAdapter.this.notifyDataSetChanged();
			    }
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	View.OnClickListener confirm = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// sameCount includes the entry itself, so a value of 1 means no other
							// entry shares the path and the file can be deleted from disk.
							if(imageInfo.getType()==0){
								int sameCount = 0;
								for (CompanyImageInfo image : imageList) {
									if(image.getPath()!=null){
										if(image.getPath().equals(imageInfo.getPath())){
											sameCount ++;
										}
									}
								}
								if(sameCount == 1){
									File file = new File(imageInfo.getPath());
									if(file.exists()){
										file.delete();
									}
								}
							}else{
								if(TextUtils.isEmpty(deleteHttpImageStr)){
									deleteHttpImageStr = imageInfo.getPath();
								}else{
									deleteHttpImageStr = deleteHttpImageStr + "," + imageInfo.getPath();
								}
							}
							// Guards against the list having shrunk since this row was bound.
							if(position<imageList.size()){
								imageList.remove(position);
								notifyDataSetChanged();
							}
							// Expects the dialog to be stored in the clicked button's tag; with a
							// null tag the dialog stays open.
							Dialog dialog = (Dialog)v.getTag();
							if(dialog!=null){
								dialog.dismiss();
							}
			    		}
			    	};
			    	View.OnClickListener cancel = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = (Dialog)v.getTag();
							if(dialog!=null){
								dialog.dismiss();
							}
			    		}
			    	};
			        ShowSystemDialog.ShowUpdateDialog(mContext, "是否删除?", "确定", "取消", confirm, cancel);
			    }
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView is_check;
		ImageView delete;
		LinearLayout content_layout;
	}

}
