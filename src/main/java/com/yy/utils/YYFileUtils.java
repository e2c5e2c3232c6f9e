/*
 * Static helpers over java.io.File: existence checks, folder creation, recursive deletion and size
 * totals, plus the cache directory and size formatting, both taken from the YYApplication
 * instance. The path-taking checks prefix a missing leading slash, so every path is read from the
 * filesystem root, while deleteFile and getFileSize walk whole directory trees.
 */
package com.yy.utils;

import android.text.format.Formatter;

import com.yy.activity.YYApplication;

import java.io.File;

/**
 * 文件操作工具类
 */
@SuppressWarnings("unused")
public class YYFileUtils {

    /**
     * 获取缓存目录
     *
     * @return 缓存目录
     */
    public static File getCacheDir() {
        return YYApplication.getInstance().getCacheDir();
    }

    /**
     * 判断文件是否存在
     *
     * @param fileFullPath 文件路径（全路径）
     * @return 文件是否存在
     */
    public static boolean isFile(String fileFullPath) {
        // A path not starting with "/" gets one prepended, so "sdcard/a.txt" is checked as
        // "/sdcard/a.txt"; paths are never resolved against a working directory.
        if (fileFullPath.indexOf("/") != 0) {
            fileFullPath = "/" + fileFullPath;
        }

        File file = new File(fileFullPath);
        // Both checks are needed because exists() is also true for directories.
        return file.exists() && file.isFile();
    }

    /**
     * 判断文件夹是否存在
     *
     * @param folderFullPath 文件夹路径（全路径）
     * @return 文件夹是否存在
     */
    public static boolean isFolder(String folderFullPath) {
        if (folderFullPath.indexOf("/") != 0) {
            folderFullPath = "/" + folderFullPath;
        }

        File file = new File(folderFullPath);

        return file.exists() && file.isDirectory();
    }

    /**
     * 判断文件或文件夹是否存在
     *
     * @param fullPath 路径
     * @return boolean
     */
    public static boolean isExists(String fullPath) {
        // Each helper adds the leading slash itself, so the raw path is passed to both.
        if (isFolder(fullPath)) {
            return true;
        }
        if (isFile(fullPath)) {
            return true;
        }
        return false;
    }

    /**
     * 创建文件夹
     *
     * @param fullPath 文件夹路径（全路径）
     * @return 是否创建成功
     */
    public static boolean createFolder(String fullPath) {
        if (fullPath.indexOf("/") != 0) {
            fullPath = "/" + fullPath;
        }

        File file = new File(fullPath);
        // Any existing entry counts as success, even a plain file at that path.
        if (file.exists()) { // 文件夹已经存在
            return true;
        }

        // mkdirs() also creates missing parent folders and returns false if creation fails.
        return file.mkdirs();
    }

    /**
     * 删除文件（包括文件夹）
     *
     * @param file new File("路径");
     * @return true 删除成功
     */
    public static boolean deleteFile(File file) {
        // Children are deleted depth-first before the directory itself, because a non-empty
        // directory cannot be deleted; the first failure stops the walk and returns false, and
        // entries already deleted stay deleted.
        if (file != null && file.exists() && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        if (file != null && file.exists()) {
            return file.delete();
        } else {
            // A null or already missing file counts as deleted.
            return true;
        }
    }

    /**
     * 取得文件夹大小
     *
     * @param file file
     * @return 文件大小
     */
    public static long getFileSize(File file) {
        // A plain file returns its own length; anything else is treated as a directory and summed
        // below.
        if (file.exists() && file.isFile()) {
            return file.length();
        }

        long size = 0;
        try {
            // For a path that does not exist, listFiles() returns null, the exception is caught
            // and printed, and 0 is returned; an error partway through returns the sum so far.
            File fileList[] = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    // Subdirectories are summed recursively, so a folder with a 100-byte file and
                    // a subfolder holding 50 bytes gives 150.
                    size = size + getFileSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化文件大小
     *
     * @param size 文件大小
     * @return String
     */
    public static String formatFileSize(long size) {
        // Uses the application context, so callers need none; the unit text follows the device
        // locale.
        return Formatter.formatFileSize(YYApplication.getInstance(), size);
    }

}
