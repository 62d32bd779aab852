/*
 * Shows lowercase a to z in a text field as uppercase while the stored text stays lowercase; the
 * display swaps each LOWER character for the UPPER one at the same index.
 */
package com.tornevel.lenglian.common.model;

import android.text.method.ReplacementTransformationMethod;

/**
 * 描述：输入框小写字母显示为大写
 */
public class AutoCaseTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
