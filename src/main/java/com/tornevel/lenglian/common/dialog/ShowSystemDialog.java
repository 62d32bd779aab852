/*
 * Shows a two-button prompt dialog built from layout_system_dialog instead of the stock
 * AlertDialog layout. The method returns nothing. Callers control closing through the two
 * listeners, each of which can read the Dialog from the clicked view's tag.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;

/**
 * 自定义系统对话框
 */
public class ShowSystemDialog {

	public static void ShowUpdateDialog(Context mContext, String message, String positiveButtonText,
                                        String negativeButtonText, View.OnClickListener positiveOnClickListener,
                                        View.OnClickListener negativeOnClickListener) {
		/**
		 * 显示提示更新dialog
		 */
		Dialog mDialog = new AlertDialog.Builder(mContext).create();
		// show() comes before setContentView so that AlertDialog installs its own layout first.
		// The custom view set below then replaces that layout rather than being overwritten by it.
		mDialog.show();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View mUpdateView = mInflater.inflate(R.layout.layout_system_dialog, null);
		TextView mPositiveButton = (TextView) mUpdateView.findViewById(R.id.positive_button);
		TextView mNegativeButton = (TextView) mUpdateView.findViewById(R.id.negative_button);
		TextView mMessageContent = (TextView) mUpdateView.findViewById(R.id.message);

		mMessageContent.setText(message);
		// The dialog is stored as each button's tag because the method returns nothing. This tag
		// is the only way a listener can reach the dialog to dismiss it.
		mPositiveButton.setTag(mDialog);
		mNegativeButton.setTag(mDialog);
		mPositiveButton.setText(positiveButtonText);
		mNegativeButton.setText(negativeButtonText);
		// Both listeners are attached as given. A null listener leaves that button with no click
		// action, and the dialog stays open.
		mPositiveButton.setOnClickListener(positiveOnClickListener);
		mNegativeButton.setOnClickListener(negativeOnClickListener);
		
		// 渲染显示布局
		mDialog.setContentView(mUpdateView);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置透明背景

	}
}
