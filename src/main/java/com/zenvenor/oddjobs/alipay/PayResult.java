/*
 * Splits an Alipay PayTask answer into its three fields with one regular expression, keeping each
 * value as the text between its braces. The constructor leaves every field null for null or empty
 * input, and leaves a field null when its key never appears. toString rebuilds the same
 * key={value} form.
 */
package com.zenvenor.oddjobs.alipay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay, a string of the form
 * "resultStatus={9000};memo={...};result={...}": resultStatus "9000" paid, "8000" waiting for
 * confirmation, anything else ("6001" cancelled, "4000" failed) not paid; result is the signed
 * answer and memo the description.
 */
public class PayResult {
    /** A key={value} pair; the value runs to the "}" that ends the string or precedes the next key. */
    private static final Pattern PARAM = Pattern.compile(
            "(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|;?$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher matcher = PARAM.matcher(rawResult);
        // find scans from left to right, so a key that appears twice keeps its last value. For
        // example, "resultStatus={9000};memo={};result={a}" gives status 9000, an empty memo and
        // result "a".
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else {
                result = value;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
