/*
 * Static helpers load bitmaps from resources and files, save them compressed, and shrink them by
 * sample size or to a thumbnail. The two ratio methods share one scheme: read only the bounds,
 * pick an integer sample size from the longer side, then decode again with that size.
 */
package com.yy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.yy.activity.YYApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class YYBitmapUtils {

	/**
	 * 根据图片名称获取图片
	 * 
	 * @param imgName
	 * @return
	 */
	public static Drawable getDrawableByName(Context context, String imgName) {
		// getIdentifier returns 0 when no drawable has this name, so an unknown name gives null
		// rather than an exception.
		int imageId = context.getResources().getIdentifier(imgName, "drawable",
				context.getPackageName());
		if (imageId != 0)
			return context.getResources().getDrawable(imageId);
		return null;
	}

	/**
	 * 从drawable资源中获取Bitmap图片
	 * 
	 * @return
	 */
	public static Bitmap getBitmapFromDrawable(int drawable) {
		Resources r = YYApplication.getInstance().getResources();
		// 得到图片对象
		return BitmapFactory.decodeResource(r, drawable);
	}

	/**
	 * 从文件中获得bitmap
	 * 
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String filePath) {
		// Uses default decode options; the result is whatever decodeFile gives, null when the file
		// cannot be decoded.
		return BitmapFactory.decodeFile(filePath, null);
	}

	/**
	 * 保存Bitmap到本地
	 * 
	 * @param b
	 * @param path
	 *            文件路径
	 * @param format
	 *            要保存成的文件格式
	 * @param quality
	 *            图片保存品质
	 * @return
	 */
	public static boolean saveBitmapToSDCard(Bitmap b, String path,
			Bitmap.CompressFormat format, int quality) {
		boolean ret = false;

		File f = new File(path);
		File parent = f.getParentFile();
		// Missing parent directories are created, and any existing file is deleted before writing.
		if (!parent.exists()) {
			parent.mkdirs();
		}

		if (f.exists()) {
			f.delete();
		}

		FileOutputStream fos = null;

		try {

			File file = new File(path);
			fos = new FileOutputStream(file);
			// The result follows compress, a failing close turns it to false, and any exception
			// while writing leaves it false; the file's modified time is set to now.
			boolean compressed = b.compress(format, quality, fos);
			fos.flush();
			file.setLastModified((new Date()).getTime());
			ret = compressed;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭流，关闭失败也视为保存失败
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * 图片按比例大小压缩，基于文件的方式
	 * 
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap ratio(String path, float width, float height) {
		// Two passes: read only the bounds, then decode with a sample size. For example, 4000x3000
		// with width 800 gives sampleSize = 5. The decoder rounds that down to a power of 2, so 4.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(path, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int sampleSize = 1;

		// Only the longer side is compared with its own limit: width for landscape or square
		// images, height for portrait ones, and the guard below keeps the size at least 1.
		if (w >= h && w > width) {
			sampleSize = (int) (newOpts.outWidth / width);
		} else if (w < h && h > height) {
			sampleSize = (int) (newOpts.outHeight / height);
		}
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		newOpts.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(path, newOpts);
	}

	/**
	 * 图片按比例大小压缩，基于Bitmap的方式
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap ratio(Bitmap image, float width, float height) {

		// Works on a JPEG copy compressed at quality 100, recompressed at 50 when over 1024 KB;
		// for example 1,200,000 bytes gives 1171 KB, so quality 50 is used.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, os);
		if (os.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			os.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, os);
		}
		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(is, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int sampleSize = 1;

		if (w >= h && w > width) {
			sampleSize = (int) (newOpts.outWidth / width);
		} else if (w < h && h > height) {
			sampleSize = (int) (newOpts.outHeight / height);
		}
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		newOpts.inSampleSize = sampleSize;

		is = new ByteArrayInputStream(os.toByteArray());

		// Decodes from a fresh stream over the same bytes, because the bounds pass has already
		// consumed the first one.
		return BitmapFactory.decodeStream(is, null, newOpts);
	}

	/**
	 * 创建缩略图
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getThumbnail(Bitmap image, int width, int height) {
		return ThumbnailUtils.extractThumbnail(image, width, height);
	}
}
