/*
 * Tests the 我的订单 tab, order detail and order line detail against a server started from a data
 * file. The fields page, list and group hold the tab's activity and list and must be set, by
 * ordersTab or by the test itself, before rows, orders, pull or search are called. rows renders
 * the adapter's rows between its first and last positions, one line each, and orders counts order
 * numbers in that text. pull scrolls to one end and sends a short drag to refresh or load more.
 * Tests stop the server and restart it on the same port to make a load fail and then succeed.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.salesorder.activity.ConfirmorderActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.OrderDetailActivity;
import wa.android.salesorder.activity.OrderLineDetailActivity;
import wa.android.server.WAServerStandIn;

/** J18 order list, J19 order detail and reorder, J20 order line detail. */
public class OrdersTest extends AppTestBase {
	private android.app.Activity page;
	private ListView list;
	private ContainerActivityGroup group;

	/** Logs in, taps the 我的订单 tab and waits for the first page. */
	private void ordersTab() {
		group = login("zhangsan");
		tapTab(group, 1);
		page = group.getCurrentActivity();
		list = (ListView) page.findViewById(R.id.activity_myorderlist_list);
		// The adapter is set only when the first page has arrived.
		waitFor(() -> list.getAdapter() != null);
	}

	/** The rows as shown: [date] headers and "number status total listtotal" orders. */
	private String rows() {
		StringBuilder s = new StringBuilder();
		// The loop skips the adapter's first and last positions. Position 1 is then a date header,
		// shown as "[date]", and order rows join four texts. getView with a null convertView
		// builds a fresh row, so rows off screen are read too.
		for (int i = 1; i < list.getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(row.findViewById(R.id.item_orderlist_orderno) == null ? "[" + ((TextView) ((ViewGroup) row).getChildAt(0)).getText() + "]"
					: texts(row, R.id.item_orderlist_orderno, R.id.item_orderlist_maintext, R.id.item_orderlist_total, R.id.item_orderlist_listtotal)).append('\n');
		}
		return s.toString();
	}

	private int orders() {
		// Splitting on "SO" gives one more piece than there are order numbers. For example, "SO1
		// a\nSO2 b\n" splits into three pieces, which counts 2 orders.
		return rows().split("SO").length - 1;
	}

