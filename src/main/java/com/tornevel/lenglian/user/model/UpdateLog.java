package com.tornevel.lenglian.user.model;

/**
 * 描述：版本更新日志
 */
public class UpdateLog {
    private String versionName;
    private String content;
    private String createtime;

    public String getVersion() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
