/*
 * Static helpers over a Context: the app's identity, the ANDROID_ID setting, resource lookup by
 * name, dp-to-pixel conversion and an orientation check.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public final class AppUtils {

	// 广告代码自身的版本号
	private static final int VERSION_CODE = 1;

	public static int getVersionCode() {
		return VERSION_CODE;
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// 广告服务器的 "host:port"（字符串资源 ads_server）
	public static String getDecryptedConfig(Context context) {
		// The resource is found by name, so if "ads_server" is missing the id is 0 and getString
		// throws Resources.NotFoundException.
		return context.getString(getResourceId("ads_server", "string", context));
	}

	// 按名字查找本应用的资源
	public static int getResourceId(String name, String type, Context context) {
		// getIdentifier returns 0 when no resource matches the name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 30dp at density 0.75 is
		// 22.5, and adding 0.5 gives 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
