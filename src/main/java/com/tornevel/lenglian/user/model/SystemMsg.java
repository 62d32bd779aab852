package com.tornevel.lenglian.user.model;

/**
 * 描述：系统消息，readFlag为"1"表示已读
 */
public class SystemMsg {
    private String id;
    private String title;
    private String content;
    private String createtime;
    private String readFlag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }
}
