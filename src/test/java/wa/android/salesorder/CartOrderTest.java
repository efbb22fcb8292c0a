/*
 * Logs in as zhangsan against the test server and follows orders from the cart through the
 * confirmation form to the server's answer and the order list. The helpers store cart lines
 * directly with ShoppingCart, switch tabs through the container, read screens as "|"-joined
 * visible texts and read or press the form's rows by position. The expected strings come from the
 * server's data: prices, receipt choices, selling companies and credit lines. Results from pick
 * screens are handed back to the form by receiveResult, and waitFor(() -> true) idles the main
 * looper once so posted work runs.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.salesorder.activity.CommodityDetailActivity;
import wa.android.salesorder.activity.ConfirmorderActivity;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.activity.CreditDetailActivity;
import wa.android.salesorder.activity.MyOrderListActivity;
import wa.android.salesorder.activity.OrderDetailActivity;
import wa.android.salesorder.activity.ReceiptInfoActivity;
import wa.android.salesorder.activity.SOSettingActivity;
import wa.android.salesorder.activity.ShoppingcartActivity;
import wa.android.salesorder.tools.ShoppingCart;

/** J14 cart, J15 confirm and send an order, J16 receipt choices, J17 credit. */
public class CartOrderTest extends AppTestBase {

	/** A cart line as the commodity list stores it: a copy of its row with a quantity. */
	private static CommodityDetail line(String id, String name, String price, String unit, float count) {
		CommodityDetail c = new CommodityDetail();
		// id doubles as iconid; the code drops the id's first letter, so P101 gives SP0101.
		c.id = c.iconid = id;
		c.code = "SP0" + id.substring(1);
		c.name = name;
		c.currency = "¥";
		// price and priceshow carry the same text; the server may price the same id differently,
		// as P201 at 2.20 against 2.50 stored.
		c.price = c.priceshow = price;
		c.priceacc = "2";
		c.stock = "480";
		c.stockacc = "0";
		c.unit = unit;
		c.stocktype = "1";
		// count is the line's quantity, a float, so 1200 can test thousands grouping on screen.
		c.count = count;
		return c;
	}

	private static CommodityDetail water(float count) {
		return line("P101", "山泉饮用天然水 350ml", "1.35", "瓶", count);
	}

	/** Stores the lines as the logged-in user's cart and taps the 购物车 tab. */
	private static ShoppingcartActivity cart(ContainerActivityGroup group, CommodityDetail... lines) {
		ShoppingCart.writeShoppingCart(group, new ArrayList<CommodityDetail>(Arrays.asList(lines)));
		// Index 2 of the tab bar is the cart; tapping it builds the cart page from the stored
		// lines.
		tapTab(group, 2);
		// The condition holds at once, so this only idles the main looper one time before the page
		// is read.
		waitFor(() -> true);
		return page(group);
	}

	/** Logs in, fills the cart, taps 结算 and opens the confirmation it leads to. */
	private static ConfirmorderActivity checkout(ContainerActivityGroup group, CommodityDetail... lines) {
		// The cart's right title button is 结算.
		cart(group, lines).findViewById(R.id.title_rightbutton).performClick();
		return open(ConfirmorderActivity.class);
	}

