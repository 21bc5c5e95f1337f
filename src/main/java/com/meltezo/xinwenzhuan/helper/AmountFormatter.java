/*
 * Turns integer amounts in thousandths or hundredths into fixed-decimal strings with
 * DecimalFormat, and formatYuan adds the 元 suffix; for example, formatHundredths(1234) gives
 * 12.34.
 */
package com.meltezo.xinwenzhuan.helper;

import java.text.DecimalFormat;

public class AmountFormatter {

    public static String formatThousandths(int amount) {
        return format("0.000", amount / 1000.0);
    }

    public static String formatHundredths(int amount) {
        return format("0.00", amount / 100.0);
    }

    public static String formatYuan(int amount) {
        return formatHundredths(amount) + "元";
    }

    public static String format(String pattern, double content) {
        return new DecimalFormat(pattern).format(content);
    }
}
