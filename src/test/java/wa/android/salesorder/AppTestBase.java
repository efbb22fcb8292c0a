package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.SetConnectionActivity;
import wa.android.saleorder.adapter.BottomGridViewAdapter;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.view.BottomGridView;
import wa.android.server.WAServerStandIn;

/**
 * Starts the server stand-in on a free loopback port and drives the program from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static WAServerStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = WAServerStandIn.start(0, new File("stubs/wa-server-data.txt"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, while replies arrive from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Waits for the next started activity, checks its class and builds it from its intent. */
	protected static <T extends Activity> T open(Class<T> clazz) {
		waitFor(() -> peekStarted() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}

	/** The first view under root that shows exactly this text. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A loopback address where nothing listens: requests sent there fail. */
	protected static String closedAddress() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** From the launcher: sets the connection, types the user and password and taps login. */
	protected static LoginActivity startLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_setconnectionBtn).performClick();
		SetConnectionActivity connection = open(SetConnectionActivity.class);
		type(connection.getWindow().getDecorView(), R.id.setconnection_ipEditText, "127.0.0.1");
		type(connection.getWindow().getDecorView(), R.id.setconnection_portEditText, String.valueOf(server.getPort()));
		connection.findViewById(R.id.setconnection_saveButton).performClick();
		type(login.getWindow().getDecorView(), R.id.login_usernameEditText, user);
		type(login.getWindow().getDecorView(), R.id.login_passwordEditText, password);
		login.findViewById(R.id.login_loginBtn).performClick();
		return login;
	}

	/** Logs in and opens the main screen that the module starts. */
	protected static ContainerActivityGroup login(String user) {
		startLogin(user, "123456");
		ContainerActivityGroup group = open(ContainerActivityGroup.class);
		// the home page takes its first reply for its own init request: let that arrive first
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return group;
	}

	/** The tab bar's views, including those behind 更多. */
	protected static List<BottomGridView> tabs(ContainerActivityGroup group) {
		return ((BottomGridViewAdapter) ((GridView) group.findViewById(R.id.activitygroup_grid)).getAdapter()).getViewList();
	}

	/** Taps the tab bar's cell at this position, as a user's tap reaches the container. */
	protected static void tapTab(ContainerActivityGroup group, int position) {
		((GridView) group.findViewById(R.id.activitygroup_grid)).performItemClick(tabs(group).get(position), position, 0);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T page(ContainerActivityGroup group) {
		return (T) group.getCurrentActivity();
	}
}
