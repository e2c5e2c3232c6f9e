/*
 * Wraps the Universal Image Loader singleton in a lazily created singleton that configures the
 * library once and loads URIs into ImageViews. On first use the constructor initializes the
 * library with caches under the directory from getImageCacheDirPath, or with the library defaults
 * when that directory is missing or not writable. The shorter display overloads all funnel into
 * the eight-argument display, which may wait for layout to learn the view's size. That method then
 * hands off to displayWithDefault, which builds per-call options and starts the load. The
 * remaining methods query, read or clear the memory and disk caches of that same shared loader.
 */
package com.yy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yy.activity.YYApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class YYBitmapDownloadUtils {
	/**
	 * Volatile so a thread reading it outside the lock sees a fully constructed instance under
	 * double-checked locking.
	 */
	private volatile static YYBitmapDownloadUtils instance;

	/**
	 * The unlocked check skips synchronization once the instance exists; the second check under
	 * the lock stops two threads that both saw null from building two instances.
	 */
	public static YYBitmapDownloadUtils getInstance() {
		if (instance == null) {
			synchronized (YYBitmapDownloadUtils.class) {
				if (instance == null) {
					instance = new YYBitmapDownloadUtils();
				}
			}
		}
		return instance;
	}

	private final ImageLoader imageLoader;

	/**
	 * Order matters: the library is initialized before the field takes its singleton, so the
	 * isInited check in displayWithDefault passes for loads made through this class.
	 */
	private YYBitmapDownloadUtils() {
		initImageLoader(YYApplication.getInstance());
		imageLoader = ImageLoader.getInstance();
	}
	

	/**
	 * Builds one of two configurations depending on whether the directory chosen by
	 * getImageCacheDirPath exists and can be written.
	 */
	private static void initImageLoader(Context context) {
		String cacheDirPath = getImageCacheDirPath(context);

		File cacheDir = new File(cacheDirPath);
		// Without a usable directory the library's default configuration is used, so none of the
		// sizes, thread counts, default options or log switches below apply.
		if (!cacheDir.exists() || !cacheDir.canWrite()) {
			// 创建 imageLoader 配置
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config);
		} else {
			// 创建 DisplayImageOptions
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheInMemory(true)// 缓存图片到内存
					.cacheOnDisk(true)// 缓存图片到硬盘
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的缩放类型
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置位图的编码形式
					.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.build();
			// An explicit disk cache overrides discCacheSize and discCacheFileCount, so it carries them.
			DiskCache diskCache = new UnlimitedDiskCache(cacheDir);
			// The unlimited cache is the fallback that stays in place when opening the LRU cache
			// throws IOException.
			try {
				// LRU cache in the same directory with no reserve directory and MD5 file names,
				// evicting once it passes 50 * 1024 * 1024 = 52,428,800 bytes or 300 files.
				diskCache = new LruDiskCache(cacheDir, null,
						new Md5FileNameGenerator(), 50 * 1024 * 1024, 300);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 创建 imageLoader 配置
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(5)// 线程池大小
					.threadPriority(Thread.NORM_PRIORITY - 1)// 设置当前线程的优先级
					.memoryCache(
							new UsingFreqLimitedMemoryCache(1024 * 1024 * 2))
					.memoryCacheSize(1024 * 1024 * 2)// 内存缓存的最大值
					.denyCacheImageMultipleSizesInMemory()// 不在内存中缓存同一图片的多种尺寸
					.discCacheSize(50 * 1024 * 1024)// 硬盘缓存的最大值
					// 将保存的时候的URI名称用MD5 生成文件名
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					// 设置磁盘缓存工作的任务队列的加工类型
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(options)
					.discCacheFileCount(300) // 缓存的文件数量
					.diskCache(diskCache).build();
			// 开始初始化
			ImageLoader.getInstance().init(config);
			// 是否启用日志
			L.writeDebugLogs(false);
			L.writeLogs(false);
		}

	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 */
	public void display(ImageView iv, String url) {
		// Like the other short overloads, delegates with caching and size measurement both on, and
		// null for every argument it does not take.
		display(iv, url, null, null, true, true, null, null);
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param listener
	 */
	public void display(ImageView iv, String url,
			ImageLoadingListener listener) {
		display(iv, url, null, null, true, true, listener, null);
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param loadingDrawable
	 *            ：下载中默认显示的图片
	 * @param failDrawable
	 *            ：下载失败默认显示的图片
	 */
	public void display(ImageView iv, String url, Drawable loadingDrawable,
			Drawable failDrawable) {
		display(iv, url, loadingDrawable, failDrawable, true, true, null, null);
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param loadingDrawable
	 *            ：下载中默认显示的图片
	 * @param failDrawable
	 *            ：下载失败默认显示的图片
	 * @param listener
	 */
	public void display(ImageView iv, String url, Drawable loadingDrawable,
			Drawable failDrawable, ImageLoadingListener listener) {
		display(iv, url, loadingDrawable, failDrawable, true, true, listener,
				null);
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param loadingDrawable
	 *            ：下载中默认显示的图片
	 * @param failDrawable
	 *            ：下载失败默认显示的图片
	 * @param displayer
	 *            ：这里不建议使用 RoundedBitmapDisplayer或者CircleBitmapDisplayer，容易引起OOM
	 */
	public void display(ImageView iv, String url, Drawable loadingDrawable,
			Drawable failDrawable, BitmapDisplayer displayer) {
		display(iv, url, loadingDrawable, failDrawable, true, true, null,
				displayer);

	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param loadingDrawable
	 *            ：下载中默认显示的图片
	 * @param failDrawable
	 *            ：下载失败默认显示的图片
	 * @param displayer
	 *            ：这里不建议使用 RoundedBitmapDisplayer或者CircleBitmapDisplayer，容易引起OOM
	 * @param listener
	 */
	public void display(ImageView iv, String url, Drawable loadingDrawable,
			Drawable failDrawable, BitmapDisplayer displayer,
			ImageLoadingListener listener) {
		display(iv, url, loadingDrawable, failDrawable, true, true, listener,
				displayer);
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 * @param url
	 * @param defaultLoadingDrawable
	 * @param defaultFailDrawable
	 * @param isNeedCache
	 *            ：是否加载缓存（设置为false,则从网络直接下载）
	 * @param measureSize
	 *            ：
	 *            为true且开启缓存时，则先计算当前imageView的宽、高值，未能得到时等布局完成后再加载
	 * @param bitmapDisplayer
	 * @param imageLoadingListener
	 */
	public void display(final ImageView container, final String uri,
			final Drawable defaultLoadingDrawable,
			final Drawable defaultFailDrawable, final boolean isNeedCache,
			boolean measureSize,
			final ImageLoadingListener imageLoadingListener,
			final BitmapDisplayer bitmapDisplayer) {
		// A null view makes the call a no-op, so the listener gets no callback.
		if (container == null) {
			return;
		}
		// Measuring applies only to cached loads; uncached loads, or callers that pass measureSize
		// false, go straight through with a 0x0 size.
		if (!measureSize || !isNeedCache) {
			displayWithDefault(container, uri, defaultLoadingDrawable,
					defaultFailDrawable, isNeedCache, 0, 0,
					imageLoadingListener, bitmapDisplayer);
			return;
		}

		int width = container.getWidth();
		int height = container.getHeight();
		// A side of 0 or 1 pixel is treated as not yet laid out, so the view is measured with
		// AT_MOST specs of size 0 and the measured size is read back.
		if (width <= 1 || height <= 1) {
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.AT_MOST);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.AT_MOST);
			container.measure(widthMeasureSpec, heightMeasureSpec);

			width = container.getMeasuredWidth();
			height = container.getMeasuredHeight();
		}
		// Loads now if either the laid-out or the measured size is above one pixel on both sides;
		// otherwise the load waits for the next global layout pass.
		if (width > 1 && height > 1) {
			displayWithDefault(container, uri, defaultLoadingDrawable,
					defaultFailDrawable, isNeedCache, width, height,
					imageLoadingListener, bitmapDisplayer);
		} else {
			// 尺寸未知时，等布局完成后再加载
			ViewTreeObserver vto = container.getViewTreeObserver();
			// On the first layout after registration the listener loads with the real size if it
			// is now above one pixel, or with 0x0 otherwise, so the image is requested once either
			// way.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int width = container.getWidth();
					int height = container.getHeight();
					if (width > 1 && height > 1) {
						displayWithDefault(container, uri,
								defaultLoadingDrawable,
								defaultFailDrawable, isNeedCache, width,
								height, imageLoadingListener,
								bitmapDisplayer);
					} else {
						displayWithDefault(container, uri,
								defaultLoadingDrawable,
								defaultFailDrawable, isNeedCache, 0, 0,
								imageLoadingListener, bitmapDisplayer);
					}
					// Removing itself after the first callback keeps later layout passes from
					// starting the same load again.
					container.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		}

	}

	/**
	 * 加载图片
	 * 
	 * @param container
	 * @param uri
	 * @param defaultLoadingDrawable
	 * @param defaultFailDrawable
	 * @param isNeedCache
	 *            ：是否加载缓存（设置为false,则从网络直接下载）
	 * @param bitmapDisplayer
	 * @param width
	 * @param height
	 * @param imageLoadingListener
	 */
	private void displayWithDefault(final ImageView container,
			final String uri, final Drawable defaultLoadingDrawable,
			final Drawable defaultFailDrawable, final boolean isNeedCache,
			int width, int height,
			final ImageLoadingListener imageLoadingListener,
			final BitmapDisplayer bitmapDisplayer) {
		// A null or empty uri returns before any options are built, so the view keeps what it
		// showed and the listener gets no callback.
		if (TextUtils.isEmpty(uri)) {
			return;
		}

		// Loads only when the shared loader has been initialized; otherwise the call does nothing.
		if (imageLoader.isInited()) {
			DisplayImageOptions displayImageOptions = null;
			// Options passed to displayImage replace the loader's default options for this call,
			// so the defaults from initImageLoader are repeated here, then the optional loading
			// image, failure image and displayer are added.
			if (isNeedCache) { // 加载缓存
				DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
				displayImageOptionsBuilder.resetViewBeforeLoading(true)
						.cacheInMemory(true)// 缓存图片到内存
						.cacheOnDisk(true)// 缓存图片到硬盘
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的缩放类型
						.bitmapConfig(Bitmap.Config.RGB_565)// 设置位图的编码形式
						.considerExifParams(true); // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				if (defaultLoadingDrawable != null) {
					displayImageOptionsBuilder
							.showImageOnLoading(defaultLoadingDrawable);
				}
				if (defaultFailDrawable != null) {
					displayImageOptionsBuilder
							.showImageOnFail(defaultFailDrawable);
				}
				if (bitmapDisplayer != null) {
					displayImageOptionsBuilder.displayer(bitmapDisplayer);
				}

				displayImageOptions = displayImageOptionsBuilder
						.build();

			} else { // 不加载缓存
				// Uncached loads skip the memory and disk caches and EXIF handling, and set no
				// scale type, so the library's default scale type applies.
				DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
				displayImageOptionsBuilder.resetViewBeforeLoading(true)
						.cacheInMemory(false)// 不缓存图片到内存
						.cacheOnDisk(false)// 不缓存图片到硬盘
						.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565);

				if (defaultLoadingDrawable != null) {
					displayImageOptionsBuilder
							.showImageOnLoading(defaultLoadingDrawable);
				}
				if (defaultFailDrawable != null) {
					displayImageOptionsBuilder
							.showImageOnFail(defaultFailDrawable);
				}
				if (bitmapDisplayer != null) {
					displayImageOptionsBuilder.displayer(bitmapDisplayer);
				}
				displayImageOptions = displayImageOptionsBuilder.build();
			}

			// Starts the asynchronous load; the listener, which may be null, receives the
			// library's start, completion, failure and cancel callbacks.
			if (displayImageOptions != null) {
				imageLoader.displayImage(uri, container, displayImageOptions,
						imageLoadingListener);
			}
		}

	}

	/**
	 * 判断图片是否存在于内存中
	 * 
	 * @param uri
	 * @return true表示存在；false表示不存在
	 */
	public boolean isImgExistOnMemory(String uri) {
		// True if the memory cache holds this uri at any cached size.
		List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache());
		if (cachedBitmaps != null && cachedBitmaps.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断图片是否存在于硬盘缓存中
	 * 
	 * @param uri
	 * @return
	 */
	public boolean isImgExistOnDisk(String uri) {
		// True only when the cache returns a file that still exists as a regular file; a missing
		// entry or a stale path gives false.
		File file = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance()
				.getDiskCache());
		if (file != null) {
			if (file.exists() && file.isFile()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在内存中获取图片
	 * 
	 * @param uri
	 * @return
	 */
	public Bitmap getImgFromMemory(String uri) {
		// Memory cache keys carry the size (uri_WxH), so the cached sizes of this uri are searched.
		List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				imageLoader.getMemoryCache());
		// When several sizes are cached, the first one found is returned, not necessarily the
		// largest.
		return cachedBitmaps.isEmpty() ? null : cachedBitmaps.get(0);
	}

	/**
	 * 在硬盘中获取图片
	 * 
	 * @param uri
	 * @return Bitmap
	 */
	public Bitmap getBitmapFromDiskCache(String uri) {
		File file = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance()
				.getDiskCache());
		if (file != null) {
			// Decodes the whole cached file at full size through the path constructor of
			// BitmapDrawable, with no sampling.
			return new BitmapDrawable(file.getPath()).getBitmap();
		}
		return null;
	}

	/**
	 * 在硬盘中获取图片，并转化成 Drawable
	 * 
	 * @param uri
	 * @return Drawable
	 */
	public Drawable getDrawableFromDiskCache(String uri) {
		File file = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance()
				.getDiskCache());
		if (file != null) {
			// Same lookup as getBitmapFromDiskCache but returns the drawable itself; null when the
			// cache has no entry for the uri.
			return new BitmapDrawable(file.getPath());
		}
		return null;
	}

	/**
	 * 删除该uri对应的内存缓存和磁盘缓存
	 * 
	 * @param uri
	 */
	public void removeCache(String uri) {
		// The disk entry is removed first, then the memory entries for the uri; other uris are
		// untouched.
		DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance()
				.getDiskCache());
		MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance()
				.getMemoryCache());
	}

	/**
	 * 清除硬盘缓存、内存缓存
	 */
	public void clearCache() {
		// Empties both caches for all uris, not just one.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY and every
	 * other state give false.
	 */
	private static boolean isExistSdCard() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取图片缓存保持路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getImageCacheDirPath(Context context) {
		// The app's internal cache directory is the default and is kept unless external storage
		// yields a writable directory.
		String cacheDirPath = context.getCacheDir().getAbsolutePath();
		if (isExistSdCard()) {
			File cacheDir = null;
			// From API 8 the app-specific external cache directory is used, which may be null;
			// older releases use a fixed folder under the external storage root, created if
			// missing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				cacheDir = context.getExternalCacheDir();
			} else {
				cacheDir = new File(Environment.getExternalStorageDirectory(),
						"OKPS/Pic");
				// The mkdirs result is not checked. The canWrite test decides whether this path is
				// used.
				if (!cacheDir.exists() || !cacheDir.isDirectory()) {
					cacheDir.mkdirs();
				}
			}
			// Only a non-null, writable external directory replaces the internal default.
			if (cacheDir != null && cacheDir.canWrite()) {
				cacheDirPath = cacheDir.getPath();
			}
		}
		return cacheDirPath;
	}
}
