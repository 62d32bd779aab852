// 替身：代替项目内附带的支付宝示例类 PayResult 副本，只含本项目调用的成员。
package com.tornevel.lenglian.thirdparty.pay.alipay;

import java.util.Map;

/**
 * 描述：支付结果，取自 PayTask.payV2 返回的 resultStatus、result 两项
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
