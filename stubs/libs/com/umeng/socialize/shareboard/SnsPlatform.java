// 替身：代替友盟分享 SDK（com.umeng.socialize）的 SnsPlatform，只含本项目调用的成员。
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 描述：分享面板上的一个平台按钮
 */
public class SnsPlatform {
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
