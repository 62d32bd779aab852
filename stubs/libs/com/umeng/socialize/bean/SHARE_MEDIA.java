// 替身：代替友盟分享 SDK（com.umeng.socialize）的 SHARE_MEDIA，只含本项目调用的成员。
package com.umeng.socialize.bean;

/**
 * 描述：分享平台
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
