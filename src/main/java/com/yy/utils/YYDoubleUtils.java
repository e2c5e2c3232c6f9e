/*
 * Runs subtraction, multiplication and rounding on BigDecimal.valueOf values, which use the
 * double's shortest decimal string, so 0.3 - 0.1 gives 0.2 rather than 0.19999999999999998.
 */
package com.yy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算（按十进制计算，结果仍为double）；NaN/无穷大时按普通double运算
 */
public class YYDoubleUtils {

    public static double subtract(double v1, double v2) {
        if (!exact(v1, v2)) {
            return v1 - v2;
        }
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        if (!exact(v1, v2)) {
            return v1 * v2;
        }
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double value, int scale) {
        if (!exact(value, 0)) {
            return value;
        }
        // HALF_UP on the decimal form: 2.675 rounded to 2 places gives 2.68.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so such inputs take
     * the plain double path instead.
     */
    private static boolean exact(double v1, double v2) {
        return !Double.isNaN(v1) && !Double.isInfinite(v1) && !Double.isNaN(v2) && !Double.isInfinite(v2);
    }
}
