/*
 * Formats amounts and plain decimals as text and checks 11-digit mobile numbers against a pattern.
 */
package com.yy.utils;

import java.math.BigDecimal;
import java.util.Locale;

public class YYStringUtils {

    /**
     * 金额保留两位小数，如 -1.2 显示为 "-1.20"
     */
    public static String formatRmb(double money) {
        // Locale.US fixes '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.2f", money);
    }

    /**
     * 去掉小数末尾的0，如 5.0 显示为 "5"，2.50 显示为 "2.5"
     */
    public static String formatDoubleWithRemoveEndZero(double value) {
        // toPlainString avoids the exponent form stripTrailingZeros can produce: 100.0 becomes
        // "100", not "1E+2".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * 是否为手机号码（1开头，第二位3-9，共11位）
     */
    public static boolean isPhoneNum(String phone) {
        // matches requires the whole string to fit, so a leading space or a twelfth digit fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
