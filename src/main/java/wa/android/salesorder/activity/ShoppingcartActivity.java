/*
 * Shows the stored shopping cart as a column of commodity rows and switches between a read-only
 * view and an editable view with quantity fields and delete buttons. onResume reloads chosenList
 * from ShoppingCart storage and rebuilds the read-only view; the left title button toggles modes,
 * and leaving edit mode copies row amounts into chosenList, writes it back and calls
 * refreshListener. The right button sends a combined order-default and price request when
 * quantities sum above zero, and tapping a read-only row requests that commodity's detail.
 * onRequested turns either reply into the next screen. Rows keep the CommodityDetail objects of
 * chosenList in their data field, so row edits change the list itself.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.saleorder.dataprovider.OrderDefaultPriceDataProvider;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.EditableCommodityItem;

public class ShoppingcartActivity extends BaseActivity implements
		View.OnClickListener, RequestListener {

	/** 可编辑的商品ListView */
	private List<EditableCommodityItem> editableViewList;
	/** 不可编辑的商品ListView */
	private List<EditableCommodityItem> normalViewList;
	/** 主显示ListView容器 */
	private LinearLayout mainList;
	/** 左边按钮 */
	private Button leftButton;
	/** 右边按钮 */
	private Button rightButton;
	/** 是否处于可编辑状态 */
	private boolean isEditable = false;
	/** 选中的商品的List */
	private List<CommodityDetail> chosenList = new ArrayList<CommodityDetail>();
	private HomePageActivity.OpenOrderListListener listener;
	/** 清空选项提示 */
	private TextView noDataTextView;

	/**
	 * Called after every quantity change and on completing an edit, with no null check, so
	 * setOnRefreshCartAmountListener must run before the user can edit.
	 */
	private refreshCartAmountListener refreshListener;

	/**
	 * Non-cancelable spinner; shown for the detail request, handed to the order provider, and
	 * dismissed in onRequested and onRequestFailed.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Read by onRequested as the id of the detail screen, since the id field of the reply is not
	 * read.
	 */
	private String nextid = null;// 记录点击的商品ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		initData();
		initView();
	}

	/**
	 * The cart read here is replaced by the read in onResume before anything is drawn.
	 */
	public void initData() {
		editableViewList = new ArrayList<EditableCommodityItem>();
		normalViewList = new ArrayList<EditableCommodityItem>();
		chosenList = ShoppingCart.readShoppingCart(this);
	}

	/**
	 * Only looks up views; button text, visibility and click listeners are set in showNormalView
	 * and showEditView.
	 */
	public void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		noDataTextView = (TextView) findViewById(R.id.activity_shoppingcart_nodata_text);

		TextView titleTextView = (TextView) findViewById(R.id.title_name);
		titleTextView.setText(R.string.shoppingcart);

		leftButton = (Button) findViewById(R.id.title_leftbutton);
		rightButton = (Button) findViewById(R.id.title_rightbutton);
		mainList = (LinearLayout) findViewById(R.id.activity_shoppingcart_mainlist);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one request with two actions: getOrderDefault for the customer and
	 * queryCommodityPrice listing every chosen commodity id. The provider gets the results of each
	 * detail's copy() rather than the chosenList items, along with the shared dialog.
	 */
	private void sendReceiptRequest() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isDirectlyBuy", true);

		ShoppingCart.setClearable(true);// 设置可以清空购物车

		OrderDefaultPriceDataProvider provider = new OrderDefaultPriceDataProvider(
				this);
		ArrayList<String> listPar = new ArrayList<String>();
		List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
		for (CommodityDetail detail : chosenList) {
			listPar.add(detail.id);
			clist.add(detail.copy());
		}
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getOrderDefault");
		// The same customer id from preferences goes into both actions.
		String customerId = PreferencesUtil.readPreference(this, "CUSTOMERID");
		actionVO.addPar("customerid", customerId);

		WAReqActionVO priceActionVO = WAReqActionVO
				.createCommonActionVO("queryCommodityPrice");
		priceActionVO.addPar("customerid", customerId);
		priceActionVO.addPar("commoditys", listPar);

		WARequestVO reqVO = new WARequestVO(null);

		// Both actions share the key WA00030; onRequested reads action 0 under that key and checks
		// its type for getOrderDefault.
		reqVO.addWAActionVO("WA00030", actionVO);
		reqVO.addWAActionVO("WA00030", priceActionVO);
		provider.request(bundle, clist, progressDialog, reqVO);

	}

	// 展现可编辑视图
	public void showEditView() {
		// 判断是否为空，如果为空，则显示提示
		if (chosenList.size() == 0) {
			// An empty cart still enters edit mode, with only the no-data text shown.
			noDataTextView.setVisibility(View.VISIBLE);
		} else {
			noDataTextView.setVisibility(View.GONE);
		}

		// mainList容器发生改变
		mainList.removeAllViews();
		// 设置左按钮
		leftButton.setBackgroundResource(0);
		// The listener set in showNormalView is kept; onClick reads isEditable to treat this tap
		// as complete.
		leftButton.setText(R.string.complete);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		leftButton.setTextColor(Color.rgb(104, 104, 104));
		// 设置右按钮消失掉
		rightButton.setVisibility(View.INVISIBLE);

		// Rows are rebuilt from scratch on each entry, one per chosenList item in list order.
		editableViewList.clear();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (final CommodityDetail c : chosenList) {
			final EditableCommodityItem item = new EditableCommodityItem(this);
			item.setEditable(true);
			item.setName(c.name);
			// An empty priceshow blanks the price; otherwise the price is grouped with priceacc
			// decimals.
			if (TextUtils.isEmpty(c.priceshow)) {
				item.setPrice(c.currency, "", c.unit);
			} else {
				item.setPrice(c.currency, Formatter.thousandGroup(c.price, c.priceacc),
						c.unit);
			}
			item.setCode(getString(R.string.coding) + c.code);
			item.setAmount(Formatter.thousandGroup(String.valueOf(c.count), c.stockacc));
			item.setOnDeleteClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the item from chosenList and its row, then re-adds the remaining row
					// views. Storage is written only on the next quantity change or on complete,
					// so onResume's reread brings a deleted item back if neither happens first.
					chosenList.remove(item.data);
					editableViewList.remove(item);
					refreshMainList(true);

					showStatics();
				}
			});
			item.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Text that does not parse, including an empty field, sets the count to 0;
						// "2.5" gives 2.5.
						c.count = Float.parseFloat(s.toString());
					} catch (Exception e) {
						c.count = 0;
					}
					// syncData then copies every row's getAmount into its data, and each keystroke
					// writes the whole cart and notifies refreshListener.
					syncData();
					ShoppingCart.writeShoppingCart(ShoppingcartActivity.this,
							chosenList);
					refreshListener.refreshCartAmount();
					showStatics();
				}
			});
			// The same object as the chosenList entry, so chosenList.remove(item.data) in the
			// delete handler finds it.
			item.data = c;

			editableViewList.add(item);
			mainList.addView(item, params);
		}
	}

	/**
	 * 显示底部统计数字
	 */

	private void showStatics() {
		// Sums price times count over items with a non-null price and nonzero count; a price that
		// does not parse is skipped. Example: price "12.5" with count 2 plus price "3" with count
		// 1 gives 28.0.
		float amount = 0;
		for (CommodityDetail c : chosenList) { // 计算总价
			boolean valid = true;
			valid &= (c.price != null);
			valid &= (c.count != 0);
			if (valid) {
				try {
					amount += Float.parseFloat(c.price) * c.count;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		TextView kindtextView = (TextView) findViewById(R.id.activity_shoppongcart_classno_text);
		// Counts list entries, not quantities: two items of 5 each show 2.
		kindtextView.setText(String.valueOf(chosenList.size()) + getString(R.string.kind));

        TextView amounttextView = (TextView) findViewById(R.id.activity_shoppongcart_amount_text);
        // Shows "0.0000" for an empty cart, a null first currency, or a total not above 1e-7 (zero
        // or negative); otherwise the first item's currency is the prefix for the whole total.
        if (chosenList.size() <= 0
                || chosenList.get(0).currency == null || !(amount > 0.0000001))
            amounttextView.setText("0.0000");
        else{
            String amountText = Formatter.thousandGroup(amount, 4);
        	amounttextView.setText(chosenList.get(0).currency +amountText);
        }
	}

	// 展现不可编辑视图
	public void showNormalView() {
		// 判断是否为空 如果为空 则隐藏按钮
		if (chosenList.size() == 0) {
			// An empty cart hides both title buttons, so neither edit nor checkout can start.
			noDataTextView.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			noDataTextView.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			// 设置左按钮
			leftButton.setBackgroundResource(0);
			leftButton.setText(R.string.edit);
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			leftButton.setTextColor(Color.rgb(104, 104, 104));
			// The only place the title buttons get a listener; onClick tells the modes apart by
			// isEditable.
			leftButton.setOnClickListener(this);
			// 设置右按钮
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(0);
			rightButton.setText(R.string.account);
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			rightButton.setTextColor(Color.rgb(104, 104, 104));
			rightButton.setOnClickListener(this);
		}
		// mainList容器发生变化
		mainList.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		normalViewList.clear();
		for (final CommodityDetail c : chosenList) {
			final EditableCommodityItem item = new EditableCommodityItem(this);
			item.setEditable(false);
			item.setName(c.name);

			if (TextUtils.isEmpty(c.priceshow)) {
				item.setPrice(c.currency, "", c.unit);
			} else {
				item.setPrice(c.currency, Formatter.thousandGroup(c.price, c.priceacc),
						c.unit);
			}
			item.setCode(getString(R.string.coding) + c.code);
			// The quantity is formatted as the edit view formats it.
			item.setAmount(Formatter.thousandGroup(String.valueOf(c.count),c.stockacc)
					+ c.unit);
			item.data = c;

			normalViewList.add(item);
			mainList.addView(item, params);
			// Sends the detail request, then records the id for the reply.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 发出商品详情请求
					sendCommodityDetailRequest(c.id);
					nextid = c.id;
				}
			});
		}
		// Totals are refreshed here and after each edit or delete.
		showStatics();
	}

	/**
	 * Re-adds the existing row views without recreating them, so typed values stay. The parameter
	 * hides the isEditable field and does not change it.
	 */
	public void refreshMainList(boolean isEditable) {
		mainList.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isEditable) {
			for (EditableCommodityItem item : editableViewList) {
				mainList.addView(item, params);
			}
		} else {
			for (EditableCommodityItem item : normalViewList) {
				mainList.addView(item, params);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read again on every resume, so the list reflects the stored cart rather than the list
		// held when the screen was left. The read-only view comes back, left in edit mode or not.
		chosenList = ShoppingCart.readShoppingCart(this);
		isEditable = false;
		showNormalView();
	}

	/**
	 * refreshCartAmount is called only after the cart has been written to storage.
	 */
	public interface refreshCartAmountListener {
		void refreshCartAmount();
	}

	/**
	 * Only editable rows are read; because data is the chosenList entry, this updates the list in
	 * place.
	 */
	public void syncData() {
		for (EditableCommodityItem item : editableViewList) {
			item.data.count = item.getAmount();
		}
	}

	@Override
	public void onClick(View v) {
		// In edit mode only the left button reacts, and the right button is hidden.
		if (isEditable) {
			// 如果为可编辑状态
			if (v.getId() == R.id.title_leftbutton) {
				// 同步商品数量
				syncData();
				// 强制关闭输入法
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the list's window token to close the soft keyboard left open by a quantity
				// field.
				imm.hideSoftInputFromWindow(mainList.getWindowToken(), 0);

				isEditable = false;
				// The order is sync, write, notify, rebuild, so the read-only rows and listeners
				// see the synced counts. Example: counts 0.5 and 0 sum to 0.5 and are sent; 2 and
				// -2 sum to 0 and are refused.
				ShoppingCart.writeShoppingCart(this, chosenList);
				refreshListener.refreshCartAmount();
				showNormalView();
			}
		} else {
			if (v.getId() == R.id.title_leftbutton) {
				isEditable = true;
				showEditView();
			} else if (v.getId() == R.id.title_rightbutton) {
				// The quantities are summed as they are, so fractional ones count. A cart whose
				// sum is 0 is refused.
				float amount = 0;

				for (CommodityDetail c : chosenList) {
					amount += c.count;
				}
				if (amount > 0) {
					sendReceiptRequest();
				} else {
					toastMsg(getString(R.string.shoppingcart_isnull));
				}
			}
		}
	}

	// ////////////////////////////////////////////
	// 发出商品详情请求
	// ////////////////////////////////////////////
	private void sendCommodityDetailRequest(String id) {
		// Sends queryCommoditydetail for the customer and commodity id to the WA servlet; the
		// reply comes back through onRequested or onRequestFailed.
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("queryCommoditydetail");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("id", id);
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// Dismissed before any branch, so every reply type clears the spinner.
		progressDialog.dismiss();
		WAResActionVO actionVO = vo.getReqActionVO(
				"WA00030", 0).resActionVO;
		if (actionVO.actiontype.endsWith("getOrderDefault")) {
			// A nonzero flag is a refusal: its desc is shown when present and no screen opens.
			if (actionVO.flag != 0) {
				if (actionVO.desc != null)
					toastMsg(actionVO.desc);
				return;
			}

			try {
				OrderReceiptsDetail detail = new OrderReceiptsDetail();
				// The data lies at responseList[0].returnValue[0]["orderdefault"]. A missing map
				// still opens the confirm screen with an empty detail; a bad cast or missing index
				// is caught below and opens nothing.
				HashMap<String, String> dataMap = ((HashMap<String, HashMap<String, String>>) actionVO.responseList
						.get(0).returnValue.get(0)).get("orderdefault");
				if (dataMap != null) {
					detail.addressid = dataMap.get("addressid");
					detail.addressname = dataMap.get("addressname");
					detail.invoicehead = dataMap.get("invoicehead");
					detail.invoiceid = dataMap.get("invoiceid");
					detail.sid = dataMap.get("sid");
					detail.sname = dataMap.get("sname");
					detail.tid = dataMap.get("tid");
					detail.tname = dataMap.get("tname");
					// 启动订单确认或编辑界面
				} else {
					toastMsg(getString(R.string.no_data_return));
				}
				Intent intent = new Intent(this, ConfirmorderActivity.class);
				intent.putExtra("isDirectlyBuy", false);
				intent.putExtra("receiptinfo", detail);
				ShoppingCart.setClearable(true);// 订单生成设置可以清空购物车
				// Started with request code 0, passing the detail as "receiptinfo".
				startActivityForResult(intent, 0);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// 商品详情
		if (actionVO.actiontype
				.endsWith("queryCommoditydetail")
				&& actionVO.responseList != null) {
			// A refusal shows the server's desc, and no detail screen is opened.
			if (actionVO.flag != 0) {
				if (actionVO.desc != null)
					toastMsg(actionVO.desc);
				return;
			}
			// A reply with a null responseList is ignored without a message.
			QueryCommodityDetail queryDetail = new QueryCommodityDetail();
			progressDialog.dismiss();
			HashMap<String, HashMap<String, String>> map = (HashMap<String, HashMap<String, String>>) actionVO.responseList
					.get(0).returnValue.get(0);
			if (map.get("commodity") != null) {
				HashMap<String, String> datamap = map.get("commodity");
				queryDetail.brand = datamap.get("brand");
				queryDetail.code = datamap.get("code");
				queryDetail.currency = datamap.get("currency");
				queryDetail.iscollected = datamap.get("iscollected");
				queryDetail.name = datamap.get("name");
				queryDetail.price = datamap.get("price");
				queryDetail.priceacc = datamap.get("priceacc");
				queryDetail.productline = datamap.get("productline");
				queryDetail.stdprice = datamap.get("stdprice");
				queryDetail.stock = datamap.get("stock");
				queryDetail.stockacc = datamap.get("stockacc");
				queryDetail.unit = datamap.get("unit");
				queryDetail.org = datamap.get("org");
				queryDetail.stocktype = datamap.get("stocktype");
				// The id is taken from nextid, set when the row was tapped.
				queryDetail.id = nextid;
				queryDetail.iconid = datamap.get("iconid");

				Intent intent = new Intent(this, CommodityDetailActivity.class);
				intent.putExtra("commoditydetail", queryDetail);
				startActivity(intent);
			} else {
				toastMsg(getString(R.string.no_data_return));
			}

		}
	}

	@Override
	public void onRequestFailed(int code) {
		// The failure code is ignored; only the spinner is closed, with no message.
		progressDialog.dismiss();
	}

	public void setOpenListListener(HomePageActivity.OpenOrderListListener listener) {
		this.listener = listener;
	}

	public void setOnRefreshCartAmountListener(refreshCartAmountListener listener) {
		this.refreshListener = listener;
	}
}
