// 替身：代替友盟分享 SDK（com.umeng.socialize）的 UMWeb，只含本项目调用的成员。
package com.umeng.socialize.media;

/**
 * 描述：要分享的网页链接，带标题、缩略图和描述
 */
public class UMWeb {
    private String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
