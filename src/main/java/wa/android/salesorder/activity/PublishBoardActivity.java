package wa.android.salesorder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import wa.android.common.activity.BaseActivity;
import wa.android.salesorder.R;

/**
 * The page behind an extra tab-bar button: shows the button's url, its token added as the query parameter token.
 */
public class PublishBoardActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishboard);
		WebView webView = (WebView) findViewById(R.id.publishboard_webview);
		webView.setWebViewClient(new WebViewClient());
		onNewIntent(getIntent());
	}

	/** singleTop in the manifest: the container hands the intent of another board button, hosted under the same id, here. */
	@Override
	protected void onNewIntent(Intent intent) {
		WebView webView = (WebView) findViewById(R.id.publishboard_webview);
		String url = intent.getStringExtra("publishboardurl");
		String token = intent.getStringExtra("publishboardtoken");
		if (url != null) {
			webView.loadUrl(token == null ? url : url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token));
		}
	}

}
