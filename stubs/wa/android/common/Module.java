package wa.android.common;

import android.content.Context;

import wa.android.common.network.WARequestVO;

/**
 * Stand-in for the platform's module: the login screen lets it add actions to the login request
 * and hands it the answered request after a successful login.
 */
public abstract class Module {
	private final String moduleName;
	private final Class mainClazz;

	public Module(String moduleName, Class mainClazz) {
		this.moduleName = moduleName;
		this.mainClazz = mainClazz;
	}

	public Class getMainClazz() {
		return mainClazz;
	}

	public void appendRequestVO(WARequestVO loginRequestVO) {
	}

	public void onLoginSuccessfully(WARequestVO loginRequestVO, Context context) {
	}
}
