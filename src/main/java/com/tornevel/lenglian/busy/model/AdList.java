/*
 * Read-only model for a home-page ad slot, holding an image reference and its text.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：首页广告位
 */
public class AdList {
    private String img;
    private String text;

    public String getImg() {
        return img;
    }

    public String getText() {
        return text;
    }
}
