package wa.android.common.activity;

import android.app.Activity;

/**
 * Stand-in for the platform's general settings screen, which the module only names; it shows
 * nothing of its own.
 */
public class SettingActivity extends Activity {
}
