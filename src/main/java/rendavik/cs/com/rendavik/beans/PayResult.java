/*
 * Parses a result string of key={value} items separated by ';', keeping only the resultStatus and
 * result values; other keys are skipped, and a null input leaves both null.
 */
package rendavik.cs.com.rendavik.beans;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    /**
     * The lookahead ends a value only at a '}' followed by ';key={' or the end, so result={a;b}
     * keeps a;b intact.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            if (key.equals("resultStatus")) {
                resultStatus = matcher.group(2);
            } else if (key.equals("result")) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
