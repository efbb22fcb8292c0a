package wa.android.common.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import wa.android.common.App;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;

/**
 * Stand-in for the platform's base activity: no title bar, toasts from any thread, requests
 * through the app's network client, and app-wide in-memory variables.
 */
public class BaseActivity extends Activity {
	private static final HashMap<String, Object> globalVariables = new HashMap<String, Object>();

	public void toastMsg(final String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public void toastMsg(int resId) {
		toastMsg(getString(resId));
	}

	public void request(String url, WARequestVO requestVO) {
		if (requestVO.getRequestListener() == null && this instanceof RequestListener) {
			requestVO.setRequestListener((RequestListener) this);
		}
		App.getNetworkInstance().request(url, requestVO);
	}

	public void request(String url, String componentId, WAReqActionVO action, RequestListener listener) {
		WARequestVO requestVO = new WARequestVO(listener);
		requestVO.addWAActionVO(componentId, action);
		App.getNetworkInstance().request(url, requestVO);
	}

	public void requestInSilence(String url, String componentId, WAReqActionVO action, RequestListener listener) {
		request(url, componentId, action, listener);
	}

	public Object getGlobalVariable(String key) {
		return globalVariables.get(key);
	}

	public void putGlobalVariable(String key, Object value) {
		globalVariables.put(key, value);
	}
}
