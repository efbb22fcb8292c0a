package wa.android.common.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import wa.android.common.utils.PreferencesUtil;
import wa.android.salesorder.R;

/**
 * Stand-in for the platform's connection screen: edits the server's host and port and stores them
 * as SERVER_ADDRESS ("http://host:port"), which every later request uses.
 */
public class SetConnectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setconnection);
		final EditText ipText = (EditText) findViewById(R.id.setconnection_ipEditText);
		final EditText portText = (EditText) findViewById(R.id.setconnection_portEditText);
		Uri saved = Uri.parse(PreferencesUtil.readPreference(this, "SERVER_ADDRESS"));
		if (saved.getHost() != null) {
			ipText.setText(saved.getHost());
			portText.setText(saved.getPort() < 0 ? "" : String.valueOf(saved.getPort()));
		}
		findViewById(R.id.setconnection_saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip = ipText.getText().toString().trim();
				String port = portText.getText().toString().trim();
				if (ip.length() == 0 || port.length() == 0) {
					Toast.makeText(SetConnectionActivity.this, R.string.error_input_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				PreferencesUtil.writePreference(SetConnectionActivity.this, "SERVER_ADDRESS", "http://" + ip + ":" + port);
				finish();
			}
		});
	}
}
