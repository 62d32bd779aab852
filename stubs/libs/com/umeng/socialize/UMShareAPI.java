// 替身：代替友盟分享 SDK（com.umeng.socialize）的 UMShareAPI，只含本项目调用的成员。
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * 描述：分享服务入口。本替身不接任何分享平台，没有要转交的回调和要释放的资源
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
