/*
 * These tests drive the catalogue screens under Robolectric. They log in, tap home tiles or type
 * searches, walk the category columns, page and refresh commodity lists with synthetic drag
 * gestures, add to the cart and open details, then assert on what the views show. The private
 * helpers turn views into comparable strings: texts flattens a view tree, rows reads each data row
 * of a ListView through its adapter, and pictures marks each row's picture by bitmap width.
 * Failures come from swapping SERVER_ADDRESS for a closed address, and refusals from writing an
 * unknown CUSTOMERID; each swap is written back so later steps reach the server normally.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wa.android.common.utils.PreferencesUtil;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.salesorder.activity.ClassificationTypeGridActivity;
import wa.android.salesorder.activity.CommodityClassificationActivity;
import wa.android.salesorder.activity.CommodityDetailActivity;
import wa.android.salesorder.activity.CommodityListActivity;
import wa.android.salesorder.activity.ConfirmorderActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.HomePageActivity;
import wa.android.salesorder.activity.SearchCommodityActivity;
import wa.android.salesorder.activity.SubClassificationActivity;
import wa.android.salesorder.tools.ShoppingCart;

/** J8–J13: the catalogue, from the home page's tiles and search bar to the commodity detail. */
public class CatalogueTest extends AppTestBase {
	/** Rows 26-30 of 饮用水 and of the search 天然水, the second page. */
	private static final String WATER_26_30 = "[天池饮用天然水 550ml|¥1.80/瓶|库存：无|加入购物车, 天池饮用天然水 1.5L|¥4.05/瓶|库存：有|加入购物车, "
			+ "天池饮用天然水 5L|暂无价格|库存：有|加入购物车, 峨眉饮用天然水 350ml|¥1.35/瓶|库存：1,200瓶|加入购物车, "
			+ "峨眉饮用天然水 550ml|¥1.80/瓶|库存：240瓶|加入购物车]";

	/** Taps the clickable view that shows this text or holds the view that does. */
	private static void tap(Activity page, String text) {
		// Waits first because the text may only appear after an asynchronous load. The second find
		// then fetches the view once the condition has held.
		waitFor(() -> find(page.getWindow().getDecorView(), text) != null);
		View v = find(page.getWindow().getDecorView(), text);
		// Climbs from the matched label to the nearest ancestor with a click listener, so tapping
		// a tile's caption clicks the tile or row itself.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The visible texts of a view tree, joined by "|". */
	private static String texts(View v) {
		// Invisible and gone subtrees give an empty string, so hidden labels never reach the
		// joined text.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and EditTexts are TextView subclasses, so they end the walk here; that is why
		// "加入购物车" and typed amounts appear in row strings.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		// The instanceof check in the loop condition lets plain non-text views fall through with
		// no children and return "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			// A separator goes in only between non-empty parts, so empty children never make "||".
			// For example, children "A", "" and "B" give "A|B".
			s.append(s.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
		}
		return s.toString();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh, unattached view for data row i by shifting past the header rows, so it
		// reflects the adapter's data at call time even for rows scrolled off screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The data rows of a list, each as its texts. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Header and footer views from the pull-to-refresh list are subtracted so only data rows
		// count. A null adapter, meaning a column not filled yet, yields an empty list instead of
		// an exception.
		for (int i = 0; a != null && i < a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(row(list, i)));
		}
		return rows;
	}

	/** Per row "P" when it shows a server picture (200 px), "-" for the placeholder. */
	private static String pictures(ListView list) {
		StringBuilder s = new StringBuilder();
		// A row counts as "P" only when the background bitmap is exactly 200 px wide. Three rows
		// with pictures on the first and last give "P-P"; a still-missing picture shows as "-", so
		// callers wait on the whole pattern.
		for (int i = 0; i < rows(list).size(); i++) {
			Drawable d = row(list, i).findViewById(R.id.item_commodity_image).getBackground();
			s.append(((BitmapDrawable) d).getBitmap().getWidth() == 200 ? "P" : "-");
		}
		return s.toString();
	}

