/*
 * These tests exercise the favourites tab (tab 3) of a logged-in group. Each one restarts the
 * server from the data file, opens the tab, waits for the expected names in order, then works on
 * the list or on the editable rows shown after tapping the title's right button. rows and picture
 * read data rows through the adapter past one header row; tick clicks an editable row and may type
 * an amount. Some tests hold a server's monitor to delay its replies, then check that late picture
 * replies or reloads do not land in the wrong list.
 */
package wa.android.salesorder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.utils.PreferencesUtil;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.salesorder.activity.CommodityDetailActivity;
import wa.android.salesorder.activity.ConfirmorderActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.FavoritesActivity;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.server.WAServerStandIn;

/** J21: the 收藏夹 tab lists, edits, removes, adds to the cart and buys the customer's favourites. */
public class FavouritesTest extends AppTestBase {
	/**
	 * Names as the list shows them; the data file's order for zhangsan is WATER, COLA, SHAMPOO,
	 * LIQUOR.
	 */
	private static final String WATER = "山泉饮用天然水 350ml", COLA = "红星可乐 330ml", SHAMPOO = "清风去屑洗发水 400ml",
			LIQUOR = "古窖浓香型白酒 500ml", MILK = "牧场纯牛奶 250ml×24";

	/** Each test starts from the data file's favourites. */
	@Before
	public void freshServer() throws Exception {
		// Replaces the shared server with a new one loaded from the same file, so favourites
		// removed or added by an earlier test are back to the file's content.
		server.stop();
		server = WAServerStandIn.start(0, new File("stubs/wa-server-data.txt"));
	}

	private static GridView grid(ContainerActivityGroup group) {
		return (GridView) group.findViewById(R.id.activitygroup_grid);
	}

	private static FavoritesActivity favourites(ContainerActivityGroup group, String... names) {
		tapTab(group, 3);
		FavoritesActivity fav = page(group);
		// Waits for the exact names in order, so this both waits for the load and checks it.
		waitFor(() -> rows(fav, R.id.item_commodity_name).equals(asList(names)));
		return fav;
	}

	private static ListView list(FavoritesActivity fav) {
		return (ListView) fav.findViewById(R.id.activity_favorite_mainlist);
	}

