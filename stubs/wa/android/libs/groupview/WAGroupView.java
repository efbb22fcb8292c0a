package wa.android.libs.groupview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import wa.android.salesorder.R;

/**
 * Stand-in for the platform's settings group: rows one below the other, with a thin separator
 * between two rows. Its layout parameters exist from construction on.
 */
public class WAGroupView extends LinearLayout {

	public WAGroupView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addRow(View row) {
		if (getChildCount() > 0) {
			View separator = new View(getContext());
			separator.setBackgroundColor(getContext().getColor(R.color.groupview_separator));
			addView(separator, LayoutParams.MATCH_PARENT, 1);
		}
		addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
