/*
 * A LinearLayout row whose two EditText children hold a check item's name and full score. The
 * children are found in onFinishInflate, so the row must be inflated from a layout before
 * setCheckItem copies an item into the fields. getCheckItem then checks the edited text and writes
 * it back into that same CheckItem.
 */
package com.tornevel.lenglian.work.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.common.view.WinToast;
import com.tornevel.lenglian.work.model.CheckItem;

/**
 * 描述：我的检测项目的一行：项目名称与满分
 */
public class MyCheckItemView extends LinearLayout {

    private EditText checktypename;
    private EditText max;
    private CheckItem checkItem;

    public MyCheckItemView(Context context) {
        super(context);
    }

    public MyCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checktypename = (EditText) findViewById(R.id.checktypename);
        max = (EditText) findViewById(R.id.max);
    }

    /**
     * Needs inflation to have finished, or both fields are still null, and needs a non-null item.
     */
    public void setCheckItem(CheckItem checkItem) {
        this.checkItem = checkItem;
        checktypename.setText(checkItem.getChecktypename());
        max.setText(checkItem.getMax());
    }

    /**
     * 名称或满分为空、满分不是整数时提示并返回 null
     */
    public CheckItem getCheckItem() {
        // Keeps the instance given to setCheckItem so the caller gets back the object it passed
        // in, now edited; a row that never had one yields a new CheckItem.
        if (checkItem == null) {
            checkItem = new CheckItem();
        }
        String name = checktypename.getText().toString().trim();
        String score = max.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WinToast.toast(getContext(), "请填写检测项目名称!");
            return null;
        }
        if (TextUtils.isEmpty(score)) {
            WinToast.toast(getContext(), "请填写满分!");
            return null;
        }
        // The parse only checks the format and its value is dropped. "9.5", or a number too large
        // for int, shows the toast and returns null before anything is written.
        try {
            Integer.parseInt(score);
        } catch (Exception e) {
            WinToast.toast(getContext(), "满分格式输入错误!");
            return null;
        }
        // Reached only after every check passes, so a rejected input leaves the item unchanged.
        // The trimmed text is stored, so " 90 " is saved as "90".
        checkItem.setChecktypename(name);
        checkItem.setMax(score);
        return checkItem;
    }
}
