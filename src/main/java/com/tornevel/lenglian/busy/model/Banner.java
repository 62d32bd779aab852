/*
 * Read-only model for one home-page carousel entry, holding only its image reference.
 */
package com.tornevel.lenglian.busy.model;

/**
 * 描述：首页轮播图
 */
public class Banner {
    private String img;

    public String getImg() {
        return img;
    }
}
