/*
 * Adds a single flag to the inherited image info. It defaults to false, so an image counts as main
 * only after setMain(true).
 */
package com.tornevel.lenglian.work.model;

import com.tornevel.lenglian.common.model.ImageInfo;

/**
 * 描述：企业图片，type：-1 添加按钮，0 本地图片，1 服务器图片；main为主图
 */
public class CompanyImageInfo extends ImageInfo {
    private boolean main;

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
