/*
 * Robolectric tests drive the home page at a fixed 320dp by 800dp screen, using login, page,
 * waitFor, find and other helpers from AppTestBase. They log in, wait until the home list is
 * filled, then tap tiles, order rows, the search box and the refresh button, and check which
 * screen starts and what text is shown. The texts helper flattens a view tree into one string, so
 * a whole list can be compared with a single expected line. Weather is driven by simulated
 * location fixes and a clock moved by hand. Failing loads are made by writing a closed address
 * into the SERVER_ADDRESS preference.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import wa.android.common.utils.PreferencesUtil;
import wa.android.salesorder.activity.ClassificationTypeGridActivity;
import wa.android.salesorder.activity.CommodityClassificationActivity;
import wa.android.salesorder.activity.CommodityListActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.HomePageActivity;
import wa.android.salesorder.activity.MyOrderListActivity;
import wa.android.salesorder.activity.OrderDetailActivity;
import wa.android.salesorder.activity.SearchCommodityActivity;

/**
 * J3 home overview, J4 date and weather, J5 search, J6 category tiles, J7 open an order. The screen
 * is tall enough for the three order rows; at 320dp two rows of four tiles fit.
 */
@Config(qualifiers = "w320dp-h800dp")
public class HomePageTest extends AppTestBase {

	/** Logs in and waits until the home list shows its tiles and order rows. */
	private static HomePageActivity home(String user) {
		// login returns the container group, and the group overload does the waiting.
		return home(login(user));
	}

	private static HomePageActivity home(ContainerActivityGroup group) {
		HomePageActivity home = page(group);
		// The list counts as ready only when its adapter is set and its flattened text holds "
		// SO", the start of an order number. Without this wait a test could read the tiles before
		// the order rows arrive.
		waitFor(() -> list(home).getExpandableListAdapter() != null && texts(list(home)).contains(" SO"));
		return home;
	}

	private static ExpandableListView list(Activity home) {
		return (ExpandableListView) home.findViewById(R.id.activity_homepage_mainlist);
	}

