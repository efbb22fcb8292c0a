package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

import wa.android.libs.listview.WALoadListView;
import wa.android.saleorder.adapter.BottomGridViewAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderLineDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.salesorder.activity.ConfirmorderActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.MyOrderListActivity;
import wa.android.salesorder.activity.OrderDetailActivity;
import wa.android.salesorder.activity.OrderLineDetailActivity;

/** J18 order list, J19 order detail and reorder, J20 order line detail. */
public class OrdersTest extends AppTestBase {

	/** Logs in as zhangsan and taps the 我的订单 tab; returns the hosted page once its first page is shown. */
	private static MyOrderListActivity ordersTab() {
		ContainerActivityGroup group = login("zhangsan");
		GridView grid = (GridView) group.findViewById(R.id.activitygroup_grid);
		grid.performItemClick(((BottomGridViewAdapter) grid.getAdapter()).getViewList().get(1), 1, 0);
		MyOrderListActivity page = page(group);
		waitFor(() -> list(page).getAdapter() != null);
		return page;
	}

	private static WALoadListView list(MyOrderListActivity page) {
		return (WALoadListView) page.findViewById(R.id.activity_myorderlist_list);
	}

	/** The rows as shown: a date header, or "number status total listtotal" of an order. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView no = (TextView) row.findViewById(R.id.item_orderlist_orderno);
			s.append(no == null ? "[" + ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText() + "]"
					: no.getText() + " " + shown(row, R.id.item_orderlist_maintext) + " "
							+ shown(row, R.id.item_orderlist_total) + " " + shown(row, R.id.item_orderlist_listtotal));
			s.append('\n');
		}
		return s.toString();
	}

	private static int orders(ListView list) {
		return rows(list).split("SO").length - 1;
	}

	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Scrolls to the top (down = true) or the end and pulls the list on there. */
	private static void pull(ListView list, boolean down) {
		for (int i = 0; i < 50 && (down ? list.getFirstVisiblePosition() > 0 : list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			list.scrollListBy(down ? -300 : 300);
			idle();
		}
		long t = SystemClock.uptimeMillis();
		float dy = down ? 100 : -100;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 150 + dy, 0));
	}

	private static void search(MyOrderListActivity page, String text) {
		type(page.getWindow().getDecorView(), R.id.searchbar_edittext, text);
		View box = page.findViewById(R.id.searchbar_edittext);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** From the orders tab: searches the order number and taps the order found. */
	private static OrderDetailActivity openOrder(String orderno) {
		MyOrderListActivity page = ordersTab();
		search(page, orderno);
		waitFor(() -> orders(list(page)) == 1);
		tapRow(list(page), 2);
		return open(OrderDetailActivity.class);
	}

	@Test
	public void ordersTabListsGroupedOrdersSearchesAndOpensOne() {
		MyOrderListActivity page = ordersTab();
		assertEquals("我的订单", text(page, R.id.title_name));
		assertEquals(25, orders(list(page)));
		assertTrue(rows(list(page)).startsWith("[2025-06-18]\nSO20250618002 待审核 合计¥201.00 共1种商品\n"
				+ "SO20250618001 待审核 合计¥642.50 共2种商品\n[2025-06-12]\n"));

		search(page, "SO20250506");
		waitFor(() -> orders(list(page)) == 3);
		assertEquals("[2025-05-06]\nSO20250506003 部分发货 合计¥1,785.00 共2种商品\nSO20250506002 已发货 合计¥43.20 共1种商品\n"
				+ "SO20250506001 已发货 合计¥292.50 共1种商品\n", rows(list(page)));

		tapRow(list(page), 3);
		OrderDetailActivity detail = open(OrderDetailActivity.class);
		assertEquals("SO20250506002", text(detail, R.id.activity_orderdetail_number_text));
	}

	@Test
	public void endOfListLoadsPagesUntilNoneIsLeftAndPullingRefreshes() {
		MyOrderListActivity page = ordersTab();
		pull(list(page), false);
		waitFor(() -> orders(list(page)) == 30);
		assertTrue(rows(list(page)).endsWith("[2025-03-03]\nSO20250303002 已完成 合计¥1,434.00 共2种商品\nSO20250303001 已完成 合计¥1,610.60 共3种商品\n"));
		// The page past the end comes back empty; the next pull is refused without asking.
		pull(list(page), false);
		waitFor(() -> list(page).getLastVisiblePosition() == list(page).getCount() - 1);
		pull(list(page), false);
		waitFor(() -> "没有更多数据".equals(lastToast()));
		assertEquals(30, orders(list(page)));

		pull(list(page), true);
		waitFor(() -> orders(list(page)) == 25);
	}

	@Test
	public void emptySearchIsRefusedClearButtonEmptiesAndNoMatchShowsNoDataPanel() {
		MyOrderListActivity page = ordersTab();
		type(page.getWindow().getDecorView(), R.id.searchbar_edittext, "SO");
		View clear = page.findViewById(R.id.searchbar_cancelbutton);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", text(page, R.id.searchbar_edittext));
		assertEquals(View.GONE, clear.getVisibility());
		search(page, "");
		assertEquals("搜索条件不能为空", lastToast());

		search(page, "SO1999");
		waitFor(() -> page.findViewById(R.id.activity_myorderlist_nodata_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(page).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderDetailShowsLinesOpensALineAndReordersChosenLines() {
		OrderDetailActivity detail = openOrder("SO20250506003");
		assertEquals("部分发货", text(detail, R.id.activity_orderdetail_state_text));
		assertEquals("下单时间：2025-05-06", text(detail, R.id.activity_orderdetail_date_text));
		assertEquals("合计：¥1,785.00", text(detail, R.id.activity_orderdetail_total_text));
		ListView lines = (ListView) detail.findViewById(R.id.activity_orderdetail_mainlist);
		assertEquals(2, lines.getAdapter().getCount());
		View line = lines.getAdapter().getView(1, null, lines);
		assertEquals("柔云抽纸 3层×10包 ¥26.50/提 50提", shown(line, R.id.item_checkedcommodity_name) + " "
				+ shown(line, R.id.item_checkedcommodity_price) + " " + shown(line, R.id.item_checkedcommodity_amount));

		tapRow(lines, 1);
		waitFor(() -> peekStarted() != null);
		assertEquals(OrderLineDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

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
		assertEquals(1, chosen.size());
		assertEquals("P901 26.50 1.0", chosen.get(0).id + " " + chosen.get(0).price + " " + chosen.get(0).count);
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
		assertEquals("柔云抽纸 3层×10包", text(line, R.id.activity_orderlinedetail_name));
		assertEquals("数量：50提", text(line, R.id.activity_orderlinedetail_amount));
		assertEquals("编码：SP0901", text(line, R.id.activity_orderlinedetail_code));
		assertEquals("状态：部分发货", text(line, R.id.activity_orderlinedetail_status));
		StringBuilder info = new StringBuilder();
		android.view.ViewGroup panel = (android.view.ViewGroup) line.findViewById(R.id.activity_orderlinedetail_infopanel);
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (panel.getChildAt(i).findViewById(R.id.item_receipt_title) != null) {
				info.append(shown(panel.getChildAt(i), R.id.item_receipt_title)).append('=')
						.append(shown(panel.getChildAt(i), R.id.item_receipt_info)).append(' ');
			}
		}
		assertEquals("含税单价=¥26.50 无税单价=¥23.45 税率=13% 价税合计=¥1325.00 已发货=25提 已签收=0提 已退货=0提 ", info.toString());
	}
}
