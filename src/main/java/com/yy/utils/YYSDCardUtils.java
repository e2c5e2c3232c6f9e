/*
 * Reads external-storage state and free space through Environment and StatFs. Free-space figures
 * are available blocks times block size, with four blocks left out of the count.
 */
package com.yy.utils;

import android.os.Environment;
import android.os.StatFs;

public class YYSDCardUtils {

    /**
     * 判断SD卡是否存在
     */
    public static boolean isExistSDCard() {
        // Only the mounted state counts; a read-only mount has a different state string and
        // returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获得SD卡路径
     */
    public static String getSDCardPath() {
        if (isExistSDCard()) {
            return Environment.getExternalStorageDirectory().toString().trim();
        } else {
            // Null when storage is not mounted, which getFreeBytes checks before use.
            return null;
        }
    }

    /**
     * 获得手机根目录
     *
     * @return 手机根目录
     */
    public static String getRootDirectoryPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    /**
     * 获得SD卡上可用容量
     */
    public static long getSDCardAllSize() {
        if (isExistSDCard()) {
            StatFs fs = new StatFs(getSDCardPath());
            // The result is available space: 1000 available blocks of 4096 bytes give 996 × 4096 =
            // 4,079,616 bytes.
            long count = fs.getAvailableBlocks() - 4L;
            return fs.getBlockSize() * count;
        } else {
            return 0;
        }
    }

    /**
     * 获取指定路径所在空间的剩余可用容量字节数
     *
     * @param filePath 路径
     * @return 容量字节
     */
    public static long getFreeBytes(String filePath) {
        String sdCardPath = getSDCardPath();
        // 如果是sd卡的下的路径，则获取sd卡可用容量
        if (sdCardPath != null && filePath.startsWith(sdCardPath)) {
            filePath = sdCardPath;
        } else {// 如果是内部存储的路径，则获取内存存储的可用容量
            filePath = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(filePath);
        long count = stat.getAvailableBlocks() - 4L;
        return count * stat.getBlockSize();
    }
}
