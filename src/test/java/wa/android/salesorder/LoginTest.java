/*
 * Tests the launcher's login: a good password opens the container showing the home page, and a
 * wrong one shows the server's message and starts nothing.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wa.android.common.utils.PreferencesUtil;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.HomePageActivity;

/** J1: the launcher logs in and opens the main screen; a wrong password opens nothing. */
public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensContainerHostingHomePage() {
		ContainerActivityGroup group = login("zhangsan");
		assertTrue(group.getCurrentActivity() instanceof HomePageActivity);
		// On success the customer id, the customer name and the user name are all written to
		// preferences.
		assertEquals("C001", PreferencesUtil.readPreference(group, "CUSTOMERID"));
		assertTrue(PreferencesUtil.readPreference(group, "CUSTOMERNAME").length() > 0);
		assertEquals("zhangsan", PreferencesUtil.readPreference(group, "USER_NAME"));
	}

	@Test
	public void wrongPasswordIsRefusedWithServerDesc() {
		startLogin("zhangsan", "wrong");
		waitFor(() -> lastToast() != null);
		// The toast text comes from the server's reply to the failed login.
		assertEquals("用户名或密码错误", lastToast());
		assertNull(peekStarted());
	}
}