	/** Taps the i-th data row. */
	private static void click(ListView list, int i) {
		// Item clicks take adapter positions, which include header rows, while i counts data rows
		// only.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Drags a finger on the list from y to y + dy. */
	private static void drag(ListView list, float y, float dy) {
		// All three events share the down time t so the list treats them as one gesture, with the
		// move 50 ms and the lift 100 ms after the press.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Pulls up at the last row (next page). */
	private static void pullAtEnd(ListView list) {
		toEnd(list);
		// Moves the finger up by 100 px from y 300, which at the list's end asks the footer to
		// load the next page.
		drag(list, 300, -100);
	}

	private static void toEnd(ListView list) {
		// getCount includes the header and footer, so count - 2 is the last data row when there is
		// one footer. idleFor then lets the scroll and layout messages run before the drag.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pulls down at the top (refresh). */
	private static void pullAtTop(ListView list) {
		// Position 1 is the first data row after the header; placing it 200 px from the top puts
		// the list at its top, and the following 100 px downward drag from y 50 triggers a
		// refresh.
		list.setSelectionFromTop(1, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(list, 50, 100);
	}

	/** The list's pull header and footer are at rest again. */
	private static boolean atRest(ListView list) {
		// Both labels back at their idle text is the sign a load has ended, whether it succeeded,
		// failed or was refused.
		return "下拉刷新".equals(((TextView) list.findViewById(R.id.loadlistviewheader_stateTextView)).getText().toString())
				&& "上拉加载更多".equals(((TextView) list.findViewById(R.id.loadlistviewfooter_stateTextView)).getText().toString());
	}

	/** Runs a step while the server is out of reach: the requests that it sends fail. */
	private static void unreachable(Activity a, Runnable step) {
		// Only requests sent while step runs see the closed address; the saved address is written
		// back as soon as step returns.
		String address = PreferencesUtil.readPreference(a, "SERVER_ADDRESS");
		PreferencesUtil.writePreference(a, "SERVER_ADDRESS", closedAddress());
		step.run();
		PreferencesUtil.writePreference(a, "SERVER_ADDRESS", address);
	}

	/** At the list's end: a pull whose page fails, one whose page is refused, then a pull that loads it. */
	private static void failedAndRefusedPullsThenNextPage(Activity a, ListView list) {
		// Waits for rest after the failed pull, then uses customer X to get the server's refusal
		// toast, then restores the customer and pulls once more. The caller waits for that last
		// page itself.
		toEnd(list);
		unreachable(a, () -> drag(list, 300, -100));
		waitFor(() -> atRest(list));
		String customer = PreferencesUtil.readPreference(a, "CUSTOMERID");
		PreferencesUtil.writePreference(a, "CUSTOMERID", "X");
		pullAtEnd(list);
		waitFor(() -> atRest(list) && "客户不存在: X".equals(lastToast()));
		PreferencesUtil.writePreference(a, "CUSTOMERID", customer);
		pullAtEnd(list);
	}

	private static void search(Activity page, String text) {
		EditText box = (EditText) page.findViewById(R.id.searchbar_edittext);
		// Focus, then text, then an IME_NULL editor action, which sends the search as if Enter had
		// been pressed.
		box.requestFocus();
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_NULL);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The system pauses the main screen while another screen covers it and resumes it on return. */
	private static void returnTo(ContainerActivityGroup group) {
		// Runs the group's pause then resume callbacks, so whatever it reloads in onResume (the
		// cart badge, the favourites list) runs as it would after a covering screen closed.
		new Instrumentation().callActivityOnPause(group);
		new Instrumentation().callActivityOnResume(group);
	}

	private static String cart(Activity a) {
		StringBuilder s = new StringBuilder();
		// Each cart line becomes id, "x" and a float count, for example "P102x1.0". trim drops the
		// last space, and an empty cart gives "".
		for (CommodityDetail c : ShoppingCart.readShoppingCart(a)) {
			s.append(c.id).append('x').append(c.count).append(' ');
		}
		return s.toString().trim();
	}

	private static SearchCommodityActivity searchFromHome(String text) {
		// Uses the home page of a fresh login, then opens the result screen that the search
		// starts.
		HomePageActivity home = page(login("zhangsan"));
		search(home, text);
		return open(SearchCommodityActivity.class);
	}

	/** Home tile 酒水, then 葡萄酒, 红葡萄酒 and 干红葡萄酒 in the browser's three columns. */
	private static SubClassificationActivity wineSubcategories() {
		// Row 2 of the first column is 葡萄酒. Each click on a row with children fills the next
		// column asynchronously, so each column's adapter is awaited before it is tapped.
		tap(page(login("zhangsan")), "酒水");
		CommodityClassificationActivity c = open(CommodityClassificationActivity.class);
		click(list(c, R.id.layout_slideswitch_list1), 2);
		ListView list2 = list(c, R.id.layout_slideswitch_list2);
		waitFor(() -> list2.getAdapter() != null);
		click(list2, 0);
		ListView list3 = list(c, R.id.layout_slideswitch_list3);
		waitFor(() -> list3.getAdapter() != null);
		click(list3, 0);
		return open(SubClassificationActivity.class);
	}

	@Test
	public void j8CategoryBrowserOpensChildrenThenCommoditiesAndBacksOut() {
		tap(page(login("zhangsan")), "饮料");
		CommodityClassificationActivity c = open(CommodityClassificationActivity.class);
		assertEquals("饮料", text(c, R.id.title_name));
		ListView list1 = list(c, R.id.layout_slideswitch_list1);
		assertEquals(3, rows(list1).size());
		assertEquals("碳酸饮料|可乐、汽水", rows(list1).get(1));
		click(list1, 1);
		ListView list2 = list(c, R.id.layout_slideswitch_list2);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals("碳酸饮料", text(c, R.id.title_name));
		assertEquals("[可乐|红星可乐 330ml、蓝海可乐 330ml、红星可乐 2L, 汽水|清爽柠檬汽水 330ml、清爽橙味汽水 330ml]", rows(list2).toString());

		click(list2, 0);
		CommodityListActivity l = open(CommodityListActivity.class);
		assertEquals("可乐", text(l, R.id.title_name));
		// The first back press only returns the title from 碳酸饮料 to 饮料; the second finishes the
		// browser.
		click(c, R.id.title_leftbutton);
		assertEquals("饮料", text(c, R.id.title_name));
		click(c, R.id.title_leftbutton);
		assertTrue(c.isFinishing());
	}

	@Test
	public void browserBackShowsTheOpenColumnsTitleAfterAFinalCategorysListWasClosed() {
		tap(page(login("zhangsan")), "酒水");
		CommodityClassificationActivity c = open(CommodityClassificationActivity.class);
		ListView list1 = list(c, R.id.layout_slideswitch_list1);
		click(list1, 2);
		ListView list2 = list(c, R.id.layout_slideswitch_list2);
		waitFor(() -> list2.getAdapter() != null);
		// Tapping 啤酒 while the second column is open opens its commodity list directly, so that
		// category has no children.
		click(list1, 0);
		CommodityListActivity beer = open(CommodityListActivity.class);
		assertEquals("啤酒", text(beer, R.id.title_name));
		click(beer, R.id.title_leftbutton);
		click(list2, 0);
		waitFor(() -> "红葡萄酒".equals(text(c, R.id.title_name)));
		// After that list was closed, back from the third column still lands on 葡萄酒, the open
		// second column, rather than the category whose list was shown last.
		click(c, R.id.title_leftbutton);
		assertEquals("葡萄酒", text(c, R.id.title_name));
		click(c, R.id.title_leftbutton);
		assertEquals("酒水", text(c, R.id.title_name));
	}

	@Test
	public void j9AllCategoriesOpenCommoditiesOrSubcategories() {
		tap(page(login("zhangsan")), "更多分类");
		ClassificationTypeGridActivity g = open(ClassificationTypeGridActivity.class);
		// All ten categories of the grid appear in order in one flattened string.
		assertEquals("饮料|休闲零食|粮油米面|个人护理|调味品|乳制品|酒水|冲调饮品|纸品|家居清洁", texts(g.findViewById(R.id.scrollview_content_panel)));
		tap(g, "调味品");
		CommodityListActivity l = open(CommodityListActivity.class);
		assertEquals("调味品", text(l, R.id.title_name));
		assertEquals("老坊生抽酱油 500ml|¥8.80/瓶|库存：350瓶|加入购物车", rows(list(l, R.id.activity_commoditylist_mainlist)).get(0));
		// Taps the grid again after the list opened on top of it. A category with children opens
		// the column browser, while 调味品 opened a list directly.
		tap(g, "休闲零食");
		CommodityClassificationActivity c = open(CommodityClassificationActivity.class);
		assertEquals("休闲零食", text(c, R.id.title_name));
	}

	@Test
	public void j10SubcategoriesOpenACommodityList() {
		SubClassificationActivity sub = wineSubcategories();
		assertEquals("干红葡萄酒", text(sub, R.id.title_name));
		ListView list = list(sub, R.id.activity_commoditylist_mainlist);
		assertEquals("[进口干红|波尔多干红葡萄酒 750ml、智利赤霞珠干红 750ml, 国产干红|宁夏产区]", rows(list).toString());
		click(list, 0);
		CommodityListActivity l = open(CommodityListActivity.class);
		assertEquals("进口干红", text(l, R.id.title_name));
		ListView wines = list(l, R.id.activity_commoditylist_mainlist);
		String shown = "[波尔多干红葡萄酒 750ml|¥142.00/瓶|库存：36瓶|加入购物车, 智利赤霞珠干红 750ml|¥88.00/瓶|库存：有|加入购物车]";
		assertEquals(shown, rows(wines).toString());
		// A refresh of a one-page list ends with the header at rest, the list still visible and
		// the same two rows.
		pullAtTop(wines);
		TextView state = (TextView) wines.findViewById(R.id.loadlistviewheader_stateTextView);
		waitFor(() -> "下拉刷新".equals(state.getText().toString()));
		assertEquals(View.VISIBLE, wines.getVisibility());
		assertEquals(shown, rows(wines).toString());
	}

	@Test
	public void subcategoryCommodityListRefusedShowsTheServersMessage() {
		SubClassificationActivity sub = wineSubcategories();
		// Customer X makes the server refuse the subcategory's commodity request. The toast
		// carries the server's text, and no screen is started.
		PreferencesUtil.writePreference(sub, "CUSTOMERID", "X");
		click(list(sub, R.id.activity_commoditylist_mainlist), 0);
		waitFor(() -> "客户不存在: X".equals(lastToast()));
		assertNull(peekStarted());
	}

	@Test
	public void subcategoryWithChildrenReplacesTheRowsInPlace() {
		SubClassificationActivity sub = wineSubcategories();
		ListView list = list(sub, R.id.activity_commoditylist_mainlist);
		// Row 1 has children of its own, so the same screen swaps its title and rows instead of
		// opening another screen.
		click(list, 1);
		waitFor(() -> "国产干红".equals(text(sub, R.id.title_name)));
		assertEquals("[宁夏产区|贺兰山干红葡萄酒 750ml]", rows(list).toString());
		click(list, 0);
		CommodityListActivity l = open(CommodityListActivity.class);
		assertEquals("[贺兰山干红葡萄酒 750ml|¥115.00/瓶|库存：48瓶|加入购物车]", rows(list(l, R.id.activity_commoditylist_mainlist)).toString());
	}

	@Test
	public void j11CommodityListPagesRefreshesAddsToCartAndOpensDetail() {
		ContainerActivityGroup group = login("zhangsan");
		tap(page(group), "饮料");
		CommodityClassificationActivity c = open(CommodityClassificationActivity.class);
		click(list(c, R.id.layout_slideswitch_list1), 0);
		CommodityListActivity l = open(CommodityListActivity.class);
		assertEquals("饮用水", text(l, R.id.title_name));
		ListView list = list(l, R.id.activity_commoditylist_mainlist);
		List<String> rows = rows(list);
		// The first page holds 25 rows. One pull at the end adds 5 more (rows 26–30), and the
		// picture pattern grows to show row 29's picture.
		assertEquals(25, rows.size());
		assertEquals("山泉饮用天然水 350ml|¥1.35/瓶|库存：480瓶|加入购物车", rows.get(0));
		assertEquals("清源饮用天然水 350ml|¥1.35/瓶|库存：有|加入购物车", rows.get(12));
		waitFor(() -> "PP--P--------------------".equals(pictures(list)));

		pullAtEnd(list);
		waitFor(() -> rows(list).size() == 30);
		assertEquals(WATER_26_30, rows(list).subList(25, 30).toString());
		waitFor(() -> "PP--P-----------------------P-".equals(pictures(list)));
		pullAtEnd(list);
		// A pull past the last page brings this toast instead of more rows.
		waitFor(() -> "已为最新数据".equals(lastToast()));
		pullAtTop(list);
		// A refresh drops the list back to the first page's 25 rows.
		waitFor(() -> rows(list).size() == 25);

		// Uses the row's own cart button rather than a row click. Row 1 is P102, added with count
		// 1.
		row(list, 1).findViewById(R.id.item_commodity_addtpcart).performClick();
		assertEquals("成功加入购物车", lastToast());
		assertEquals("P102x1.0", cart(l));
		click(list, 2);
		CommodityDetailActivity d = open(CommodityDetailActivity.class);
		assertEquals("山泉饮用天然水 1.5L", text(d, R.id.activity_commoditydetail_name));

		// Finishing the covering screens and resuming the group lets its cart badge on tab 2 count
		// the one cart line.
		d.finish();
		l.finish();
		c.finish();
		returnTo(group);
		assertEquals("1", tabs(group).get(2).amount.getText().toString());
	}

	@Test
	public void refusedOrFailedPagesLeaveTheCommodityListToBePulledAgain() {
		tap(page(login("zhangsan")), "饮料");
		click(list(open(CommodityClassificationActivity.class), R.id.layout_slideswitch_list1), 0);
		CommodityListActivity l = open(CommodityListActivity.class);
		ListView list = list(l, R.id.activity_commoditylist_mainlist);
		// First checks that a failed and a refused page both leave the list pullable, then checks
		// the same for refreshes.
		failedAndRefusedPullsThenNextPage(l, list);
		waitFor(() -> rows(list).size() == 30);
		String customer = PreferencesUtil.readPreference(l, "CUSTOMERID");

		PreferencesUtil.writePreference(l, "CUSTOMERID", "X");
		pullAtTop(list);
		// A refused refresh leaves no rows at all, not the 30 shown before; a refresh that then
		// succeeds brings back page one.
		waitFor(() -> atRest(list) && rows(list).isEmpty());
		PreferencesUtil.writePreference(l, "CUSTOMERID", customer);
		pullAtTop(list);
		waitFor(() -> rows(list).size() == 25);
		unreachable(l, () -> pullAtTop(list));
		waitFor(() -> atRest(list) && rows(list).isEmpty());
	}

	@Test
	public void listRowButtonCountsUpTheLineAndRefusesACommodityWithoutPrice() {
		SearchCommodityActivity s = searchFromHome("天池");
		ListView list = list(s, R.id.activity_search_commodity_mainlist);
		// Two taps on the same row merge into one line of count 2 (P125x2.0) rather than two
		// lines.
		row(list, 0).findViewById(R.id.item_commodity_addtpcart).performClick();
		row(list, 0).findViewById(R.id.item_commodity_addtpcart).performClick();
		assertEquals("天池饮用天然水 5L|暂无价格|库存：有|加入购物车", rows(list).get(3));
		// Row 3 has no price, so its button is refused and the cart keeps only the merged line.
		row(list, 3).findViewById(R.id.item_commodity_addtpcart).performClick();
		assertEquals("商品无价格，加入购物车失败", lastToast());
		assertEquals("P125x2.0", cart(s));
	}

	@Test
	public void j12SearchResultsSearchAgainLoadMoreShowNoDataAndOpenDetail() {
		SearchCommodityActivity s = searchFromHome("可乐");
		assertEquals("搜索结果", text(s, R.id.title_name));
		assertEquals("可乐", text(s, R.id.searchbar_edittext));
		ListView list = list(s, R.id.activity_search_commodity_mainlist);
		assertEquals("[红星可乐 330ml|¥2.20/罐|库存：有|加入购物车, 蓝海可乐 330ml|¥2.25/罐|库存：无|加入购物车, 红星可乐 2L|¥6.80/瓶|库存：150瓶|加入购物车]", rows(list).toString());
		// Only the first and third results have server pictures.
		waitFor(() -> "P-P".equals(pictures(list)));

		search(s, "天然水");
		waitFor(() -> rows(list).size() == 25);
		waitFor(() -> "PP--P--------------------".equals(pictures(list)));
		pullAtEnd(list);
		waitFor(() -> rows(list).size() == 30);
		assertEquals(WATER_26_30, rows(list).subList(25, 30).toString());

		// A search with no match hides the list (GONE) and shows the no-data panel; the next
		// search with results makes the list visible again.
		search(s, "xyz");
		waitFor(() -> s.findViewById(R.id.activity_search_commodity_nodata_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		search(s, "可乐");
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		click(list, 2);
		CommodityDetailActivity d = open(CommodityDetailActivity.class);
		assertEquals("红星可乐 2L", text(d, R.id.activity_commoditydetail_name));
	}

	@Test
	public void pullOrSearchAgainWhilePicturesLoadShowsTheNewRowsWithTheirPictures() {
		HomePageActivity home = page(login("zhangsan"));
		tap(home, "饮料");
		click(list(open(CommodityClassificationActivity.class), R.id.layout_slideswitch_list1), 0);
		// Waits until the category tap has started the list screen before opening it inside the
		// locked block.
		waitFor(() -> peekStarted() != null);
		ListView list;
		// The stand-in answers one request at a time (answer is synchronized): while the test holds
		// it, nothing is answered, so the first picture is still on its way when the list is replaced.
		synchronized (server) {
			list = list(open(CommodityListActivity.class), R.id.activity_commoditylist_mainlist);
			pullAtTop(list);
		}
		waitFor(() -> rows(list).size() == 25 && "PP--P--------------------".equals(pictures(list)));

		search(home, "天然水");
		waitFor(() -> peekStarted() != null);
		SearchCommodityActivity s;
		synchronized (server) {
			s = open(SearchCommodityActivity.class);
			// While the server is held, 天然水 results and pictures are still pending when the xyz
			// search is sent. The empty result must still show its panel, and the following 可乐
			// search must get its own pictures.
			search(s, "xyz");
		}
		waitFor(() -> s.findViewById(R.id.activity_search_commodity_nodata_panel).getVisibility() == View.VISIBLE);
		search(s, "可乐");
		ListView results = list(s, R.id.activity_search_commodity_mainlist);
		waitFor(() -> "P-P".equals(pictures(results)));
	}

	@Test
	public void failedPicturesAndSearchLeaveTheNextSearchItsRowsAndPictures() {
		HomePageActivity home = page(login("zhangsan"));
		search(home, "可乐");
		String address = PreferencesUtil.readPreference(home, "SERVER_ADDRESS");
		// the search is on its way; the first picture of its results and the next search fail
		PreferencesUtil.writePreference(home, "SERVER_ADDRESS", closedAddress());
		SearchCommodityActivity s = open(SearchCommodityActivity.class);
		ListView list = list(s, R.id.activity_search_commodity_mainlist);
		// With the address closed, this search fails and ends in the no-data panel. A repeat after
		// the address is restored fills the list and its pictures.
		search(s, "天然水");
		waitFor(() -> s.findViewById(R.id.activity_search_commodity_nodata_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		PreferencesUtil.writePreference(s, "SERVER_ADDRESS", address);
		search(s, "天然水");
		waitFor(() -> "PP--P--------------------".equals(pictures(list)));

		failedAndRefusedPullsThenNextPage(s, list);
		waitFor(() -> rows(list).size() == 30);
	}

	@Test
	public void searchStartedWithoutResultsStillLoadsPicturesOfTheNextSearch() {
		// The first search finds nothing. The second must still fill the same list and load its
		// pictures.
		SearchCommodityActivity s = searchFromHome("xyz");
		ListView list = list(s, R.id.activity_search_commodity_mainlist);
		search(s, "可乐");
		waitFor(() -> "P-P".equals(pictures(list)));
	}

	@Test
	public void j13DetailShowsCommodityAddsToCartAndBuysNow() {
		ContainerActivityGroup group = login("zhangsan");
		search(page(group), "SP0101");
		SearchCommodityActivity s = open(SearchCommodityActivity.class);
		click(list(s, R.id.activity_search_commodity_mainlist), 0);
		CommodityDetailActivity d = open(CommodityDetailActivity.class);
		// The whole detail screen in view order, including the title bar, the default amount 1 and
		// the favourite button showing it is already a favourite.
		assertEquals("商品详情|返回|山泉饮用天然水 350ml|编码：SP0101|价格：¥1.35/瓶|标准价：¥1.50/瓶|库存：480瓶|品牌：山泉|产品线：饮料"
				+ "|销售组织：华东食品饮料销售公司|数量：|1|取消收藏|加入购物车|立即购买", texts(d.getWindow().getDecorView()));
		ImageView picture = (ImageView) d.findViewById(R.id.activity_commoditydetail_icon);
		// The detail picture counts as loaded only when a bitmap 378 px wide is set, so the
		// placeholder does not pass.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 378);

		type(d.getWindow().getDecorView(), R.id.activity_commoditydetail_number, "3");
		click(d, R.id.activity_commoditydetail_addtocatrtbutton);
		assertEquals("成功加入购物车", lastToast());
		// Amount 3 typed on the detail becomes the cart line's count.
		assertEquals("P101x3.0", cart(d));
		tapTab(group, 2);
		// Tab 2 lists the cart, where the added line shows the customer's price.
		assertEquals("¥1.35/瓶", text(page(group), R.id.item_commodityselected_price_text));

		type(d.getWindow().getDecorView(), R.id.activity_commoditydetail_number, "4");
		// Buy-now takes the typed amount 4, not the cart's 3. The receipt information in the
		// started intent carries the customer's defaults.
		click(d, R.id.activity_commoditydetail_buynowbutton);
		waitFor(() -> peekStarted() != null);
		Intent confirm = peekStarted();
		assertEquals(ConfirmorderActivity.class.getName(), confirm.getComponent().getClassName());
		assertTrue(confirm.getBooleanExtra("isDirectlyBuy", false));
		CommodityDetail line = ((List<CommodityDetail>) confirm.getSerializableExtra("commodityList")).get(0);
		assertEquals("P101 4.0 1.35", line.id + " " + line.count + " " + line.price);
		OrderReceiptsDetail receipt = (OrderReceiptsDetail) confirm.getSerializableExtra("receiptinfo");
		assertEquals("A001 月结30天 送货上门 上海华联超市有限公司", receipt.addressid + " " + receipt.sname + " " + receipt.tname + " " + receipt.invoicehead);
	}

	@Test
	public void detailAddsToTheCartLineEvenAtStockAndRefusesWithoutPrice() {
		SearchCommodityActivity s = searchFromHome("天池");
		ListView list = list(s, R.id.activity_search_commodity_mainlist);
		click(list, 2);
		CommodityDetailActivity d = open(CommodityDetailActivity.class);
		assertEquals("库存：有", text(d, R.id.activity_commoditydetail_stock));
		// 3 and then 36 merge into 39. The second add reports short stock yet still adds the
		// amount.
		type(d.getWindow().getDecorView(), R.id.activity_commoditydetail_number, "3");
		click(d, R.id.activity_commoditydetail_addtocatrtbutton);
		type(d.getWindow().getDecorView(), R.id.activity_commoditydetail_number, "36");
		click(d, R.id.activity_commoditydetail_addtocatrtbutton);
		assertEquals("商品库存不足，已加入购物车", lastToast());
		assertEquals("P127x39.0", cart(d));

		// Taps the search list again behind the open detail to open the price-less row 3. Its
		// refused add leaves the cart unchanged.
		click(list, 3);
		CommodityDetailActivity noPrice = open(CommodityDetailActivity.class);
		assertEquals("价格：暂无价格", text(noPrice, R.id.activity_commoditydetail_price));
		click(noPrice, R.id.activity_commoditydetail_addtocatrtbutton);
		assertEquals("商品无价格，加入购物车失败", lastToast());
		assertEquals("P127x39.0", cart(d));
	}

	@Test
	public void favouritesNextPageShowsItsRowsByTheFirstPagesRulesAfterAFailedAndARefusedPull() {
		// lisi's favourites span more than one page, so the failed and refused pulls are checked
		// on the favourites tab too.
		ContainerActivityGroup group = login("lisi");
		tapTab(group, 3);
		ListView list = list(group.getCurrentActivity(), R.id.activity_favorite_mainlist);
		waitFor(() -> rows(list).size() == 25);
		failedAndRefusedPullsThenNextPage(group, list);
		waitFor(() -> rows(list).size() == 30 && pictures(list).endsWith("P"));
		// Rows 26–30 show price and stock in the same form as the first page, with lisi's own
		// prices.
		assertEquals("[天池饮用天然水 350ml|¥1.27/瓶|库存：有, 天池饮用天然水 550ml|¥1.70/瓶|库存：无, 天池饮用天然水 1.5L|¥3.82/瓶|库存：有, "
				+ "天池饮用天然水 5L|¥8.42/桶|库存：有, 峨眉饮用天然水 350ml|¥1.27/瓶|库存：1,200瓶]", rows(list).subList(25, 30).toString());
	}

	@Test
	public void favouriteButtonRemovesAndAddsAndTheFavouritesTabReloadsOnReturn() {
		ContainerActivityGroup group = login("zhangsan");
		tapTab(group, 3);
		ListView favourites = list(group.getCurrentActivity(), R.id.activity_favorite_mainlist);
		waitFor(() -> rows(favourites).size() == 4);
		assertTrue(rows(favourites).get(0).startsWith("山泉饮用天然水 350ml"));
		click(favourites, 0);
		CommodityDetailActivity d = open(CommodityDetailActivity.class);

		// The detail's favourite button toggles: removing shows 收藏 and adding again shows 取消收藏,
		// each awaited because the server answers asynchronously.
		click(d, R.id.activity_commoditydetail_favoritebuttonbutton);
		waitFor(() -> "收藏".equals(text(d, R.id.activity_commoditydetail_favoritebuttontextview)));
		assertEquals("已从收藏夹删除", lastToast());
		click(d, R.id.activity_commoditydetail_favoritebuttonbutton);
		waitFor(() -> "取消收藏".equals(text(d, R.id.activity_commoditydetail_favoritebuttontextview)));
		assertEquals("收藏成功", lastToast());

		click(d, R.id.title_leftbutton);
		// Returning to the group reloads the favourites list. The commodity, removed and added
		// again, now comes last.
		returnTo(group);
		// removed and added again, so the reloaded list shows it last
		waitFor(() -> rows(favourites).size() == 4 && rows(favourites).get(3).startsWith("山泉饮用天然水 350ml"));
	}
}
