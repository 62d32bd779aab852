/*
 * Callback contract between a popup window and the screen that opened it.
 */
package com.tornevel.lenglian.common.model;

/**
 * 描述：弹出窗口回调，选择结果通过refreshViewUI传回界面
 */
public interface PopupWindowRefreshUI {

    void refreshViewUI(Object... params);

    void onShowView();

    void onDismissView();
}
