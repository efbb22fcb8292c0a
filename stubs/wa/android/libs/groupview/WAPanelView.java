package wa.android.libs.groupview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the platform's settings page container: a vertical column of groups.
 */
public class WAPanelView extends LinearLayout {

	public WAPanelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** Appends the group with the layout parameters it already has. */
	public void addGroup(WAGroupView group) {
		addView(group);
	}
}
