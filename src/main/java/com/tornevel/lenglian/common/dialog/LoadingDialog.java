/*
 * Shows one shared, non-cancelable-by-default loading dialog with an animated image and an
 * optional title. A single static instance is reused across calls. The three static show overloads
 * create the instance on first use and rebuild it when the caller's Context is a different object,
 * then show it. show() and dismiss() are overridden to start and stop the frame animation
 * alongside the window, so the animation only runs while the dialog is visible.
 */
package com.tornevel.lenglian.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevel.lenglian.R;

public class LoadingDialog extends Dialog {

    /**
     * The one shared instance. It is cleared only by dismissProgressDialog, and only while the
     * dialog is showing.
     */
    private static LoadingDialog dialog;
    private ImageView animation_IV;
    private TextView title;
    private AnimationDrawable ad;

    public LoadingDialog(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.ui_dialog_loading);
        animation_IV = (ImageView) findViewById(R.id.animation_IV);
        title = (TextView) findViewById(R.id.title);
        // The ImageView's drawable in ui_dialog_loading must be an AnimationDrawable, or this cast
        // throws ClassCastException.
        ad = (AnimationDrawable) animation_IV.getDrawable();
    }

    public void setTitle(String titleString) {
        title.setText(titleString);
    }

    public static LoadingDialog showProgressDialog(Context context) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        // Compares references, not equality. Any other Context object, even one for the same
        // screen, dismisses the old dialog and builds a new one.
        if (dialog.getContext() != context) {
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog showProgressDialog(Context context, String title) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        if (dialog.getContext() != context) {
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }
        // Because the instance is reused, this title stays in place for later calls to the
        // overloads that take no title.
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog showProgressDialog(Context context, boolean cancelable) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        if (dialog.getContext() != context) {
            dismissProgressDialog();
            dialog = new LoadingDialog(context);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog() {
        if (dialog == null) return;
        // If the dialog exists but is not showing, nothing happens and the static reference is
        // kept. If dismiss throws, the exception is swallowed and the reference is also kept.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void show() {
        super.show();
        ad.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ad.stop();
    }
}
