// 替身：代替友盟分享 SDK（com.umeng.socialize）的 ShareBoardlistener，只含本项目调用的成员。
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * 描述：分享面板上点选平台的回调
 */
public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
