// Stand-in for the Alipay SDK's PayTask: takes no payment. pay answers unpaid ("6001", not
// completed) unless a test has set the next answer with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    public static final String UNPAID_RESULT = "resultStatus={6001};result={};memo={payment not completed}";

    private static final AtomicReference<String> nextResult = new AtomicReference<String>();

    public PayTask(Activity activity) {
    }

    /** Only a test's own call may set this: the answer of the next pay (then back to unpaid). */
    public static void setResultForTest(String result) {
        nextResult.set(result);
    }

    /** "resultStatus={..};result={..};memo={..}" */
    public String pay(String orderInfo) {
        // Returns at once, unlike the Alipay SDK's pay, which blocks while the user pays.
        String result = nextResult.getAndSet(null);
        return result != null ? result : UNPAID_RESULT;
    }
}
