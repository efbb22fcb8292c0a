/*
 * A Robolectric shadow for ActivityGroup whose getCurrentActivity reports whatever activity the
 * group's LocalActivityManager holds as current.
 */
package wa.android.salesorder.shadows;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host fix: the group's current page is the one its LocalActivityManager shows. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupCurrent extends ShadowActivityGroup {
	/**
	 * Robolectric injects the shadowed group here.
	 */
	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	@Override
	public Activity getCurrentActivity() {
		return realGroup.getLocalActivityManager().getCurrentActivity();
	}
}
