package wa.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import wa.android.common.App;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.salesorder.R;

/**
 * Stand-in for the platform's login screen, the launcher: sends the login request with the
 * module's own actions appended and hands a successful login on to the module.
 */
public class LoginActivity extends BaseActivity implements RequestListener {
	private EditText userText;
	private EditText passwordText;
	private String user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userText = (EditText) findViewById(R.id.login_usernameEditText);
		passwordText = (EditText) findViewById(R.id.login_passwordEditText);
		findViewById(R.id.login_loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_setconnectionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SetConnectionActivity.class));
			}
		});
	}

	private void login() {
		user = userText.getText().toString().trim();
		String password = passwordText.getText().toString();
		if (user.length() == 0 || password.length() == 0) {
			toastMsg(password.length() > 0 ? R.string.usernameIsNotNull
					: user.length() > 0 ? R.string.passwordIsNotNull : R.string.usernameAndPasswordIsNotNull);
			return;
		}
		WARequestVO vo = new WARequestVO(this);
		WAReqActionVO action = WAReqActionVO.createCommonActionVO("login");
		action.addPar("usercode", user);
		action.addPar("password", password);
		vo.addWAActionVO("WALOGIN", action);
		App.getModule().appendRequestVO(vo);
		App.getNetworkInstance().request(CommonServers.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA, vo);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		WAResActionVO res = vo.getReqActionVO("WALOGIN", 0).resActionVO;
		if (res == null || res.flag != 0) {
			toastMsg(res == null ? getString(R.string.fail_Login) : res.desc);
			return;
		}
		PreferencesUtil.writePreference(this, "USER_NAME", user);
		App.getModule().onLoginSuccessfully(vo, this);
	}

	@Override
	public void onRequestFailed(int code) {
		toastMsg(R.string.fail_Login);
	}
}
