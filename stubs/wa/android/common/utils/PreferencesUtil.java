/*
 * Keeps string settings in one private application-wide preferences file.
 */
package wa.android.common.utils;

import android.content.Context;

/**
 * Stand-in for the platform's preference store: one app-wide SharedPreferences file.
 */
public class PreferencesUtil {
	public static final String FILE = "wa_preferences";

	public static String readPreference(Context context, String key) {
		return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void writePreference(Context context, String key, String value) {
		context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
