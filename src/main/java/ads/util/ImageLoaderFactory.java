/*
 * Returns the process-wide Universal Image Loader, initializing it with the default configuration
 * on first use, so callers never get a loader that is not yet initialized.
 */
package ads.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoaderFactory {

	// 第一次使用时用默认配置初始化
	public static ImageLoader getLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The application context keeps the singleton from holding on to the calling activity.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
