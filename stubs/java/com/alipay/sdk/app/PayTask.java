// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), not the real SDK: nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers resultStatus 6001 (cancelled by the user), the not-paid result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Ignores its arguments; the real call opens Alipay's payment.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
