/*
 * Builds a full-screen popup that offers taking a picture or picking from the album. The two
 * action rows do nothing until callers attach their own listeners through the setters. Tapping the
 * extra_layout area or the cancel row closes the popup through this class's onClick.
 * showPopupWindow acts as a toggle: it closes the popup if it is open, and otherwise hands a show
 * action to the inherited showPopupWindow(View, Runnable).
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornevel.lenglian.R;

/**
 * 拍照/相册选择弹出框
 *
 */
public class PictureChoosePopupWindow extends BasePopupWindow implements
        View.OnClickListener {

    private LayoutInflater mLayoutInflater;
    private Activity context;
    private TextView title;
    private TextView take_picture;
    private TextView photo_album;
    private TextView cancel;

    public PictureChoosePopupWindow(Activity context) {

        super(context);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(R.layout.popupwindow_choose_pic, null);
        title = (TextView) view.findViewById(R.id.title);
        take_picture = (TextView) view.findViewById(R.id.take_picture);
        photo_album = (TextView) view.findViewById(R.id.photo_album);
        cancel = (TextView) view.findViewById(R.id.cancel);

        View extraLayout=view.findViewById(R.id.extra_layout);
        // take_picture and photo_album are also bound to this listener here, but onClick ignores
        // their ids. Until the setters below replace the listener, tapping those rows has no
        // effect.
        extraLayout.setOnClickListener(this);
        take_picture.setOnClickListener(this);
        photo_album.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setContentView(view);        //设置PopupWindow的View
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);  //设置PopupWindow弹出窗体的宽
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT); //设置PopupWindow弹出窗体的高
        setBackgroundDrawable(new BitmapDrawable());
        // With ADJUST_RESIZE, the popup is resized rather than covered when the soft keyboard
        // opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showPopupWindow(parent,new Runnable() {
                @Override
                public void run() {
                    // The y offset of minus the anchor's height moves the drop-down up by that
                    // height, so the popup starts at the anchor's top edge rather than below it.
                    showAsDropDown(parent, 0, -parent.getHeight());
                }
            });
        } else {
            dismiss();
        }

    }

    public void setTakePictureOnClickListener(View.OnClickListener onClickListener) {
        // Replaces this class as the row's listener. The popup is not dismissed automatically, so
        // the caller's listener must call dismiss() if the popup should close.
        take_picture.setOnClickListener(onClickListener);
    }

    public void setPhotoAlbumOnClickListener(View.OnClickListener onClickListener) {
        photo_album.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View view) {
        // Only extra_layout and cancel are handled. Any other id that reaches here is ignored.
        switch (view.getId()) {
            case R.id.extra_layout:
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }

    }
}
