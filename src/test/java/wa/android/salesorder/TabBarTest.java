/*
 * Exercises the launcher and the main screen's bottom tab bar under Robolectric, using helpers
 * inherited from AppTestBase to log in, read the tabs, tap them and wait for the main looper. One
 * test checks that an empty user name is refused before any screen starts. Another preloads a
 * two-line cart and checks the labels, the badge, the page each tab hosts and the selection state.
 * The last logs in as lisi, whose tab bar has eight entries, and drives the "更多" popup to the two
 * board pages and their urls.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.FavoritesActivity;
import wa.android.salesorder.activity.HomePageActivity;
import wa.android.salesorder.activity.MyOrderListActivity;
import wa.android.salesorder.activity.PublishBoardActivity;
import wa.android.salesorder.activity.SOSettingActivity;
import wa.android.salesorder.activity.ShoppingcartActivity;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.BottomGridView;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;

/** J0 launch and J2 tab bar. */
public class TabBarTest extends AppTestBase {

	/**
	 * Every tap in these tests goes through this helper, so each tapTab is followed by a waitFor
	 * whose condition is already met before anything is asserted.
	 */
	private static void tap(ContainerActivityGroup group, int position) {
		tapTab(group, position);
		waitFor(() -> true);
	}

	@Test
	public void launcherRefusesEmptyUserAndSavesConnection() {
		// With user "" and password "123456", the login check takes its first branch, because the
		// password is not empty, and toasts usernameIsNotNull instead of the combined message.
		startLogin("", "123456");
		waitFor(() -> lastToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.usernameIsNotNull), lastToast());
		assertNull(peekStarted());
		assertEquals("http://127.0.0.1:" + server.getPort(), CommonServers.getServerAddress(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void tabsHostTheirPagesAndBadgeCountsCartLines() {
		Context app = RuntimeEnvironment.getApplication();
		PreferencesUtil.writePreference(app, "SERVER_ADDRESS", server.getAddress());
		PreferencesUtil.writePreference(app, "USER_NAME", "zhangsan");
		List<CommodityDetail> cart = new ArrayList<CommodityDetail>();
		cart.add(new CommodityDetail());
		cart.add(new CommodityDetail());
		// Two entries are written before login so that the cart tab's badge has a known count to
		// show.
		ShoppingCart.writeShoppingCart(app, cart);

		ContainerActivityGroup group = login("zhangsan");
		StringBuilder labels = new StringBuilder();
		for (BottomGridView tab : tabs(group)) {
			labels.append(tab.name.getText()).append(' ');
		}
		// Each label is followed by one space, so the expected text ends with a space.
		assertEquals("首页 我的订单 购物车 收藏夹 设置 ", labels.toString());
		assertEquals("2", tabs(group).get(2).amount.getText().toString());

		Class<?>[] pages = { HomePageActivity.class, MyOrderListActivity.class, ShoppingcartActivity.class, FavoritesActivity.class };
		// Going from index 3 down to 0 makes each tap leave the tab just tapped, and index i + 1
		// is then the tab that must have lost its selection. For example, i = 3 checks the
		// settings tab, and i = 2 checks that the favourites tab was cleared.
		for (int i = pages.length - 1; i >= 0; i--) {
			tap(group, i);
			assertTrue(pages[i].isInstance(group.getCurrentActivity()));
			assertTrue(tabs(group).get(i).name.isSelected());
			assertFalse(tabs(group).get(i + 1).name.isSelected());
		}
		tap(group, 4);
		// The settings tab starts its activity with an intent, so the test checks the started
		// component instead of the hosted page.
		assertEquals(SOSettingActivity.class.getName(), peekStarted().getComponent().getClassName());
	}

	@Test
	public void serverButtonsGoBehindMoreAndOpenTheirBoard() {
		ContainerActivityGroup group = login("lisi");
		assertEquals(8, tabs(group).size());
		assertEquals("更多", tabs(group).get(4).name.getText().toString());
		assertEquals("公告栏", tabs(group).get(6).name.getText().toString());

		// The first tap opens the popup, the second closes it, and the third opens it again for
		// the item click.
		tap(group, 4);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(group, 4);
		assertFalse(popup.isShowing());
		tap(group, 4);

		LinearLayout items = (LinearLayout) popup.getContentView();
		// Items are taken by child index of the popup's layout. Child 2 leads to the notice board
		// and child 4 to the promotion board, as the asserted urls show.
		View notice = items.getChildAt(2);
		notice.performClick();
		assertFalse(popup.isShowing());
		Activity page = group.getCurrentActivity();
		assertTrue(page instanceof PublishBoardActivity);
		WebView web = (WebView) page.findViewById(R.id.publishboard_webview);
		assertEquals("http://127.0.0.1/board/notice.html?token=TK-C002-NOTICE", shadowOf(web).getLastLoadedUrl());
		// The popup closed on the tap; opened again, straight on to the other board: its own url and token are shown.
		tap(group, 4);
		items.getChildAt(4).performClick();
		// Looks up the web view again on the page the group shows now, instead of reusing the
		// earlier reference.
		web = (WebView) page(group).findViewById(R.id.publishboard_webview);
		assertEquals("http://127.0.0.1/board/promotion.html?token=TK-C002-PROMO", shadowOf(web).getLastLoadedUrl());
	}
}
