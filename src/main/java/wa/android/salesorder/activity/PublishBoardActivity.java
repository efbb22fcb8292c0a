package wa.android.salesorder.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import wa.android.common.activity.BaseActivity;
import wa.android.salesorder.R;

/**
 * The page behind an extra tab-bar button: shows the button's url, sending its token along.
 */
public class PublishBoardActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishboard);
		WebView webView = (WebView) findViewById(R.id.publishboard_webview);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("publishboardurl");
		String token = getIntent().getStringExtra("publishboardtoken");
		if (url != null) {
			HashMap<String, String> headers = new HashMap<String, String>();
			if (token != null) {
				headers.put("token", token);
			}
			webView.loadUrl(url, headers);
		}
	}

}
