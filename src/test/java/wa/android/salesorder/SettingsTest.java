/*
 * Tests the settings screen, which opens from tab 4 of the container. panel and row walk the
 * scroll view's content: its first child holds the option rows with another child after each, so
 * row i is child 2i, and its second child is the logout button. rows renders each label with a
 * mark for its icon. answer presses a button in the latest alert dialog and returns the dialog's
 * message. The first test starts a second server from a copy of the data with one order number
 * changed, so the order list shows which server answered after the port change.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wa.android.common.App;
import wa.android.common.activity.AboutActivity;
import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.LogoutActivity;
import wa.android.common.activity.SetConnectionActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.SOSettingActivity;
import wa.android.salesorder.view.SettingOptionNormal;
import wa.android.server.WAServerStandIn;

/** J22 settings, connection and logout. */
public class SettingsTest extends AppTestBase {
	private SOSettingActivity settings;

	/** The panel's child i: 0 the group of rows (separators between them), 1 the logout button. */
	private View panel(int i) {
		return ((ViewGroup) ((ScrollView) settings.findViewById(R.id.setting_panel)).getChildAt(0)).getChildAt(i);
	}

	private ViewGroup row(int i) {
		return (ViewGroup) ((ViewGroup) panel(0)).getChildAt(2 * i);
	}

	private String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; 2 * i < ((ViewGroup) panel(0)).getChildCount(); i++) {
			// The icon is identified by the drawable resource it was made from: "(i)" for
			// about_icon, "(c)" for connectionsetting, and nothing for any other.
			int icon = shadowOf(((ImageView) row(i).getChildAt(0)).getDrawable()).getCreatedFromResId();
			s.append(((TextView) row(i).getChildAt(1)).getText()).append(icon == R.drawable.about_icon ? "(i)" : icon == R.drawable.connectionsetting ? "(c)" : "").append(' ');
		}
		return s.toString();
	}

	private static String answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void settingsOpenAboutChangeTheConnectionAndLogOut() throws Exception {
		File data = new File(Files.createTempDirectory("wa").toFile(), "data.txt");
		Files.writeString(data.toPath(), Files.readString(new File("stubs/wa-server-data.txt").toPath()).replace("SO20250618002", "SO20250618902"));
		// Port 0 lets the second server take any free port. The finally block stops it even when
		// an assertion fails.
		WAServerStandIn other = WAServerStandIn.start(0, data);
		try {
			ContainerActivityGroup group = login("zhangsan");
			tapTab(group, 4);
			settings = open(SOSettingActivity.class);
			assertEquals("设置", text(settings, R.id.title_name));
			assertEquals("关于(i) 修改连接(c) ", rows());
			assertEquals("退出登录", ((TextView) panel(1)).getText().toString());

			row(0).performClick();
			assertEquals("1.0", text(open(AboutActivity.class), R.id.Versiontext));
			row(1).performClick();
			// On this dialog the positive button starts nothing, while the negative button opens
			// SetConnectionActivity.
			assertEquals("确定要修改连接设置吗？", answer(AlertDialog.BUTTON_POSITIVE));
			assertNull(peekStarted());
			row(1).performClick();
			answer(AlertDialog.BUTTON_NEGATIVE);
			SetConnectionActivity connection = open(SetConnectionActivity.class);
			// The connection screen shows the current server's port, which is then replaced with
			// the second server's port and saved.
			assertEquals(String.valueOf(server.getPort()), text(connection, R.id.setconnection_portEditText));
			type(connection.getWindow().getDecorView(), R.id.setconnection_portEditText, String.valueOf(other.getPort()));
			connection.findViewById(R.id.setconnection_saveButton).performClick();

			settings.findViewById(R.id.title_leftbutton).performClick();
			assertTrue(settings.isFinishing());
			tapTab(group, 1);
			ListView orders = (ListView) group.getCurrentActivity().findViewById(R.id.activity_myorderlist_list);
			waitFor(() -> orders.getAdapter() != null);
			// SO20250618902 appears only in the second server's data, so seeing it proves the new
			// port is in use.
			assertEquals("SO20250618902", ((TextView) orders.getAdapter().getView(2, null, orders).findViewById(R.id.item_orderlist_orderno)).getText().toString());

			tapTab(group, 4);
			settings = open(SOSettingActivity.class);
			panel(1).performClick();
			// Logout goes ahead on the negative button. LogoutActivity finishes, starts
			// LoginActivity in a new, cleared task, and leaves USER_NAME empty.
			assertEquals("是否退出登录？", answer(AlertDialog.BUTTON_NEGATIVE));
			LogoutActivity logout = open(LogoutActivity.class);
			assertTrue(logout.isFinishing());
			Intent login = peekStarted();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
			assertEquals("", PreferencesUtil.readPreference(logout, "USER_NAME"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void configOptionsComeFirstAndOpenTheirScreen() {
		// An option added to the app config before login is listed ahead of the fixed rows, and
		// tapping it opens its trigger class.
		SettingOptionNormal option = new SettingOptionNormal();
		option.setDes("消息提醒");
		option.setTriggerClazz(AboutActivity.class);
		option.setImageResID(R.drawable.about_icon);
		((App) RuntimeEnvironment.getApplication()).getConfig().getSetOptions().add(option);
		tapTab(login("zhangsan"), 4);
		settings = open(SOSettingActivity.class);
		assertEquals("消息提醒(i) 关于(i) 修改连接(c) ", rows());
		row(0).performClick();
		open(AboutActivity.class);
	}
}
