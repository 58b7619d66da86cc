// Stand-in for the Alipay SDK's PayResult: parses the "resultStatus={..};result={..};memo={..}"
// answer of PayTask.pay.
package com.alipay.sdk.pay;

public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /** The text between "key={" and the next "};" (or the last "}"); null when missing. */
    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return null;
        }
        String start = key + "={";
        int i = raw.startsWith(start) ? 0 : raw.indexOf(";" + start);
        if (i < 0) {
            return null;
        }
        i = raw.indexOf(start, i) + start.length();
        int end = raw.indexOf("};", i);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < i ? null : raw.substring(i, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
