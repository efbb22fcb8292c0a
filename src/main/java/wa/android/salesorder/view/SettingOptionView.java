/*
 * Base for settings entries that build their own view, which subclasses return from getView for a
 * given context.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.View;

import wa.android.common.activity.SettingOption;

public abstract class SettingOptionView extends SettingOption {

	public abstract View getView(Context context);
	
}
