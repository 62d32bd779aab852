/*
 * Backs a photo grid whose entries are local files (type 0), remote images (type 1) or add tiles
 * (type -1). Each is drawn as a square RelativeLayout holding the image and a delete badge at the
 * top right. Tapping an add tile asks a PopupWindowRefreshUI host to refresh, passing tag when it
 * is set. Tapping a photo opens TornevelBigViewListActivity over every photo. A badge tap is
 * confirmed through a dialog and then drops the entry, either deleting the local file or recording
 * the remote path in deleteHttpImageStr. The limit, delete mode, background color and scale type
 * are configurable through setters.
 */
package com.tornevel.lenglian.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.activity.TornevelBigViewListActivity;
import com.tornevel.lenglian.common.dialog.ShowSystemDialog;
import com.tornevel.lenglian.common.model.ImageInfo;
import com.tornevel.lenglian.common.model.PopupWindowRefreshUI;
import com.tornevel.lenglian.common.utils.ImageUtils;
import com.tornevel.lenglian.common.utils.ScreenUtil;
import com.tornevel.lenglian.common.view.WinToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TornevelImage2Adapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Upper bound on list entries, add tiles included. Reaching it makes add taps show a toast,
     * and it hides an add tile sitting at position size-1 or later.
     */
    private int size = 10;
    private ArrayList<ImageInfo> imageList = new ArrayList<>();
    /**
     * Remote paths removed by the user, joined with commas in removal order: "a" after one
     * removal, then "a,b" after a second.
     */
    private String deleteHttpImageStr = "";
    private int viewWidth = 0;
    /**
     * When true, the delete badge on photo tiles is hidden; when false, it is shown.
     */
    private boolean isDelete=false;
    private ImageOptions.Builder courseBuilder;
    /**
     * -1 means no color was chosen, and then no bgColor extra is sent to the big-view screen.
     */
    private int bgColor=-1;
    private ImageView.ScaleType scaleType=ImageView.ScaleType.CENTER_CROP;
    /**
     * Optional value handed back to the host through refreshViewUI(tag) on an add tap. When it is
     * null, the no-argument refreshViewUI is called instead.
     */
    private Object tag;

    public ArrayList<ImageInfo> getImageList() {
        return imageList;
    }

    /**
     * Stores the caller's list itself, so later changes on either side are shared. No refresh is
     * triggered.
     */
    public void setImageList(ArrayList<ImageInfo> list) {
        this.imageList = list;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getDeleteHttpImageStr() {
        return deleteHttpImageStr;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Also updates the remote-load options, so later remote loads use the new type. ImageViews
        // in rows that already exist keep the type they were given when they were created.
        courseBuilder.setImageScaleType(scaleType);
    }

    public TornevelImage2Adapter(Context context, int horizontalSpacing, int horizontalGridSpacing, int numColumns){
        mContext = (Activity) context;
        courseBuilder= new ImageOptions.Builder();
        courseBuilder.setPlaceholderScaleType(this.scaleType);
        courseBuilder.setImageScaleType(this.scaleType);
        // For remote loads, the loading and failure states both show the default square icon, from
        // the memory cache when possible.
        courseBuilder.setFailureDrawableId(R.mipmap.square_icon_default)
                .setLoadingDrawableId(R.mipmap.square_icon_default)
                .setUseMemCache(true)
                .setFadeIn(true);
        DisplayMetrics dm=new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Tile width is the screen width minus the spacings, which are scaled by density, split
        // evenly over the columns. With spacings 10 and 5, 4 columns and 1080 px at density 2:
        // gridSpace = 10+5*3 = 25, and (1080-50)/4 = 257.5, cast down to 257.
        int gridSpace=horizontalSpacing + horizontalGridSpacing *(numColumns-1);
        viewWidth=(int)((dm.widthPixels-gridSpace*dm.density)/numColumns);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        final ImageView deleteImageView;
        // Rows are built in code and found again later through the my_view ids, so recycled rows
        // need no holder. The outer layout is a viewWidth square with a 25 dp badge pinned to its
        // top-right corner.
        if (convertView == null) {
            imageView=new ImageView(mContext);
            imageView.setId(R.id.my_view_1);
            deleteImageView=new ImageView(mContext);
            deleteImageView.setId(R.id.my_view_2);
            deleteImageView.setImageResource(R.mipmap.pic_delete);
            RelativeLayout relativeLayout =new RelativeLayout(mContext);
            AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(viewWidth,viewWidth);
            relativeLayout.setLayoutParams(layoutParams);
            imageView.setScaleType(this.scaleType);
            RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(viewWidth,viewWidth);
            relativeLayout.addView(imageView, params1);
            RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(ScreenUtil.dip2px(25f), ScreenUtil.dip2px(25f));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(deleteImageView, layoutParams1);
            convertView=relativeLayout;
        } else {
            imageView=(ImageView) convertView.findViewById(R.id.my_view_1);
            deleteImageView=(ImageView) convertView.findViewById(R.id.my_view_2);
        }
        // A recycled row may have been hidden earlier as an overfull add tile, so visibility is
        // reset before the new item decides again.
        convertView.setVisibility(View.VISIBLE);
        //设置item中imageview的图片
        imageView.setOnClickListener(null);
        // Recycled rows still carry the previous item's listeners. Both click and long-click are
        // cleared so that each branch below installs only its own.
        imageView.setOnLongClickListener(null);
        final ImageInfo imageInfo = imageList.get(position);
        if (-1==imageInfo.getType()) {//add_pic
            // With size 10, an add tile at index 9 or later is set to GONE.
            if(position>=(size-1)){//图片数量达到上限时隐藏添加按钮
                convertView.setVisibility(View.GONE);
            }
            deleteImageView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.add_pic);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count includes every entry, add tiles too.
                    if(imageList.size() >= size){
                        WinToast.toast(mContext,R.string.choose_picture_tips);
                        return;
                    }
                    // Hosts that do not implement PopupWindowRefreshUI get no reaction to the tap.
                    if(mContext instanceof PopupWindowRefreshUI){
                        if(tag!=null) {
                            ((PopupWindowRefreshUI) mContext).refreshViewUI(tag);
                        }
                        else{
                            ((PopupWindowRefreshUI) mContext).refreshViewUI();
                        }
                    }
                }
            });
        } else {
            if(isDelete){//不是编辑状态 不显示删除按钮
                deleteImageView.setVisibility(View.GONE);
            }
            else{
                deleteImageView.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(new OnClickListener() {//打开大图界面，查看图片
                @Override
                public void onClick(View view) {
                    // Builds the full-size list from photo entries only. Local paths go in as they
                    // are. Remote paths containing s_images have it replaced by b_images, and
                    // every remote path goes through ImageUtils.getImageUrl. The start index sent
                    // is this row's adapter position.
                    ArrayList<String> imgList=new ArrayList<String>();
                    for(ImageInfo imageInfo : imageList){
                        if(imageInfo.getType()==0){
                            imgList.add(imageInfo.getPath());
                        }
                        else if(imageInfo.getType()==1){
                            String path = imageInfo.getPath();
                            if(path.contains("s_images")){
                                String url = imageInfo.getPath().replaceAll("s_images","b_images");
                                imgList.add(ImageUtils.getImageUrl(url));
                            }
                            else{
                                imgList.add(ImageUtils.getImageUrl(imageInfo.getPath()));
                            }
                        }
                    }
                    Intent intent = new Intent(mContext, TornevelBigViewListActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("bigPics", imgList.toArray(new String[imgList.size()]));
                    if(bgColor!=-1) {
                        intent.putExtra("bgColor", bgColor);
                    }
                    mContext.startActivity(intent);
                }
            });
            // Local files are decoded synchronously here, inside getView; remote entries are
            // handed to xUtils.
            if(imageInfo.getType() == 0) {
                /**加载本地图片**/
                Bitmap bitmap =null;
                FileInputStream in = null;
                try {
                    File file = new File(imageInfo.getPath());
                    long fileSize = file.length() / 1024;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    in = new FileInputStream(file);
                    // Sample size grows with the file's size in whole KB: up to 20 KB decodes at
                    // full size, 21–39 KB uses 2, 40–59 KB uses 3, and 60 KB or more uses 4. For
                    // example, a 45,000-byte file gives 43 KB and a sample size of 3.
                    if (fileSize > 20 && fileSize < 40) {
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    else if (fileSize >= 40 && fileSize < 60) {
                        options.inSampleSize = 3;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    else if(fileSize >= 60){
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }else{
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A null bitmap covers a missing file, a failed decode and an out-of-memory error;
                // all three show the default icon.
                if(null != bitmap){
                    imageView.setImageBitmap(bitmap);
                }else{
                    imageView.setImageResource(R.mipmap.square_icon_default);
                }
            } else {
                // Loads asynchronously with the shared options.
                x.image().bind(imageView, ImageUtils.getImageUrl(imageInfo.getPath()), courseBuilder.build());
            }
            deleteImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Runs only after the user confirms in the dialog. It acts on the imageInfo
                    // and position captured when this row was bound.
                    OnClickListener popDeleteListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(imageInfo.getType() == 0) {
                                // A local file is deleted only when this entry is the only one
                                // with that path, so duplicate entries for the same file leave it
                                // on disk.
                                int count=0;
                                for(ImageInfo inf:imageList){
                                    if(inf.getPath()!=null && inf.getPath().equals(imageInfo.getPath()))
                                        count++;
                                }
                                if(count==1){
                                    File file=new File(imageInfo.getPath());
                                    if(file.exists()){
                                        file.delete();
                                    }
                                }
                            }
                            else {
                                // Any entry that is not local is recorded here instead of deleted;
                                // callers read the result through getDeleteHttpImageStr.
                                if(TextUtils.isEmpty(deleteHttpImageStr)){
                                    deleteHttpImageStr=imageInfo.getPath();
                                }
                                else{
                                    deleteHttpImageStr=deleteHttpImageStr+","+imageInfo.getPath();
                                }
                            }
                            // Guards against a stale position if the list has shrunk since this
                            // row was bound. The refresh then rebinds every row with current
                            // positions.
                            if(position<imageList.size()){
                                imageList.remove(position);
                                notifyDataSetChanged();
                            }
                            // The dialog is expected in the clicked button's tag; if the tag is
                            // null, nothing is dismissed.
                            Dialog dialog = (Dialog)v.getTag();
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    };
                    OnClickListener popCancel = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = (Dialog)view.getTag();
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    };
                    // Shows a confirm dialog asking whether to delete, with confirm and cancel
                    // buttons wired to the two listeners above.
                    ShowSystemDialog.ShowUpdateDialog(mContext,"是否删除?","确定","取消",popDeleteListener,popCancel);
                }
            });
        }
        return convertView;
    }
}
