package wa.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import wa.android.common.utils.PreferencesUtil;

/**
 * Stand-in for the platform's logout screen: forgets the logged-in user and customer, and returns
 * to the login screen in a new task, so the main screen is gone.
 */
public class LogoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (String key : new String[] { "USER_NAME", "CUSTOMERID", "CUSTOMERNAME" }) {
			PreferencesUtil.writePreference(this, key, "");
		}
		startActivity(new Intent(this, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}
}
