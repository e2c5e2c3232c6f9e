/*
 * Holds app-wide settings: a debug flag, the image folder, the web and API base addresses and the
 * signing key. It also builds QR code bitmaps with ZXing.
 */
package com.ralvano.customer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置及工具
 */
public class Utils {
    /** 调试日志开关 */
    public static boolean mDebug = true;
    /** 图片目录（以 "/" 结尾） */
    public static String PIC_PATH = Environment.getExternalStorageDirectory() + "/OKPS/Pic/";

    /** 网页、图片、上传地址 */
    public static String getHost() {
        return "http://m.parking-app.example/";
    }

    /** 接口地址，参数直接拼在后面 */
    public static String getHostApi() {
        return "http://api.parkpay.example/app/service?";
    }

    /** 签名秘钥 */
    public static String getMD5Key() {
        return "rvp2017park";
    }

    /**
     * 生成二维码图片，失败返回 null
     */
    public static Bitmap createQRImage(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Encodes as UTF-8 with a 1-module margin at a requested 400×400. ZXing scales the
            // modules up to fill that size, so the matrix comes back 400 pixels wide and high for
            // content that fits.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y * width + x, so at width 400 the
                    // cell (5, 2) goes to index 805.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