	/** The visible texts under a view, each followed by "|" (empty ones left out). */
	private static String texts(View v) {
		// GONE and INVISIBLE views both drop out together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// EditTexts are TextViews too, so typed quantities appear in the result.
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			return text.length() == 0 ? "" : text + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String texts(Activity a, int id) {
		return texts(a.findViewById(id));
	}

	private static String goods(ConfirmorderActivity confirm) {
		return texts(confirm, R.id.activity_confirmorder_commodityinfogroup);
	}

	private static String header(ConfirmorderActivity confirm) {
		return texts(confirm, R.id.activity_confirmorder_receiptinfogroup);
	}

	/** The n-th row of a group of the order form (rows and separators alternate). */
	private static View row(ConfirmorderActivity confirm, int groupId, int n) {
		// Child 0 of the group holds the rows; row n is at child 2n because a separator follows
		// each row, e.g. row 2 (settle mode) is child 4.
		return ((ViewGroup) ((ViewGroup) confirm.findViewById(groupId)).getChildAt(0)).getChildAt(2 * n);
	}

	/** The n-th order data row: 0 date, 1 address, 2 settle mode, 3 transport mode, 4 invoice. */
	private static View row(ConfirmorderActivity confirm, int n) {
		return row(confirm, R.id.activity_confirmorder_receiptinfogroup, n);
	}

	private static EditText quantity(ConfirmorderActivity confirm, int n) {
		return (EditText) row(confirm, R.id.activity_confirmorder_commodityinfogroup, n).findViewById(R.id.item_commoditylist_inorder_amountedit);
	}

	private static void delete(ConfirmorderActivity confirm, int n) {
		row(confirm, R.id.activity_confirmorder_commodityinfogroup, n).findViewById(R.id.item_commoditylist_inorder_deletebutton).performClick();
		// The delete button asks first; the positive button of that dialog removes the line.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static void pickDate(ConfirmorderActivity confirm, LocalDate date) {
		row(confirm, 0).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence getMonthValue() - 1.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static void tapDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	private static void confirm(ConfirmorderActivity confirm) {
		confirm.findViewById(R.id.title_rightbutton).performClick();
		// The title changes from 新订单 to 订单确认 once the server accepts the check; a refusal leaves
		// 新订单 and this wait fails after its 20 s.
		waitFor(() -> "订单确认".equals(text(confirm, R.id.title_name)));
	}

	/** 提交, then waits for the dialog the reply shows and returns its title. */
	private static String submit(ConfirmorderActivity confirm) {
		// Kept so the wait below only accepts a dialog shown after the tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.title_rightbutton).performClick();
		// ProgressDialog is an AlertDialog, so the progress shown while sending must be skipped to
		// reach the dialog of the answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Taps the form's n-th row, waits for its dialog with this title and picks the item. */
	private static void choose(ConfirmorderActivity confirm, int n, String title, int item) {
		row(confirm, n).performClick();
		// The list dialog opens after a reply, so its title is awaited before an item is picked;
		// item numbers count from 0.
		waitFor(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String creditText(ConfirmorderActivity confirm) {
		// The form's bottom button opens the credit screen.
		confirm.findViewById(R.id.activity_confirmorder_down_button).performClick();
		CreditDetailActivity credit = open(CreditDetailActivity.class);
		return texts(credit, R.id.activity_creditdetail_mainpanel);
	}

	/** How many of the process's open files are in the app's files folder, which holds the carts. */
	private static long openCartFiles(Context c) throws IOException {
		// Resolved to its real path because the links under /proc/self/fd name real paths.
		Path files = c.getFilesDir().toPath().toRealPath();
		// Linux only: each entry is a link to what that descriptor has open.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).startsWith(files);
				} catch (IOException e) {
					// A descriptor closed between the listing and this read, or one that is not a
					// link, is not counted.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void cartListsEditsAndChecksOutItsLines() throws IOException {
		ContainerActivityGroup group = login("zhangsan");
		ShoppingcartActivity cart = cart(group, water(10), line("P201", "红星可乐 330ml", "2.50", "罐", 3));
		assertEquals(0, openCartFiles(cart)); // the home page's check and the cart's read closed the file
		assertEquals("山泉饮用天然水 350ml|编码：SP0101|¥1.35/瓶|10瓶|红星可乐 330ml|编码：SP0201|¥2.50/罐|3罐|",
				texts(cart, R.id.activity_shoppingcart_mainlist));
		// Two lines make 2种; the total is 10 × 1.35 + 3 × 2.50 = 13.50 + 7.50 = 21, shown with
		// four decimals.
		assertEquals("2种", text(cart, R.id.activity_shoppongcart_classno_text));
		assertEquals("¥21.0000", text(cart, R.id.activity_shoppongcart_amount_text));

		// The left title button toggles edit mode, where the rows have quantity fields and delete
		// buttons.
		cart.findViewById(R.id.title_leftbutton).performClick();
		ViewGroup rows = (ViewGroup) cart.findViewById(R.id.activity_shoppingcart_mainlist);
		((EditText) rows.getChildAt(1).findViewById(R.id.item_commodityselected_amount_edittext)).setText("5");
		rows.getChildAt(0).findViewById(R.id.item_commodityselected_delete_button).performClick();
		// After the delete only the cola line is left: 5 × 2.50 = 12.50.
		assertEquals("1种", text(cart, R.id.activity_shoppongcart_classno_text));
		assertEquals("¥12.5000", text(cart, R.id.activity_shoppongcart_amount_text));
		// Leaving edit mode stores the edits and redraws the read-only rows.
		cart.findViewById(R.id.title_leftbutton).performClick();
		assertEquals("红星可乐 330ml|编码：SP0201|¥2.50/罐|5罐|", texts(cart, R.id.activity_shoppingcart_mainlist));
		// The cart tab's badge counts lines, not units.
		assertEquals("1", tabs(group).get(2).amount.getText().toString());

		// Tapping a read-only row asks the server for the commodity and starts the detail screen
		// with its answer, which prices P201 at 2.20.
		rows.getChildAt(0).performClick();
		waitFor(() -> peekStarted() != null);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		QueryCommodityDetail shown = (QueryCommodityDetail) detail.getSerializableExtra("commoditydetail");
		assertEquals("P201 红星可乐 330ml 2.20", shown.id + " " + shown.name + " " + shown.price);

		// Left while editing (the 设置 tab opens its own screen) and back: the list is read-only and 结算 goes on.
		cart.findViewById(R.id.title_leftbutton).performClick();
		tapTab(group, 4);
		assertEquals(SOSettingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// A pause and resume of the container, as when the settings screen is left; afterwards the
		// cart must be read-only again for 结算 to proceed.
		system.callActivityOnPause(group);
		system.callActivityOnResume(group);
		cart.findViewById(R.id.title_rightbutton).performClick();
		ConfirmorderActivity confirm = open(ConfirmorderActivity.class);
		assertEquals("删除|红星可乐 330ml|编码:SP0201|¥2.20/罐|5|", goods(confirm)); // the customer's price now
	}

	@Test
	public void confirmationChecksAndSendsTheOrderThenListsIt() {
		ContainerActivityGroup group = login("zhangsan");
		ConfirmorderActivity confirm = checkout(group, water(10), line("P501", "清风去屑洗发水 400ml", "35.00", "瓶", 2));
		// Defaults of a new form: a due date seven days ahead and the customer's first address,
		// settle mode, transport mode and invoice title.
		assertEquals("期望到货日期|" + LocalDate.now().plusDays(7) + "|收货地址|上海市黄浦区南京东路100号 华联超市收货部|结算方式|月结30天|"
				+ "运输方式|送货上门|发票信息|上海华联超市有限公司|", header(confirm));
		assertEquals("删除|山泉饮用天然水 350ml|编码:SP0101|¥1.35/瓶|10|删除|清风去屑洗发水 400ml|编码:SP0501|¥35.00/瓶|2|", goods(confirm));
		// 10 × 1.35 + 2 × 35.00 = 13.50 + 70.00 = 83.50.
		assertEquals("金额: ¥83.5000", text(confirm, R.id.activity_confirmorder_total_static));

		quantity(confirm, 1).setText("3");
		// Quantity edits update the total at once: 13.50 + 3 × 35.00 = 118.50.
		assertEquals("金额: ¥118.5000", text(confirm, R.id.activity_confirmorder_total_static));
		// Item 2 of the settle list is 银行承兑汇票 and item 1 of the transport list 客户自提, as the
		// checked header below shows.
		choose(confirm, 2, "结算方式", 2);
		choose(confirm, 3, "运输方式", 1);
		LocalDate later = LocalDate.now().plusDays(30);
		pickDate(confirm, later);
		type(confirm.getWindow().getDecorView(), R.id.activity_confirmorder_remarktext, "下午送货");

		confirm(confirm);
		assertEquals("期望到货日期|" + later + "|收货地址|上海市黄浦区南京东路100号 华联超市收货部|结算方式|银行承兑汇票|运输方式|客户自提|"
				+ "发票信息|上海华联超市有限公司|", header(confirm));
		// The checked form splits the goods into one order per selling company, each with its own
		// subtotal.
		assertEquals("备注|下午送货|订单1|华东食品饮料销售公司|¥13.50|山泉饮用天然水 350ml|¥1.35/瓶*10|小计:¥13.50|"
				+ "订单2|华东日化销售公司|¥105.00|清风去屑洗发水 400ml|¥35.00/瓶*3|小计:¥105.00|", goods(confirm));
		assertEquals("合计: 2种", text(confirm, R.id.activity_confirmorder_total_static_checked));

		assertEquals("订单提交成功", submit(confirm));
		// A successful send empties the stored cart before the dialog is dismissed.
		assertTrue(ShoppingCart.readShoppingCart(group).isEmpty());
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		// OK on the dialog starts the container again and finishes the form; the test delivers
		// that intent to the container by hand.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContainerActivityGroup.class.getName(), back.getComponent().getClassName());
		assertTrue(confirm.isFinishing());
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnNewIntent(group, back);
		system.callActivityOnResume(group);
		// The container comes back on tab 1, the order list, and the cart badge shows no lines.
		assertTrue(tabs(group).get(1).name.isSelected());
		assertEquals("0", tabs(group).get(2).amount.getText().toString());
		MyOrderListActivity orders = page(group);
		ListView list = (ListView) orders.findViewById(R.id.activity_myorderlist_list);
		// Waits for more than three rows, since the two new orders are rows 2 and 3.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Shared start of both new rows: status 待审核, a code of SO, today's date as yyyyMMdd, 9 and
		// two digits, then today's date and the total.
		String order = "待审核\\|SO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "9\\d\\d\\|" + LocalDate.now() + "\\|合计¥";
		// The 105.00 order is listed before the 13.50 one.
		assertTrue(texts(list.getAdapter().getView(2, null, list)).matches(order + "105.00\\|共1种商品\\|"));
		assertTrue(texts(list.getAdapter().getView(3, null, list)).matches(order + "13.50\\|共1种商品\\|"));
	}

	@Test
	public void receiptChoicesComeBackToTheOrderAndAreSent() {
		ContainerActivityGroup group = login("zhangsan");
		ConfirmorderActivity confirm = checkout(group, water(2));
		// Row 1 is the address; its pick screen is ReceiptInfoActivity titled 收货地址.
		row(confirm, 1).performClick();
		ReceiptInfoActivity addresses = open(ReceiptInfoActivity.class);
		assertEquals("收货地址", text(addresses, R.id.title_name));
		ListView list = (ListView) addresses.findViewById(R.id.activity_receiptinfo_infolist);
		assertEquals("上海市黄浦区南京东路100号 华联超市收货部|上海市浦东新区金桥路888号 华联配送仓库|", texts(list));
		// The icon marks the form's current choice, here the first address.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_receiptinfo_icon).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.item_receiptinfo_icon).getVisibility());
		// Picking an item finishes the screen with its result at once.
		shadowOf(list).performItemClick(1);
		assertTrue(addresses.isFinishing());
		// Robolectric does not route the result back by itself, so it is passed to the form with
		// the screen's own result code and intent.
		shadowOf(confirm).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("收货地址|上海市浦东新区金桥路888号 华联配送仓库|", texts(row(confirm, 1)));

		row(confirm, 4).performClick();
		ReceiptInfoActivity invoices = open(ReceiptInfoActivity.class);
		assertEquals("发票信息", text(invoices, R.id.title_name));
		assertEquals("上海华联超市有限公司|上海华联超市有限公司南京路分店|", texts(invoices, R.id.activity_receiptinfo_infolist));
		// Invoice titles can also be typed; the right title button returns the typed text.
		type(invoices.getWindow().getDecorView(), R.id.activity_receiptinfo_edittext, "华联超市浦东仓");
		invoices.findViewById(R.id.title_rightbutton).performClick();
		shadowOf(confirm).receiveResult(invoices.getIntent(), shadowOf(invoices).getResultCode(), shadowOf(invoices).getResultIntent());
		assertEquals("发票信息|华联超市浦东仓|", texts(row(confirm, 4)));

		// The checked form keeps both choices.
		confirm(confirm);
		assertEquals("收货地址|上海市浦东新区金桥路888号 华联配送仓库|", texts(row(confirm, 1)));
		assertEquals("发票信息|华联超市浦东仓|", texts(row(confirm, 4)));
	}

	@Test
	public void lineOf1200SurvivesEditingAndIsCheckedAndSavedAs1200() {
		ContainerActivityGroup group = login("zhangsan");
		ShoppingcartActivity cart = cart(group, line("P201", "红星可乐 330ml", "2.20", "罐", 1200));
		cart.findViewById(R.id.title_leftbutton).performClick();
		// The edit field shows the quantity with thousands grouping.
		assertEquals("1,200", text(cart, R.id.item_commodityselected_amount_edittext));
		cart.findViewById(R.id.title_leftbutton).performClick();
		assertEquals("红星可乐 330ml|编码：SP0201|¥2.20/罐|1,200罐|", texts(cart, R.id.activity_shoppingcart_mainlist));

		cart.findViewById(R.id.title_rightbutton).performClick();
		ConfirmorderActivity confirm = open(ConfirmorderActivity.class);
		// The form reads the grouped text back as 1200 and shows it grouped again.
		assertEquals("1,200", quantity(confirm, 0).getText().toString());
		confirm(confirm);
		// 1200 × 2.20 = 2,640.00.
		assertTrue(goods(confirm).endsWith("|红星可乐 330ml|¥2.20/罐*1,200|小计:¥2,640.00|"));
		assertEquals("订单提交成功", submit(confirm));
		// Cancel dismisses the dialog without OK, so the container is not restarted and tab 1 is
		// opened by tapping.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		tapTab(group, 1);
		ListView orders = (ListView) page(group).findViewById(R.id.activity_myorderlist_list);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 2);
		// New orders are listed from row 2 on.
		orders.performItemClick(orders.getAdapter().getView(2, null, orders), 2, 0);
		ListView lines = (ListView) open(OrderDetailActivity.class).findViewById(R.id.activity_orderdetail_mainlist);
		waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		// The saved line comes back from the server as 1,200 units.
		assertEquals("红星可乐 330ml|¥2.20/罐|1,200罐|", texts(lines.getAdapter().getView(0, null, lines)));
	}

	@Test
	public void choicesStayAfterCancelAndTheNextCheckSendsThem() {
		ContainerActivityGroup group = login("zhangsan");
		ConfirmorderActivity confirm = checkout(group, water(2));
		LocalDate due = LocalDate.now().plusDays(20);
		pickDate(confirm, due);
		row(confirm, 1).performClick();
		ReceiptInfoActivity addresses = open(ReceiptInfoActivity.class);
		shadowOf((ListView) addresses.findViewById(R.id.activity_receiptinfo_infolist)).performItemClick(1);
		// Result code 1 is passed here rather than the screen's own, and the header below shows
		// the form still takes the pick.
		shadowOf(confirm).receiveResult(addresses.getIntent(), 1, shadowOf(addresses).getResultIntent());
		row(confirm, 4).performClick();
		ReceiptInfoActivity invoices = open(ReceiptInfoActivity.class);
		shadowOf((ListView) invoices.findViewById(R.id.activity_receiptinfo_infolist)).performItemClick(1);
		shadowOf(confirm).receiveResult(invoices.getIntent(), 1, shadowOf(invoices).getResultIntent());
		// Settle item 0 is 现金结算.
		choose(confirm, 2, "结算方式", 0);
		choose(confirm, 3, "运输方式", 1);
		String chosen = "期望到货日期|" + due + "|收货地址|上海市浦东新区金桥路888号 华联配送仓库|结算方式|现金结算|运输方式|客户自提|"
				+ "发票信息|上海华联超市有限公司南京路分店|";

		confirm(confirm);
		// The left title button goes back from the checked form to the editable one.
		confirm.findViewById(R.id.title_leftbutton).performClick();
		assertEquals(chosen, header(confirm));
		row(confirm, 0).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the chosen due date, its zero-based month converted back.
		assertEquals(due, LocalDate.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth() + 1, picker.getDatePicker().getDayOfMonth()));
		picker.cancel();
		row(confirm, 4).performClick();
		ListView titles = (ListView) open(ReceiptInfoActivity.class).findViewById(R.id.activity_receiptinfo_infolist);
		// The invoice list marks the second title, the one chosen before the check.
		assertEquals(View.INVISIBLE, titles.getChildAt(0).findViewById(R.id.item_receiptinfo_icon).getVisibility());
		assertEquals(View.VISIBLE, titles.getChildAt(1).findViewById(R.id.item_receiptinfo_icon).getVisibility());

		// A second check keeps every choice and the order is accepted.
		confirm(confirm);
		assertEquals(chosen, header(confirm));
		assertEquals("订单提交成功", submit(confirm));
	}

	@Test
	public void creditShowsEachLineAndItsUsedGrowsAfterAnOrder() {
		ContainerActivityGroup group = login("zhangsan");
		// 100 bottles at 1.35 add 135 to the credit used.
		ConfirmorderActivity confirm = checkout(group, water(100));
		String before = creditText(confirm);
		// Groups 1 and 2 are the available and used amounts of the first credit line; the rest of
		// the text only has to match its shape.
		String line = "华东信用区:上海华联\\|饮料\\|订单控制\\|可用额度：¥([\\d.]+)\\|已用额度：¥([\\d.]+)\\|"
				+ "食品\\|订单控制\\|.*酒水\\|发货控制\\|.*日化信用区:上海华联\\|日化\\|订单控制\\|.*";
		Matcher m = Pattern.compile(line).matcher(before);
		assertTrue(before, m.matches());
		double used = Double.parseDouble(m.group(2));
		// Available plus used is the line's limit, 20000.
		assertEquals(20000, Double.parseDouble(m.group(1)) + used, 0.001);

		confirm(confirm);
		assertEquals("订单提交成功", submit(confirm));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		m = Pattern.compile(line).matcher(creditText(confirm));
		assertTrue(m.matches());
		// Used grows by the order's 100 × 1.35 = 135.
		assertEquals(used + 135, Double.parseDouble(m.group(2)), 0.001);
	}

	@Test
	public void cartRefusesToCheckOutNothingAndEmptiesWhenItsLastLineGoes() {
		ContainerActivityGroup group = login("zhangsan");
		ShoppingcartActivity cart = cart(group, water(1));
		cart.findViewById(R.id.title_leftbutton).performClick();
		// An empty quantity field is stored as count 0 when edit mode ends.
		type(cart.getWindow().getDecorView(), R.id.item_commodityselected_amount_edittext, "");
		cart.findViewById(R.id.title_leftbutton).performClick();
		assertEquals(0, ShoppingCart.readShoppingCart(group).get(0).count, 0);
		// 结算 with only a zero-quantity line shows the shoppingcart_isnull toast and starts
		// nothing.
		cart.findViewById(R.id.title_rightbutton).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.shoppingcart_isnull), lastToast());
		waitFor(() -> true);
		assertNull(peekStarted());

		cart.findViewById(R.id.title_leftbutton).performClick();
		// Deleting the last line empties the cart: the no-data text shows and the 结算 button hides.
		cart.findViewById(R.id.item_commodityselected_delete_button).performClick();
		cart.findViewById(R.id.title_leftbutton).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.activity_shoppingcart_nodata_text).getVisibility());
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.title_rightbutton).getVisibility());
		assertTrue(ShoppingCart.readShoppingCart(group).isEmpty());
	}

	@Test
	public void confirmationFollowsDeletesAndRefusesZeroQuantityAndPastDate() {
		ContainerActivityGroup group = login("zhangsan");
		ConfirmorderActivity confirm = checkout(group, water(10), line("P201", "红星可乐 330ml", "2.20", "罐", 3));
		// Removes row 0, the water line; the form redraws with the rest.
		delete(confirm, 0);
		assertEquals("删除|红星可乐 330ml|编码:SP0201|¥2.20/罐|3|", goods(confirm));
		quantity(confirm, 0).setText("2");
		// 2 × 2.20 = 4.40.
		assertEquals("金额: ¥4.4000", text(confirm, R.id.activity_confirmorder_total_static));
		assertEquals("合计: 1种", text(confirm, R.id.activity_confirmorder_class_static));

		quantity(confirm, 0).setText("0");
		// A quantity of 0 is refused with a toast and the form stays unchecked.
		confirm.findViewById(R.id.title_rightbutton).performClick();
		assertEquals("商品数量不能为0", lastToast());
		assertEquals("新订单", text(confirm, R.id.title_name));

		// Kept to show that a refused date leaves the row as it was.
		String due = texts(row(confirm, 0));
		// Yesterday is before today and is refused.
		pickDate(confirm, LocalDate.now().minusDays(1));
		assertEquals("您选择的日期有误", lastToast());
		assertEquals(due, texts(row(confirm, 0)));
	}

	@Test
	public void refusalsShowTheServerDesc() {
		ContainerActivityGroup group = login("zhangsan");
		// P999 is a line the server does not know; the water line keeps the cart orderable once
		// P999 is deleted.
		ShoppingcartActivity cart = cart(group, line("P999", "下架商品", "1.00", "瓶", 1), water(1));
		// A tapped line the server refuses: its desc, and no detail screen.
		((ViewGroup) cart.findViewById(R.id.activity_shoppingcart_mainlist)).getChildAt(0).performClick();
		// The server's desc arrives as a toast.
		waitFor(() -> lastToast() != null);
		assertEquals("商品不存在: P999", lastToast());
		assertNull(peekStarted());
		// Cleared so the next wait only sees a toast shown after it.
		ShadowToast.reset();
		// 结算 itself does not check the lines, so the form opens.
		cart.findViewById(R.id.title_rightbutton).performClick();
		ConfirmorderActivity confirm = open(ConfirmorderActivity.class);
		// The check is refused with the same desc and the form stays on 新订单.
		confirm.findViewById(R.id.title_rightbutton).performClick();
		waitFor(() -> lastToast() != null);
		assertEquals("商品不存在: P999", lastToast());
		assertEquals("新订单", text(confirm, R.id.title_name));

		// With P999 gone the check passes.
		delete(confirm, 0);
		confirm(confirm);
		assertEquals("订单提交成功", submit(confirm));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// A second 提交 of the same checked form fails, and the server's desc is shown as a toast.
		assertEquals("订单提交失败", submit(confirm));
		assertEquals("订单未经检查或已经提交(服务码无效)，请重新确认订单", lastToast());
	}
}
