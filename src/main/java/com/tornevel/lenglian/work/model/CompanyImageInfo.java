package com.tornevel.lenglian.work.model;

/**
 * 描述：企业图片，type：-1 添加按钮，0 本地图片，1 服务器图片；main为主图
 */
public class CompanyImageInfo {
    private int type;
    private String path;
    private boolean main;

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

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
