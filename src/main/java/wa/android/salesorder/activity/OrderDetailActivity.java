/*
 * Shows one sales order: its header fields and the list of ordered commodities passed in by the
 * launching screen. The user can open one line's details, or select several lines and order them
 * again. onCreate reads the intent extras, binds the header views and then fills the list, in that
 * order because each step uses fields the previous one set. A two-value stage field switches the
 * title buttons and list taps between browsing and selection. Replies to this screen's own
 * requests come back to onRequested, which tells them apart by action type and starts the matching
 * detail or confirmation screen.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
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
import wa.android.saleorder.adapter.CheckedCommodityAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderLineDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.saleorder.dataprovider.OrderDefaultPriceDataProvider;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;

/**
 * 订单详情。
 * 
 */

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RequestListener {

	/**
	 * Shown by the request senders and dismissed in onRequested and onRequestFailed; initView
	 * makes it non-cancelable, so it stays up until one of those callbacks runs. It is also handed
	 * to the order-default data provider.
	 */
	private ProgressDialog progressDialog;// 等待页面对象
	private ListView mainListView;

	private CheckedCommodityAdapter adapter;
	private Button leftButton;
	private Button rightButton;
	private String orderno; // 订单号
	private String status; // 状态
	private String total; // 总额
	/**
	 * Order id sent with each order-line detail request; it comes from index 0 of the orderinfo
	 * list.
	 */
	private String orderid;
	private String date; // 创建日期
	private String currency;
	/**
	 * Decimal precision passed to Formatter.thousandGroup together with total.
	 */
	private String accuracy;
	/**
	 * Name of the last tapped line. onRequested copies it into OrderLineDetail.name rather than
	 * reading a name from the reply.
	 */
	private String orderLineName;
	/**
	 * Reused for every commodity-detail reply; each reply overwrites all of its fields before it
	 * is put in the intent.
	 */
	private QueryCommodityDetail queryDetail = new QueryCommodityDetail();
	private List<CommodityDetail> dataList;

	/**
	 * Id of the commodity last asked for, set on the detail that onRequested builds because the
	 * reply map is not read for an id.
	 */
	private String nextCommodityId = null;

	/**
	 * 0 means browsing: a tap opens a line and the left button closes the screen. 1 means
	 * selecting: a tap toggles a check and the right button orders the checked items.
	 */
	private int stage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// Order matters: initView reads fields set here, and showData needs both the adapter from
		// initData and the list view from initView.
		initData();
		initView();
		showData();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getResources().getString(R.string.Loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(R.string.orderdetail);
		TextView dateText = (TextView) findViewById(R.id.activity_orderdetail_date_text);

		dateText.setText(getString(R.string.order_time) + date);
		TextView numberText = (TextView) findViewById(R.id.activity_orderdetail_number_text);
		numberText.setText(orderno);
		TextView stateText = (TextView) findViewById(R.id.activity_orderdetail_state_text);
		stateText.setText(status);
		TextView totalText = (TextView) findViewById(R.id.activity_orderdetail_total_text);
		// Total is the currency string followed by the amount grouped by thousands at the
		// precision held in accuracy.
		totalText.setText(getString(R.string.total) + currency
				+ Formatter.thousandGroup(total, accuracy));
		mainListView = (ListView) findViewById(R.id.activity_orderdetail_mainlist);

		leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.title_rightbutton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.choose);
		rightButton.setTextColor(getResources().getColor(R.color.list_text_gray));
		rightButton.setBackgroundResource(R.color.nav_bkgrd);
		rightButton.setOnClickListener(this);
	}

	/** 填充数据 */
	private void showData() {
		adapter.setList(dataList);
		// Lists of more than 50 items switch the adapter to its over-size mode; 50 or fewer keep
		// the default.
		if (dataList.size() > 50) {
			adapter.setOverSize();
		}
		mainListView.setAdapter(adapter);
		mainListView.setOnItemClickListener(this);
	}

	private void initData() {
		// Both extras are required. ordercontent feeds the list, and orderinfo must hold at least
		// seven strings.
		dataList = (List<CommodityDetail>) getIntent().getSerializableExtra("ordercontent");
		ArrayList<String> list = getIntent().getStringArrayListExtra("orderinfo");
		// Positions are fixed: 0 id, 1 date, 2 total, 3 status, 4 order number, 5 currency, 6
		// accuracy. Status and total are read out of index order.
		orderid = list.get(0);
		date = list.get(1);
		status = list.get(3);
		total = list.get(2);
		orderno = list.get(4);
		currency = list.get(5);
		accuracy = list.get(6);
		adapter = new CheckedCommodityAdapter(OrderDetailActivity.this);
	}

	/**
	 * 发送订单再次订购的网络请求
	 */
	private void sendReceiptRequest() {
		Bundle bundle = new Bundle();
		bundle.putString("from", "orderdetail");
		bundle.putBoolean("isDirectlyBuy", true);
		// Marks the cart as not clearable before the confirm screen opens; the getOrderDefault
		// reply branch sets the same flag.
		ShoppingCart.setClearable(false);
		OrderDefaultPriceDataProvider orderDefaultPriceDataProvider = new OrderDefaultPriceDataProvider(
				OrderDetailActivity.this);
		ArrayList<String> listPar = new ArrayList<String>();
		List<CommodityDetail> commodityList = adapter.getCommodityList();
		List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
		// Ids go to the price query, and the provider receives each checked item's copy() rather
		// than the adapter's own objects.
		for (CommodityDetail item : commodityList) {
			listPar.add(item.id);
			clist.add(item.copy());
		}
		WAReqActionVO waReqActionVO = WAReqActionVO
				.createCommonActionVO("getOrderDefault");
		String customerId = PreferencesUtil.readPreference(OrderDetailActivity.this, "CUSTOMERID");
		waReqActionVO.addPar("customerid", customerId);

		WAReqActionVO priceActionVO = WAReqActionVO
				.createCommonActionVO("queryCommodityPrice");
		priceActionVO.addPar("customerid", customerId);
		priceActionVO.addPar("commoditys", listPar);

		
		// Both actions go under the same component code WA00030 in one request, so the default
		// receipt data and the prices are asked for together.
		WARequestVO waRequestVO = new WARequestVO(null);
		waRequestVO.addWAActionVO("WA00030", waReqActionVO);
		waRequestVO.addWAActionVO("WA00030", priceActionVO);
		// The provider is given the bundle, the copied items and the dialog, and sends the request
		// itself instead of through request(...) with this activity as listener.
		orderDefaultPriceDataProvider.request(bundle, clist,
				progressDialog, waRequestVO);
	}

	/**
	 * 发送查询商品详情的网络请求
	 */
	private void sendCommodityDetailRequest(String id) {
		progressDialog.show();
		// Kept so onRequested can put the id on the commodity detail it builds from the reply.
		nextCommodityId = id;
		WAReqActionVO waReqActionVO = WAReqActionVO
				.createCommonActionVO("queryCommoditydetail");
		waReqActionVO.addPar("customerid",PreferencesUtil.readPreference(OrderDetailActivity.this, "CUSTOMERID"));
		waReqActionVO.addPar("id", id);
		// The reply arrives in onRequested or onRequestFailed, and both dismiss the dialog shown
		// above.
		request(CommonServers.getServerAddress(OrderDetailActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", waReqActionVO,
				this);
	}

	/**
	 * 发送查询订单明细的网络请求
	 */
	private void sendOrderLineDetailRequest(String id) {
		progressDialog.show();
		WAReqActionVO waReqActionVO = WAReqActionVO
				.createCommonActionVO("getOrderLineDetail");
		waReqActionVO.addPar("customerid", PreferencesUtil.readPreference(OrderDetailActivity.this, "CUSTOMERID"));
		// The order id comes from the orderinfo extra, and the commodity id from the tapped row.
		waReqActionVO.addPar("orderid", orderid);
		waReqActionVO.addPar("commodityid", id);
		request(CommonServers.getServerAddress(OrderDetailActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", waReqActionVO,
				this);
	}

	@Override
	public void onClick(View v) {// 导航栏按钮
		int id = v.getId();
		if (R.id.title_leftbutton == id) {
			// On the browse stage back closes the screen. On the select stage it leaves selection
			// and restores the arrows, the back icon and the choose label.
			if (stage == 0) {
				finish();
			} else if (stage == 1) {
				adapter.hideCheckbox();
				adapter.showRightArrow();

				leftButton.setText("");
				leftButton.setBackgroundResource(R.drawable.nav_ic_bk_norm);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(getResources().getString(R.string.choose));
				stage = 0;
			}

		} else if (R.id.title_rightbutton == id) {
			// The first tap enters selection. The second tap orders the checked items, or shows a
			// warning when none are checked.
			if (stage == 0) {
				adapter.showCheckbox();
				adapter.hideRightArrow();
				stage = 1;

				leftButton.setText(getResources().getText(R.string.cancel));
				leftButton.setBackgroundResource(R.color.nav_bkgrd);
				rightButton.setText(getResources().getText(
						R.string.myOrder_order));

			} else if (stage == 1) {
				if (adapter.getCommodityList().size() != 0) {
					sendReceiptRequest();
				} else {
					toastMsg(R.string.choose_no_goods);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if (stage == 0) {
		    // The tap position indexes dataList directly, the same list that showData handed to
		    // the adapter.
		    sendOrderLineDetailRequest(dataList.get(position).id);
			orderLineName = dataList.get(position).name;
		} else if (stage == 1) {
			adapter.setChecked(position);
		}
	}

	@Override
	public void onRequested(WARequestVO vo) {// 返回数据处理
		progressDialog.dismiss();
		// Only the first action under WA00030 is read, and the branch is picked by the suffix of
		// its action type. A reply that matches no branch does nothing beyond dismissing the
		// dialog.
		WAResActionVO resActionVO = vo.getReqActionVO("WA00030", 0).resActionVO;
		// 查询商品详情请求返回值处理
		if (resActionVO.actiontype.endsWith("queryCommoditydetail")
				&& resActionVO.responseList != null) {
			// Expects responseList[0].returnValue[0] to be a map whose commodity entry holds
			// string fields. A missing map or entry shows the read-error toast instead of opening
			// the detail screen.
			HashMap<String, HashMap<String, String>> map = (HashMap<String, HashMap<String, String>>) resActionVO.responseList
					.get(0).returnValue.get(0);
			if (map != null && map.get("commodity") != null) {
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
				queryDetail.id = nextCommodityId;
				Intent intent = new Intent(OrderDetailActivity.this,
						CommodityDetailActivity.class);
				intent.putExtra("commoditydetail", queryDetail);
				startActivity(intent);
			} else {
				toastMsg(R.string.noDataordataReadError);
			}

		}
		// 查询地址，交货方式等请求返回值处理
		else if (resActionVO.actiontype.endsWith("getOrderDefault")) {
			progressDialog.dismiss();
			// A non-zero flag means the server refused the request. Its desc is shown when
			// present, and no screen opens.
			if (resActionVO.flag != 0) {
			  if (resActionVO.desc != null)
					toastMsg(resActionVO.desc);
			} else {
				try {
					OrderReceiptsDetail receipt = new OrderReceiptsDetail();
					HashMap<String, String> dataMap = ((HashMap<String, HashMap<String, String>>) resActionVO.responseList
							.get(0).returnValue.get(0)).get("orderdefault");
					// When orderdefault is absent the error toast shows, but the confirm screen
					// still opens with an empty receipt.
					if (dataMap != null) {
						receipt.addressid = dataMap.get("addressid");
						receipt.addressname = dataMap.get("addressname");
						receipt.invoicehead = dataMap.get("invoicehead");
						receipt.invoiceid = dataMap.get("invoiceid");
						receipt.sid = dataMap.get("sid");
						receipt.sname = dataMap.get("sname");
						receipt.tid = dataMap.get("tid");
						receipt.tname = dataMap.get("tname");
					} else {
						toastMsg(R.string.noDataordataReadError);
					}

					Intent intent = new Intent(OrderDetailActivity.this,
							ConfirmorderActivity.class);
					intent.putExtra("from", "orderdetail");
					intent.putExtra("isDirectlyBuy", true);
					intent.putExtra("commodityList",(Serializable)adapter.getCommodityList());
					intent.putExtra("receiptinfo", receipt);
					ShoppingCart.setClearable(false);
					startActivity(intent);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			// 查询订单明细请求返回值处理
		} else if (resActionVO.actiontype.endsWith("getOrderLineDetail")
				&& resActionVO.responseList != null) {
			progressDialog.dismiss();
			// Unlike the order-default branch, a non-zero flag here only shows desc, and
			// processing goes on.
			if (resActionVO.flag != 0) {
				if (resActionVO.desc != null)
					toastMsg(resActionVO.desc);
			}
			HashMap<String, String> dataMap = null;
			// Any exception while reading the orderline map leaves dataMap null, which leads to
			// the error toast below.
			try {
				dataMap = ((HashMap<String, HashMap<String, String>>) resActionVO.responseList
						.get(0).returnValue.get(0)).get("orderline");
			} catch (Exception e) {
				e.printStackTrace();
			}

			OrderLineDetail orderLineDetail = new OrderLineDetail();
			if (dataMap != null) {
				orderLineDetail.name = orderLineName;
				orderLineDetail.code = dataMap.get("code");
				orderLineDetail.accuracy = dataMap.get("accuracy");
				orderLineDetail.backcount = dataMap.get("backcount");
				orderLineDetail.backshow = dataMap.get("backshow");
				orderLineDetail.countacc = dataMap.get("countacc");
				orderLineDetail.priceshow = dataMap.get("priceshow");
				orderLineDetail.countshow = dataMap.get("countshow");
				orderLineDetail.currency = dataMap.get("currency");
				orderLineDetail.price = dataMap.get("price");
				orderLineDetail.sendcount = dataMap.get("sendcount");
				orderLineDetail.sendshow = dataMap.get("sendshow");
				orderLineDetail.signcount = dataMap.get("signcount");
				orderLineDetail.signshow = dataMap.get("signshow");
				orderLineDetail.sum = dataMap.get("sum");
				orderLineDetail.sumacc = dataMap.get("sumacc");
				orderLineDetail.sumshow = dataMap.get("sumshow");
				orderLineDetail.tshow = dataMap.get("tshow");
				orderLineDetail.status = dataMap.get("status");
				orderLineDetail.sumshow = dataMap.get("sumshow");
				orderLineDetail.taxprice = dataMap.get("taxprice");
				orderLineDetail.taxrate = dataMap.get("taxrate");
				orderLineDetail.unit = dataMap.get("unit");
			}else{
				toastMsg(R.string.noDataordataReadError);
			}
			// The detail screen opens in every case, with empty fields when dataMap was null.
			Intent intent = new Intent(OrderDetailActivity.this,OrderLineDetailActivity.class);
			intent.putExtra("orderLineDetail", orderLineDetail);
			startActivity(intent);
		}

	}

	@Override
	public void onRequestFailed(int code) {
		// Only the dialog is dismissed; no message is shown and stage stays as it was.
		progressDialog.dismiss();
	}
}
