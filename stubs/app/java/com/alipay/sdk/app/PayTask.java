// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served here): billing.
// pay() answers unpaid: the user-cancelled status 6001, in the SDK's result string form
//   resultStatus={6001};result={};memo={用户中途取消}
// A test may set the status of the next answer with PayTask.setNextResult(...) (nothing in the
// app calls it).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** Tests only: the resultStatus the next pay() answers (e.g. "9000" paid, "4000" failed). */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeResult() {
        String status = nextResult == null ? CANCELLED : nextResult;
        nextResult = null;
        return status;
    }

    /** 调起支付（在工作线程调用），返回 resultStatus={..};result={..};memo={..} */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // No Alipay app or page opens, and orderInfo is neither checked nor sent, unlike the SDK;
        // the status comes from takeResult.
        String status = takeResult();
        String memo;
        String result = "";
        switch (status) {
            case "9000":
                memo = "处理成功";
                result = orderInfo;
                break;
            case "8000":
                memo = "正在处理中";
                break;
            case "6001":
                memo = "用户中途取消";
                break;
            case "6002":
                memo = "网络连接出错";
                break;
            default:
                memo = "订单支付失败";
                break;
        }
        return "resultStatus={" + status + "};result={" + result + "};memo={" + memo + "}";
    }
}
