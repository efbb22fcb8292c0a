package wa.android.salesorder.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host fix: activities launched by LocalActivityManager skip the sdk-sandbox context path. */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSdkSandboxFlags {
	@Implementation
	public static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
