// 替身：代替支付宝 SDK（com.alipay.sdk）的 PayTask，只含本项目调用的成员。
// 本替身不连支付宝，付款永远不会成功：结果总是 6002（网络连接出错，未支付）。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：支付宝支付任务，须在子线程调用
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** 返回 resultStatus、result、memo 三项；本替身没有支付宝，总是未支付 */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading, which the real SDK uses to pay.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "无法连接支付宝，未支付");
        return result;
    }
}
