/*
 * Lays out a padded, clickable row: an icon box twice the padding square, then 16sp text.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the platform's settings row: an icon and a text, the whole row clickable.
 */
public class WARow4ValueIcon extends LinearLayout {
	private final ImageView icon;
	private final TextView value;

	public WARow4ValueIcon(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setBackgroundResource(android.R.drawable.list_selector_background);
		icon = new ImageView(context);
		addView(icon, 2 * pad, 2 * pad);
		value = new TextView(context);
		value.setTextSize(16);
		value.setPadding(pad, 0, 0, 0);
		addView(value);
		setClickable(true);
	}

	public void setValue(String text) {
		value.setText(text);
	}

	/** Sets the icon; 0 hides it. */
	public void setIcon(int resId) {
		icon.setImageResource(resId);
		icon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
	}
}
