package wa.android.constants;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * Stand-in for the platform's server constants: the address is the one saved by the connection
 * screen (SERVER_ADDRESS, e.g. http://127.0.0.1:8080).
 */
public class CommonServers {
	public static final String SERVER_SERVLET_WA = "/waservlet";

	public static String getServerAddress(Context context) {
		return PreferencesUtil.readPreference(context, "SERVER_ADDRESS");
	}
}