	/** The given text of each row the list shows (the list has a header and a footer row). */
	private static List<String> rows(FavoritesActivity fav, int id) {
		List<String> texts = new ArrayList<String>();
		ListView list = list(fav);
		// Index 1 up to count - 1 skips exactly one header and one footer. A hidden list yields an
		// empty result, which is how the emptied list after a failed refresh reads.
		for (int i = 1; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount() - 1; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static Bitmap picture(FavoritesActivity fav, int row) {
		// row + 1 skips the header row.
		View view = list(fav).getAdapter().getView(row + 1, null, list(fav));
		return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.item_commodity_image)).getBackground()).getBitmap();
	}

	private static int pictureWidth(FavoritesActivity fav, int row) {
		return picture(fav, row).getWidth();
	}

	/** A finger pulls the list down from its top. */
	private static void pullDown(ListView list) {
		// The finger moves down in eight 50 px steps to y 400 before lifting, a gradual pull from
		// the top instead of a single jump.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Taps 选择 and returns the editable rows. */
	private static LinearLayout choose(FavoritesActivity fav) {
		// The right title button enters edit mode. The editable rows are direct children of a
		// LinearLayout, so their indexes need no header offset.
		fav.findViewById(R.id.title_rightbutton).performClick();
		return (LinearLayout) fav.findViewById(R.id.activity_editable_favorite_mainlist);
	}

	private static void tick(LinearLayout rows, int row, String amount) {
		// A click toggles the row's tick; clicking a ticked row again unticks it.
		rows.getChildAt(row).performClick();
		if (amount != null) {
			type(rows.getChildAt(row), R.id.item_editable_commoditylist_amount, amount);
		}
	}

	private static String cart(FavoritesActivity fav) {
		StringBuilder s = new StringBuilder();
		for (CommodityDetail c : ShoppingCart.readShoppingCart(fav)) {
			// Keeps the trailing space, so an empty cart gives "" and two lines give "P101×3.0
			// P501×1.0 ".
			s.append(c.id).append('×').append(c.count).append(' ');
		}
		return s.toString();
	}

	@Test
	public void favouritesTabListsThemAndAddsTickedOnesToTheCart() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		assertEquals(asList("¥1.35/瓶", "¥2.20/罐", "¥35.00/瓶", "暂无价格"), rows(fav, R.id.item_commodity_price));
		assertEquals(asList("库存：480瓶", "库存：有", "库存：240瓶", "库存：48瓶"), rows(fav, R.id.item_commodity_stock));
		// Row 2's picture is awaited first; by then row 0 also holds a 200 px picture, while row 3
		// keeps the narrower placeholder.
		waitFor(() -> pictureWidth(fav, 2) == 200);
		assertEquals(200, pictureWidth(fav, 0));
		assertTrue(pictureWidth(fav, 3) < 200);

		LinearLayout rows = choose(fav);
		// Edit mode hides the tab grid until it is left.
		assertEquals(View.GONE, grid(group).getVisibility());
		assertEquals(4, rows.getChildCount());
		assertEquals("价格：¥1.35/瓶", text(fav, R.id.item_editable_commoditylist_price));
		// P201 has 1200 in stock: its row parses the thousand-grouped figure.
		assertEquals("库存：有", ((TextView) rows.getChildAt(1).findViewById(R.id.stock)).getText().toString());
		tick(rows, 0, "3");
		tick(rows, 2, null);
		fav.findViewById(R.id.activity_editable_favorite_addtocart_button).performClick();
		assertEquals("成功加入购物车", lastToast());
		// Row 0 takes the typed 3 and row 2 the default of 1. The badge then counts two lines, and
		// edit mode has ended with the grid and list back.
		assertEquals("P101×3.0 P501×1.0 ", cart(fav));
		assertEquals("2", tabs(group).get(2).amount.getText().toString());
		assertEquals(View.VISIBLE, grid(group).getVisibility());
		assertEquals(View.VISIBLE, list(fav).getVisibility());
	}

	@Test
	public void removeDeletesTickedFavouritesFromTheServer() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		LinearLayout rows = choose(fav);
		tick(rows, 1, null);
		tick(rows, 3, null);
		fav.findViewById(R.id.activity_editable_favorite_remove_button).performClick();
		// Removing rows 1 and 3 reloads the list from the server. Switching to tab 0 and back
		// shows the same two names, so the removal is kept on the server.
		waitFor(() -> rows(fav, R.id.item_commodity_name).equals(asList(WATER, SHAMPOO)));
		assertEquals("已从收藏夹删除", lastToast());
		assertEquals(View.VISIBLE, grid(group).getVisibility());

		tapTab(group, 0);
		favourites(group, WATER, SHAMPOO);
	}

	@Test
	public void priceLessFavouriteIsRefusedAndCartLinesMerge() {
		ContainerActivityGroup group = login("zhangsan");
		List<CommodityDetail> cart = new ArrayList<CommodityDetail>();
		cart.add(new CommodityDetail());
		cart.get(0).id = "P101";
		cart.get(0).count = 2;
		// Starts with a cart line P101 of count 2 to check merging.
		ShoppingCart.writeShoppingCart(group, cart);
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		LinearLayout rows = choose(fav);
		tick(rows, 0, null);
		tick(rows, 3, null);
		fav.findViewById(R.id.activity_editable_favorite_addtocart_button).performClick();
		// One ticked row without a price refuses the whole add. The cart keeps P101×2.0, and edit
		// mode stays open with the grid GONE.
		assertEquals("商品无价格，加入购物车失败", lastToast());
		assertEquals("P101×2.0 ", cart(fav));
		assertEquals(View.GONE, grid(group).getVisibility());

		tick(rows, 3, null);
		// Row 3 is unticked. 480 more on top of 2 gives 482, above the stock of 480, so the add
		// succeeds with the partial-stock toast.
		type(rows.getChildAt(0), R.id.item_editable_commoditylist_amount, "480");
		fav.findViewById(R.id.activity_editable_favorite_addtocart_button).performClick();
		assertEquals("部分商品库存不足，已加入购物车", lastToast());
		assertEquals("P101×482.0 ", cart(fav));
	}

	@Test
	public void pullToRefreshWhileAPictureIsOnItsWayReloadsTheList() throws Exception {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		// A picture's reply is handled, and its message still waits, when the user pulls the list.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 5000;
		// Sleeps until some reply has posted work to the main looper, for at most 5 seconds, then
		// runs one task, so the pull below starts while loading is midway.
		while (looper.isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		looper.runOneTask();
		ListView list = list(fav);
		pullDown(list);
		TextView state = (TextView) list.findViewById(R.id.loadlistviewheader_stateTextView);
		// The refreshing label shows right after the gesture, before any reply is handled.
		assertEquals("正在刷新…", state.getText().toString());
		// The refresh ends at rest with row 2's picture loaded and the same four names in the same
		// order.
		waitFor(() -> state.getText().toString().equals("下拉刷新") && pictureWidth(fav, 2) == 200);
		assertEquals(asList(WATER, COLA, SHAMPOO, LIQUOR), rows(fav, R.id.item_commodity_name));
	}

	@Test
	public void failedPullToRefreshShowsTheEmptiedList() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		// Only the refresh goes to the closed address. After it fails, the list reads as empty.
		PreferencesUtil.writePreference(group, "SERVER_ADDRESS", closedAddress());
		pullDown(list(fav));
		TextView state = (TextView) list(fav).findViewById(R.id.loadlistviewheader_stateTextView);
		waitFor(() -> state.getText().toString().equals("下拉刷新") && rows(fav, R.id.item_commodity_name).isEmpty());
	}

	@Test
	public void pictureAskedForBeforeARefreshIsNotShownInTheNewList() throws Exception {
		ContainerActivityGroup group = login("zhangsan");
		String address = PreferencesUtil.readPreference(group, "SERVER_ADDRESS");
		// A second server answers the first picture of the list and of its refresh only after both
		// lists are shown.
		WAServerStandIn pictures = WAServerStandIn.start(0, new File("stubs/wa-server-data.txt"));
		tapTab(group, 3);
		FavoritesActivity fav = page(group);
		synchronized (pictures) {
			// The first list's picture requests go to the held second server. The address is
			// restored just for the refresh's list request, then switched back so the refresh's
			// pictures are held too.
			PreferencesUtil.writePreference(group, "SERVER_ADDRESS", pictures.getAddress());
			waitFor(() -> rows(fav, R.id.item_commodity_name).equals(asList(WATER, COLA, SHAMPOO, LIQUOR)));
			PreferencesUtil.writePreference(group, "SERVER_ADDRESS", address);
			pullDown(list(fav));
			PreferencesUtil.writePreference(group, "SERVER_ADDRESS", pictures.getAddress());
			TextView state = (TextView) list(fav).findViewById(R.id.loadlistviewheader_stateTextView);
			// Leaving the block releases the monitor, so the held picture replies for both lists
			// arrive only after the refreshed list is shown.
			waitFor(() -> state.getText().toString().equals("下拉刷新"));
		}
		waitFor(() -> pictureWidth(fav, 2) == 200);
		// the cola's own red picture, not none and not the water's blue one of the list before
		assertEquals(200, pictureWidth(fav, 1));
		assertTrue(!shadowOf(picture(fav, 1)).getDescription().equals(shadowOf(picture(fav, 0)).getDescription()));
		// Stops the second server once the pictures are checked.
		pictures.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buyOpensConfirmOrderWithTheTickedFavourites() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		LinearLayout rows = choose(fav);
		tick(rows, 0, null);
		tick(rows, 1, "5");
		// Row 0 with the default amount and row 1 with 5 go to the confirm screen as a direct buy,
		// with each line's price and the customer's default receipt details. The cart stays empty.
		fav.findViewById(R.id.activity_editable_favorite_buy_button).performClick();
		waitFor(() -> peekStarted() != null);
		Intent intent = peekStarted();
		assertEquals(ConfirmorderActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isDirectlyBuy", false));
		StringBuilder lines = new StringBuilder();
		for (CommodityDetail c : (List<CommodityDetail>) intent.getSerializableExtra("commodityList")) {
			lines.append(c.id).append('×').append(c.count).append(" ¥").append(c.price).append(' ');
		}
		assertEquals("P101×1.0 ¥1.35 P201×5.0 ¥2.20 ", lines.toString());
		OrderReceiptsDetail receipt = (OrderReceiptsDetail) intent.getSerializableExtra("receiptinfo");
		assertEquals("上海市黄浦区南京东路100号 华联超市收货部", receipt.addressname);
		assertEquals("月结30天", receipt.sname);
		assertEquals("", cart(fav));
	}

	@Test
	public void nothingTickedIsRefusedAndCancelShowsTheTabBarAgain() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		choose(fav);
		int[] buttons = { R.id.activity_editable_favorite_remove_button, R.id.activity_editable_favorite_addtocart_button,
				R.id.activity_editable_favorite_buy_button };
		for (int button : buttons) {
			// Resets the toasts before each button so lastToast can only come from that click.
			ShadowToast.reset();
			fav.findViewById(button).performClick();
			// A condition that is always true, so waitFor just lets queued work run once before
			// the toast is checked.
			waitFor(() -> true);
			assertEquals("请选择商品", lastToast());
		}
		assertNull(peekStarted());
		assertEquals("", cart(fav));

		// The left title button cancels edit mode. The grid, the list and the 选择 button come back,
		// and the editable panels are hidden.
		fav.findViewById(R.id.title_leftbutton).performClick();
		assertEquals(View.VISIBLE, grid(group).getVisibility());
		assertEquals(View.GONE, fav.findViewById(R.id.activity_editable_favorite_scrollview).getVisibility());
		assertEquals(View.GONE, fav.findViewById(R.id.activity_editable_favorite_bottom).getVisibility());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.title_rightbutton).getVisibility());
		assertEquals(asList(WATER, COLA, SHAMPOO, LIQUOR), rows(fav, R.id.item_commodity_name));
	}

	@Test
	public void favouriteChangedOnItsDetailShowsOnReturn() {
		ContainerActivityGroup group = login("zhangsan");
		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR);
		// Position 1 is the first data row after the header, here WATER.
		list(fav).performItemClick(list(fav).getAdapter().getView(1, null, list(fav)), 1, 0);
		CommodityDetailActivity detail = open(CommodityDetailActivity.class);
		// Pauses the group as the covering detail screen would, so the resume after back triggers
		// the reload.
		new Instrumentation().callActivityOnPause(group);
		assertEquals(WATER, text(detail, R.id.activity_commoditydetail_name));
		// Removed, then added again: the server puts it last.
		for (String next : asList("收藏", "取消收藏")) {
			detail.findViewById(R.id.activity_commoditydetail_favoritebuttonbutton).performClick();
			waitFor(() -> text(detail, R.id.activity_commoditydetail_favoritebuttontextview).equals(next));
		}
		detail.findViewById(R.id.title_leftbutton).performClick();
		assertTrue(detail.isFinishing());
		new Instrumentation().callActivityOnResume(group);
		// The commodity removed and added again on its detail now comes last in the reloaded list.
		waitFor(() -> rows(fav, R.id.item_commodity_name).equals(asList(COLA, SHAMPOO, LIQUOR, WATER)));
	}

	@Test
	public void favouriteAddedOnAnotherDetailIsListedOnce() {
		ContainerActivityGroup group = login("zhangsan");
		// The detail screen as the other screens open it, before the tab was ever shown.
		QueryCommodityDetail milk = new QueryCommodityDetail();
		milk.id = "P611";
		milk.name = MILK;
		Intent intent = new Intent(group, CommodityDetailActivity.class).putExtra("commoditydetail", milk);
		// Builds the detail screen directly from an intent with a QueryCommodityDetail extra,
		// before the favourites tab was ever shown, and adds MILK as a favourite there.
		CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.activity_commoditydetail_favoritebuttonbutton).performClick();
		waitFor(() -> "收藏成功".equals(lastToast()));
		detail.finish();

		FavoritesActivity fav = favourites(group, WATER, COLA, SHAMPOO, LIQUOR, MILK);
		// No second load on top of the first.
		waitFor(() -> pictureWidth(fav, 2) == 200);
		// After the pictures load, the list still holds five names with MILK once, so opening the
		// tab did not load the list twice.
		assertEquals(asList(WATER, COLA, SHAMPOO, LIQUOR, MILK), rows(fav, R.id.item_commodity_name));
	}
}
