/*
 * Plain holder pairing an image type code with its path; nothing here checks that type is one of
 * the listed codes or that path is set.
 */
package com.tornevel.lenglian.common.model;

/**
 * 描述：图片项，type：-1 添加按钮，0 本地图片，1 服务器图片
 */
public class ImageInfo {
    private int type;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
