package wa.android.common;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.SettingOption;
import wa.android.common.network.NetworkClient;

/**
 * Stand-in for the platform's application: holds the network client, the configuration and the
 * registered module, which the login screen uses.
 */
public class App extends Application {
	private static final NetworkClient networkClient = new NetworkClient();
	private static Module module;
	private final Config config = new Config();

	public static NetworkClient getNetworkInstance() {
		return networkClient;
	}

	public static Module getModule() {
		return module;
	}

	public static void setModule(Module module) {
		App.module = module;
	}

	public Config getConfig() {
		return config;
	}

	/** The platform's configuration: extra setting options, none by default. */
	public static class Config {
		private final List<SettingOption> setOptions = new ArrayList<SettingOption>();

		public List<SettingOption> getSetOptions() {
			return setOptions;
		}
	}
}
