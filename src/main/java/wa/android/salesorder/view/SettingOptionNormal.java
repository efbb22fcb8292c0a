package wa.android.salesorder.view;

import wa.android.common.activity.SettingOption;

/**
 * A plain setting option: the settings screen draws it as a row with icon and text.
 */
public class SettingOptionNormal extends SettingOption {

}
