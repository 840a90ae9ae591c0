package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK, which no registry here serves: the payment call. No payment is
 * made, so it answers unpaid (resultStatus "6001", cancelled by the user) unless a test has set
 * another status.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Test only: the resultStatus that payV2 answers, e.g. "9000" for paid. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * Ignores its arguments, while Alipay's payV2 runs the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户取消");
        return result;
    }
}
