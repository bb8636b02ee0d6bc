/*
 * Stand-in for the Alipay pay helper Alipay (the app's helper around the Alipay SDK). There is no
 * Alipay here, so every payment ends as cancelled by the user: pay() sends what=1 with a result
 * whose resultStatus is 6001 to the caller's Handler. It never reports 9000 (paid).
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Handler;

public class Alipay {
    private static final int SDK_PAY_FLAG = 1;

    private final Handler mHandler;

    public Alipay(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public void pay(OrderInfo order) {
        mHandler.obtainMessage(SDK_PAY_FLAG, "resultStatus={6001};memo={用户取消支付};result={}")
                .sendToTarget();
    }
}
