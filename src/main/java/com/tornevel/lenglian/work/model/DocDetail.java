/*
 * Read-only id, title and creation time, all strings. The time is not parsed.
 */
package com.tornevel.lenglian.work.model;

/**
 * 描述：文档
 */
public class DocDetail {
    private String id;
    private String title;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }
}