	/** The non-empty texts shown under a view, each followed by a space; a list ends with "|". */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Only visible, non-empty TextViews add text, so hidden or blank labels add no stray
		// spaces. For example, a visible "饮料" adds "饮料 ".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		// Children are visited depth-first in layout order. An AbsListView adds '|' after its
		// children, which is why the expected strings end with "|". Only rows the list has laid
		// out are children, so the screen height decides how many rows appear.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
			if (v instanceof android.widget.AbsListView) {
				sb.append('|');
			}
		}
		// Line breaks inside a label become spaces, so a two-line text such as the date stays on
		// one line of the result.
		return sb.toString().replace('\n', ' ');
	}

	/** A finger's tap on the middle of the view, through its window. */
	private static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The window location is the view's top-left corner, and half the size is added to reach
		// its centre. For example, an 80 by 40 view at (10,100) is tapped at (50,120).
		float x = xy[0] + v.getWidth() / 2f;
		float y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The events go through the root view, so ordinary hit testing picks the view under that
		// point. DOWN and UP share down time t, and the UP has an event time 50 ms later.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// This condition is already true, so waitFor is used only to let queued work run before
		// the caller asserts.
		waitFor(() -> true);
	}

	private static void tapTile(HomePageActivity home, String name) {
		tap(find(list(home), name));
	}

	private static void tapOrder(HomePageActivity home, int row) {
		// Flat positions are 0 for the category header, 1 for the tile row and 2 for the order
		// header, so order row r is at 3 + r; row 2 gives 5. getChildAt takes the same index
		// because the list is not scrolled.
		int flat = 3 + row; // header, tiles, header, then the orders
		list(home).performItemClick(list(home).getChildAt(flat), flat, 0);
	}

	private static void enter(HomePageActivity home, String text) {
		EditText box = (EditText) home.findViewById(R.id.searchbar_edittext);
		box.setText(text);
		// Enter is sent to the box as a DOWN and UP pair, as a hardware keyboard would send it.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is given the current wall time and elapsed realtime so that it counts as fresh.
		// The shadow LocationManager then delivers it to registered listeners.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	@Test
	public void homeShowsThreeRecentOrdersAndTopCategoriesAndMoreOpensOrderTab() {
		ContainerActivityGroup group = login("zhangsan");
		HomePageActivity home = home(group);
		// The list holds the categories header, seven tiles and a 更多分类 tile, the 当前订单 header, and
		// three orders, newest first.
		assertEquals("商品分类 饮料 休闲零食 粮油米面 个人护理 调味品 乳制品 酒水 更多分类 当前订单 "
				+ "待审核 SO20250618002 2025-06-18 合计:¥201.00 共1种商品 "
				+ "待审核 SO20250618001 2025-06-18 合计:¥642.50 共2种商品 "
				+ "待审核 SO20250612002 2025-06-12 合计:¥321.30 共2种商品 |", texts(list(home)));

		View header = (View) find(list(home), "当前订单").getParent();
		// The control that shows more orders is the second child of the header that holds 当前订单.
		// Tapping it switches the container to the order list and selects tab 1.
		tap(((ViewGroup) header).getChildAt(1));
		assertTrue(group.getCurrentActivity() instanceof MyOrderListActivity);
		assertTrue(tabs(group).get(1).name.isSelected());
	}

	@Test
	public void dateShowsTodayAndWeatherFollowsFirstFixThenRefresh() {
		HomePageActivity home = home("zhangsan");
		View refresh = home.findViewById(R.id.refresh);
		// The date uses the default zone and ends with a newline. Until the first fix arrives, the
		// temperature shows "--℃" and refresh cannot be clicked.
		assertTrue(text(home, R.id.date).startsWith(new SimpleDateFormat("yyyy年MM月dd日\n").format(new Date())));
		assertEquals("--℃", text(home, R.id.temp));
		assertFalse(refresh.isClickable());

		fix(31.2, 121.5);
		// The first fix starts a weather fetch, and refresh becomes clickable once that fetch
		// completes.
		waitFor(() -> refresh.isClickable());
		assertEquals("22℃", text(home, R.id.temp));
		assertEquals("17~25℃\n多云", text(home, R.id.todaytemp));

		// a later fix only moves the coordinates; the refresh button fetches for them
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		fix(39.9, 116.4);
		waitFor(() -> true);
		assertEquals("22℃", text(home, R.id.temp));
		// Refresh disables itself while it fetches, then shows the values for the second fix's
		// coordinates.
		refresh.performClick();
		assertFalse(refresh.isClickable());
		waitFor(() -> refresh.isClickable());
		assertEquals("15℃", text(home, R.id.temp));
		assertEquals("12~17℃\n中雨", text(home, R.id.todaytemp));
	}

	@Test
	public void searchFromHomeOpensResultsAndEmptyBoxIsRefused() {
		HomePageActivity home = home("zhangsan");
		// An empty box shows the empty_earch toast, and no activity is started.
		enter(home, "");
		assertEquals(home.getString(R.string.empty_earch), lastToast());
		assertNull(peekStarted());

		enter(home, "可乐");
		// After a non-empty search the cancel button shows and SearchCommodityActivity starts with
		// the text in extra "condition". Once the results open, the home box is emptied and the
		// cancel button hidden.
		assertTrue(home.findViewById(R.id.searchbar_cancelbutton).isShown());
		SearchCommodityActivity results = open(SearchCommodityActivity.class);
		assertEquals("可乐", results.getIntent().getStringExtra("condition"));
		assertEquals("可乐", text(results, R.id.searchbar_edittext));
		String rows = texts(results.findViewById(R.id.activity_search_commodity_mainlist));
		assertTrue(rows, rows.contains("红星可乐 330ml ¥2.20/罐 库存：有 加入购物车 蓝海可乐 330ml ¥2.25/罐 库存：无 加入购物车 红星可乐 2L ¥6.80/瓶 库存：150瓶 加入购物车"));
		waitFor(() -> text(home, R.id.searchbar_edittext).isEmpty());
		assertFalse(home.findViewById(R.id.searchbar_cancelbutton).isShown());
	}

	@Test
	public void categoryTilesOpenSubcategoriesCommoditiesOrTheFullGrid() {
		HomePageActivity home = home("zhangsan");
		// 饮料 has subcategories and opens the classification screen. 调味品 opens its commodity list
		// directly with id C05, and 更多分类 opens the grid of all ten categories.
		tapTile(home, "饮料");
		CommodityClassificationActivity classes = open(CommodityClassificationActivity.class);
		assertEquals("饮料", text(classes, R.id.title_name));
		String rows = texts(classes.findViewById(R.id.activity_classification_switch));
		assertTrue(rows, rows.startsWith("饮用水 山泉饮用天然水 350ml、山泉饮用天然水 550ml、山泉饮用天然水 1.5L 碳酸饮料 可乐、汽水 果汁 "));

		tapTile(home, "调味品");
		CommodityListActivity commodities = open(CommodityListActivity.class);
		assertEquals("C05", commodities.getIntent().getStringExtra("id"));
		assertEquals("调味品", text(commodities, R.id.title_name));
		rows = texts(commodities.findViewById(R.id.activity_commoditylist_mainlist));
		assertTrue(rows, rows.contains("老坊生抽酱油 500ml ¥8.80/瓶 库存：350瓶 加入购物车 老坊陈醋 500ml ¥7.90/瓶 库存：280瓶 加入购物车 海晶精制盐 400g ¥2.20/袋 库存：有 加入购物车"));

		tapTile(home, "更多分类");
		ClassificationTypeGridActivity grid = open(ClassificationTypeGridActivity.class);
		// endsWith ignores any text the grid's window shows before the tiles.
		assertTrue(texts(grid.getWindow().getDecorView()).endsWith("饮料 休闲零食 粮油米面 个人护理 调味品 乳制品 酒水 冲调饮品 纸品 家居清洁 "));
	}

	@Test
	public void tappingAnOrderOpensItsHeaderAndLines() {
		HomePageActivity home = home("zhangsan");
		// Row 2 is the third order, SO20250612002, at flat position 5.
		tapOrder(home, 2);
		OrderDetailActivity detail = open(OrderDetailActivity.class);
		assertEquals("SO20250612002", text(detail, R.id.activity_orderdetail_number_text));
		assertEquals("待审核", text(detail, R.id.activity_orderdetail_state_text));
		assertEquals("下单时间：2025-06-12", text(detail, R.id.activity_orderdetail_date_text));
		assertEquals("合计：¥321.30", text(detail, R.id.activity_orderdetail_total_text));
		assertEquals("冰川饮用天然水 550ml ¥1.80/瓶 30瓶 云岭饮用天然水 5L ¥8.91/桶 30桶 |",
				texts(detail.findViewById(R.id.activity_orderdetail_mainlist)));
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp")
	public void tenCategoriesFillTwoRowsOfFiveWithoutMoreTile() {
		HomePageActivity home = home("lisi");
		String shown = texts(list(home));
		assertTrue(shown, shown.startsWith("商品分类 饮料 休闲零食 粮油米面 个人护理 调味品 乳制品 酒水 冲调饮品 纸品 家居清洁 当前订单 "
				+ "待审核 SO20250616001"));
		tapTile(home, "家居清洁");
		assertEquals("家居清洁", text(open(CommodityListActivity.class), R.id.title_name));
	}

	@Test
	public void unreachableServerIsToldAndOpensNothing() throws Exception {
		HomePageActivity home = home("zhangsan");
		// The address is changed after the home page has loaded, so only the order tap's request
		// fails. A dialog shows, then the 加载失败... toast, the dialog closes and nothing starts.
		PreferencesUtil.writePreference(home, "SERVER_ADDRESS", closedAddress());
		tapOrder(home, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "加载失败...".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(peekStarted());
	}

	@Test
	public void searchAfterAFailedFirstLoadOpensTheResults() {
		startLogin("zhangsan", "123456");
		// The working address is saved here so that it can be put back after the failed first
		// load.
		String address = PreferencesUtil.readPreference(RuntimeEnvironment.getApplication(), "SERVER_ADDRESS");
		// the login is on its way; the home page's first load goes nowhere
		PreferencesUtil.writePreference(RuntimeEnvironment.getApplication(), "SERVER_ADDRESS", closedAddress());
		// The container opens while the closed address is set, so the home page's first request
		// fails.
		HomePageActivity home = page(open(ContainerActivityGroup.class));
		waitFor(() -> "加载失败...".equals(lastToast()));
		PreferencesUtil.writePreference(home, "SERVER_ADDRESS", address);
		// With the address restored, search still opens its results even though the home page
		// never loaded.
		enter(home, "可乐");
		assertEquals("可乐", open(SearchCommodityActivity.class).getIntent().getStringExtra("condition"));
	}
}