	private static String texts(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with single spaces, and none comes before the first.
			s.append(s.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static void tapRow(ListView list, int position) {
		// The click goes to the item click listener with a freshly built row, so it works at any
		// position, whether the row is on screen or not.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Scrolls to the top (down) or the end and pulls the list on there. */
	private void pull(boolean down) {
		// The list scrolls 300 px per step, for at most 50 steps, and the main looper runs 20 ms
		// after each step so the visible positions update. It stops at the top for a pull down, or
		// when the last position is visible for a pull up.
		for (int i = 0; i < 50 && (down ? list.getFirstVisiblePosition() > 0 : list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			list.scrollListBy(down ? -300 : 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// DOWN is sent at y=150, and MOVE and UP at y=250 for a pull down or y=50 for a pull up,
		// with event times 0, 1 and 2 ms.
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, moves[i], 50, 150 + (i == 0 ? 0 : down ? 100 : -100), 0));
		}
	}

	private void search(String text) {
		type(page.getWindow().getDecorView(), R.id.searchbar_edittext, text);
		View box = page.findViewById(R.id.searchbar_edittext);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** From the orders tab: searches the order number and taps the order found. */
	private OrderDetailActivity openOrder(String orderno) {
		ordersTab();
		search(orderno);
		// Once exactly one order matches, position 0 is the list's first row, 1 the date header
		// and 2 the order.
		waitFor(() -> orders() == 1);
		tapRow(list, 2);
		return open(OrderDetailActivity.class);
	}

	@Test
	public void ordersTabListsGroupedOrdersSearchesAndOpensOne() {
		ordersTab();
		assertEquals("我的订单", text(page, R.id.title_name));
		assertEquals(25, orders());
		assertTrue(rows().startsWith("[2025-06-18]\nSO20250618002 待审核 合计¥201.00 共1种商品\nSO20250618001 "));

		search("SO20250506");
		// The search matches the three orders of 2025-05-06, so position 3 is the second one,
		// SO20250506002.
		waitFor(() -> orders() == 3);
		assertEquals("[2025-05-06]\nSO20250506003 部分发货 合计¥1,785.00 共2种商品\nSO20250506002 已发货 合计¥43.20 共1种商品\n"
				+ "SO20250506001 已发货 合计¥292.50 共1种商品\n", rows());
		tapRow(list, 3);
		assertEquals("SO20250506002", text(open(OrderDetailActivity.class), R.id.activity_orderdetail_number_text));
	}

	@Test
	public void endOfListLoadsPagesUntilNoneIsLeftAndPullingRefreshes() {
		ordersTab();
		pull(false);
		// A pull at the end loads a second page of five orders, bringing the total to 30.
		waitFor(() -> orders() == 30);
		assertTrue(rows().endsWith("\nSO20250303001 已完成 合计¥1,610.60 共3种商品\n"));
		// An order opened and back: the main screen resumes and shows the first page once.
		tapRow(list, 2);
		open(OrderDetailActivity.class).finish();
		new Instrumentation().callActivityOnPause(group);
		new Instrumentation().callActivityOnResume(group);
		// The wait is for the count to leave 30 before checking 25, so the assertion does not read
		// the list before the reload.
		waitFor(() -> orders() != 30);
		assertEquals(25, orders());
		// Pulls go on (one page past the end comes back empty) until one is refused.
		waitFor(() -> {
			pull(false);
			return "没有更多数据".equals(lastToast());
		});
		// The refused pull leaves the 30 orders in place, and a pull down at the top reloads only
		// the first 25.
		assertEquals(30, orders());
		pull(true);
		waitFor(() -> orders() == 25);
	}

	@Test
	public void ordersFoundAndPagesLoadedAfterTheServerWasUnreachableAreShown() throws Exception {
		group = login("zhangsan");
		int port = server.getPort();
		// The first page does not come: a search once the server is back shows the orders found.
		server.stop();
		tapTab(group, 1);
		page = group.getCurrentActivity();
		list = (ListView) page.findViewById(R.id.activity_myorderlist_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The server is restarted on the same port, so the saved address still reaches it.
		server = WAServerStandIn.start(port, new File("stubs/wa-server-data.txt"));
		search("SO2025");
		waitFor(() -> orders() == 25);

		// A page that does not come is loaded by the next pull.
		server.stop();
		pull(false);
		// The footer is the adapter's last position. After the failed load it shows
		// ScrollUpToLoadMore again, so the next pull retries.
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadlistviewfooter_stateTextView);
		waitFor(() -> page.getString(R.string.ScrollUpToLoadMore).equals(footer.getText().toString()));
		server = WAServerStandIn.start(port, new File("stubs/wa-server-data.txt"));
		pull(false);
		waitFor(() -> orders() == 30);
	}

	@Test
	public void emptySearchIsRefusedClearButtonEmptiesAndNoMatchShowsNoDataPanel() {
		ordersTab();
		// Any typed text shows the cancel button, and tapping it empties the box.
		type(page.getWindow().getDecorView(), R.id.searchbar_edittext, "SO");
		View clear = page.findViewById(R.id.searchbar_cancelbutton);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", text(page, R.id.searchbar_edittext));
		search("");
		assertEquals("搜索条件不能为空", lastToast());

		search("SO1999");
		// A search that matches nothing shows the no-data panel and hides the list.
		waitFor(() -> page.findViewById(R.id.activity_myorderlist_nodata_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderDetailShowsLinesOpensALineAndReordersChosenLines() {
		OrderDetailActivity detail = openOrder("SO20250506003");
		assertEquals("部分发货 下单时间：2025-05-06 合计：¥1,785.00", texts(detail.getWindow().getDecorView(), R.id.activity_orderdetail_state_text,
				R.id.activity_orderdetail_date_text, R.id.activity_orderdetail_total_text));
		ListView lines = (ListView) detail.findViewById(R.id.activity_orderdetail_mainlist);
		assertEquals(2, lines.getCount());
		View line = lines.getAdapter().getView(1, null, lines);
		assertEquals("柔云抽纸 3层×10包 ¥26.50/提 50提", texts(line, R.id.item_checkedcommodity_name, R.id.item_checkedcommodity_price, R.id.item_checkedcommodity_amount));
		tapRow(lines, 1);
		waitFor(() -> peekStarted() != null);
		assertEquals(OrderLineDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// 选择 shows the check boxes (all checked); one line stays chosen and is reordered.
		detail.findViewById(R.id.title_rightbutton).performClick();
		assertEquals("订购", text(detail, R.id.title_rightbutton));
		assertEquals(View.VISIBLE, line.findViewById(R.id.item_checkedcommodity_checkbox).getVisibility());
		tapRow(lines, 0);
		detail.findViewById(R.id.title_rightbutton).performClick();
		waitFor(() -> peekStarted() != null);
		Intent confirm = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConfirmorderActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("orderdetail", confirm.getStringExtra("from"));
		List<CommodityDetail> chosen = (List<CommodityDetail>) confirm.getSerializableExtra("commodityList");
		// Priced by queryCommodityPrice (the order's lines carry no price accuracy); the quantity starts at 1.
		assertEquals("[P901 26.50/2 1.0]", "[" + chosen.get(0).id + " " + chosen.get(0).price + "/" + chosen.get(0).priceacc + " " + chosen.get(0).count + "]" + (chosen.size() > 1 ? "+" : ""));
		OrderReceiptsDetail receipt = (OrderReceiptsDetail) confirm.getSerializableExtra("receiptinfo");
		assertEquals("A001 月结30天 送货上门", receipt.addressid + " " + receipt.sname + " " + receipt.tname);

		tapRow(lines, 1);
		detail.findViewById(R.id.title_rightbutton).performClick();
		assertEquals(detail.getString(R.string.choose_no_goods), lastToast());
		assertNull(peekStarted());
	}

	@Test
	public void orderLineDetailShowsQuantitiesPricesAndExecution() {
		OrderDetailActivity detail = openOrder("SO20250506003");
		tapRow((ListView) detail.findViewById(R.id.activity_orderdetail_mainlist), 1);
		OrderLineDetailActivity line = open(OrderLineDetailActivity.class);
		assertEquals("柔云抽纸 3层×10包 数量：50提 编码：SP0901 状态：部分发货", texts(line.getWindow().getDecorView(), R.id.activity_orderlinedetail_name,
				R.id.activity_orderlinedetail_amount, R.id.activity_orderlinedetail_code, R.id.activity_orderlinedetail_status));
		StringBuilder info = new StringBuilder();
		ViewGroup panel = (ViewGroup) line.findViewById(R.id.activity_orderlinedetail_infopanel);
		// Each info row is followed by another child, so the step of 2 reads only the rows, and
		// each gives title and info ending in '|'.
		for (int i = 0; i < panel.getChildCount(); i += 2) {
			info.append(texts(panel.getChildAt(i), R.id.item_receipt_title, R.id.item_receipt_info)).append('|');
		}
		// The total is 26.50 × 50 = 1325.00, and the price without tax is 26.50 / 1.13 ≈ 23.45.
		assertEquals("含税单价 ¥26.50|无税单价 ¥23.45|税率 13%|价税合计 ¥1325.00|已发货 25提|已签收 0提|已退货 0提|", info.toString());
	}
}
