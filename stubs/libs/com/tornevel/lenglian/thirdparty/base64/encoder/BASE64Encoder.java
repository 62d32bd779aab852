// 替身：代替项目内附带的 BASE64Encoder 副本（源自 sun.misc.BASE64Encoder），只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.base64.encoder;

import android.util.Base64;

/**
 * 描述：Base64 编码
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
