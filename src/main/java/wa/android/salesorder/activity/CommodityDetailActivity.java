/*
 * Shows one commodity passed in the launching intent and lets the user add it to a locally stored
 * shopping cart, buy it directly, or toggle it as a favourite. onCreate builds a main-thread
 * Handler, then initData loads the commodity and fills the labels through showDetail, which also
 * fires a silent icon request, and only then initView wires the buttons. Server replies reach
 * onRequested under action code "WA00030" and are told apart by action type suffix; icon and
 * favourite results post messages 1, 2 and 3 to the Handler, which updates views and
 * detail.iscollected. Direct purchase asks for order defaults first, and a getOrderDefault reply
 * opens the confirm screen with a one-item list.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.saleorder.dataprovider.OrderDefaultPriceDataProvider;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;

public class CommodityDetailActivity extends BaseActivity implements RequestListener,
		View.OnClickListener {
	/**
	 * Decoded in onRequested and drawn later by showIcon when the Handler receives message 1.
	 */
	private Bitmap icon;
	/**
	 * Commodity read from the "commoditydetail" intent extra; every screen action reads it, and
	 * the Handler flips its iscollected between "Y" and "N".
	 */
	private QueryCommodityDetail detail;
	private Handler handler;
	private TextView favoriteTextView;
	private Button favoriteButton;
	private ProgressDialog progressDialog;
	/**
	 * Last quantity parsed from the number field; it starts at 0 and keeps its old value when a
	 * later parse fails, so addToCart and directlyBuy may reuse a previous quantity.
	 */
	private float amount;
	private EditText amountEditText;
	private Button leftButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commoditydetail_new);
		// Message codes: 1 draws the icon, 2 marks the item as a favourite, 3 unmarks it; views
		// and detail.iscollected change only here, on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showIcon();
					break;
				case 2:
					favoriteTextView.setText(getString(R.string.cancel_favorite));
					favoriteButton
							.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_favorite_selected);

					detail.iscollected = "Y";
					break;
				case 3:
					favoriteTextView.setText(getString(R.string.add_tofavorite));
					favoriteButton
							.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_favorite_norm);
					detail.iscollected = "N";
					break;
				default:
					break;
				}
			}
		};
		// initData must run first because initView reads detail.iscollected; showDetail can
		// already find views since setContentView has run.
		initData();
		initView();

	}

	public void initData() {
		detail = (QueryCommodityDetail) getIntent().getSerializableExtra(
				"commoditydetail");
		showDetail();
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(getString(R.string.product_detail));
		Button addToCartButton = (Button) findViewById(R.id.activity_commoditydetail_addtocatrtbutton);
		addToCartButton.setOnClickListener(this);
		Button buyNowButton = (Button) findViewById(R.id.activity_commoditydetail_buynowbutton);
		buyNowButton.setOnClickListener(this);
		leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		favoriteButton = (Button) findViewById(R.id.activity_commoditydetail_favoritebuttonbutton);
		favoriteTextView = (TextView) findViewById(R.id.activity_commoditydetail_favoritebuttontextview);
		favoriteButton.setOnClickListener(this);
		// Any value other than "Y" leaves the button in its layout default, unmarked state.
		if ("Y".equals(detail.iscollected)) {
			favoriteTextView.setText(getString(R.string.cancel_favorite));
			favoriteButton
					.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_favorite_selected);
		}
		amountEditText = (EditText) findViewById(R.id.activity_commoditydetail_number);
		amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only Done clears focus and hides the keyboard, but returning true
						// consumes every editor action.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							amountEditText.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return true;
					}
				});
		ImageView imageView = (ImageView) findViewById(R.id.activity_commoditydetail_icon);
		imageView.setImageResource(R.drawable.icon_empty);
		// One dialog serves the favourite requests and the direct purchase; being non-cancelable
		// it stays until a reply branch or onRequestFailed dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	public void sendIconRequest() {
		// Sent with requestInSilence, so no progress dialog is shown for the icon.
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCommodityIcon");
		actionVO.addPar("id", detail.iconid);
		actionVO.addPar("size", "378*378");
		requestInSilence(
				CommonServers.getServerAddress(CommodityDetailActivity.this)
						+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}

	/**
	 * Sends the customer id from preferences and a one-element list with this commodity id; the
	 * reply is handled by the addCommodityToFavourite branch of onRequested.
	 */
	public void sendFavouriteRequest() {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("addCommodityToFavourite");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		List<String> list = new ArrayList<String>();
		list.add(detail.id);
		actionVO.addPar("commodids", list);
		request(CommonServers.getServerAddress(CommodityDetailActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}

	/**
	 * Same request shape as sendFavouriteRequest, routed to the delCommodityFromFavourite branch.
	 */
	public void sendDeleteFavouriteRequest() {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("delCommodityFromFavourite");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		List<String> list = new ArrayList<String>();
		list.add(detail.id);
		actionVO.addPar("commodids", list);
		request(CommonServers.getServerAddress(CommodityDetailActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}

	public void addToCart() {
		// An item without a price is never put in the cart.
		if (TextUtils.isEmpty(detail.price)) {
			toastMsg(getString(R.string.less_price_and_faild_add_tocart));
		} else {
			boolean overflow = false;
			float stock = 0;// 默认库存
			try {
				// A non-numeric quantity or stock throws here and is only logged.
				amount = Float.valueOf(amountEditText.getText().toString());
				stock = Float.valueOf(detail.stock);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 实发数量和库存误差为0.00001
			if ((stock - amount) < -0.00001) {
				// Only an amount above stock sets overflow: stock 10 and amount 10 do not.
				// If parsing throws, stock stays 0 and amount keeps its last value, so the item is
				// still added with the low-stock message.
				overflow = true;
			}
			// The cart is re-read from storage each time and written back whole below.
			List<CommodityDetail> clist = ShoppingCart
					.readShoppingCart(CommodityDetailActivity.this);
			boolean inCart = false;

			for (CommodityDetail c : clist) {
				if (c.id != null && c.id.equals(detail.id)) {

					inCart = true;
					// An item already in the cart is merged by adding to its count, and the
					// merged total is checked against stock as well.
					c.count += amount;
					if ((stock - c.count) < -0.00001) {
						overflow = true;
					}
				}

			}
			if (inCart == false) {
				// 购物车上线 50 商品
				if (clist.size() == 50) {
					Toast.makeText(CommodityDetailActivity.this,
							getString(R.string.shoppingcart_full),
							Toast.LENGTH_SHORT).show();
					return;
				}
				CommodityDetail commodityDetail = new CommodityDetail();
				commodityDetail.name = detail.name;
				commodityDetail.code = detail.code;
				commodityDetail.currency = detail.currency;
				commodityDetail.price = detail.price;
				commodityDetail.priceshow = detail.price;
				commodityDetail.unit = detail.unit;
				commodityDetail.id = detail.id;
				commodityDetail.stock = detail.stock;
				commodityDetail.iconid = detail.iconid;
				commodityDetail.stockacc = detail.stockacc;
				commodityDetail.priceacc = detail.priceacc;
				commodityDetail.count = amount;
				clist.add(commodityDetail);
			}
			// Nothing is shown if writing the cart fails.
			if (ShoppingCart.writeShoppingCart(CommodityDetailActivity.this,
					clist)) {
				if (overflow) {
					toastMsg(getString(R.string.less_productstocks_and_success_add_tocart));
				} else {
					toastMsg(getString(R.string.success_add_tocart));
				}
			}
		}
	}

	/**
	 * The stock is parsed only to trip the catch; its value is discarded and the request is sent
	 * even when parsing fails.
	 */
	public void directlyBuy() {

		try {
			amount = Float.valueOf(amountEditText.getText().toString());

			Float.valueOf(detail.stock);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendReceiptRequest();
	}

	/**
	 * 直接购买发送请求
	 */
	private void sendReceiptRequest() {
		// Tells the data provider this is a direct purchase rather than a cart checkout.
		Bundle reqPar = new Bundle();
		reqPar.putBoolean("isDirectlyBuy", true);
		// The same flag is set again in onRequested, right before the confirm screen starts.
		ShoppingCart.setClearable(false);

		OrderDefaultPriceDataProvider provider = new OrderDefaultPriceDataProvider(
				this);
		ArrayList<String> list_par = new ArrayList<String>();
		// Carries the quantity in amount and the price, stock and precision fields from detail, so
		// the order-default request is built for this one item.
		CommodityDetail commodity = new CommodityDetail();
		
		commodity.price = detail.price;
		commodity.count = amount;

		commodity.currency = detail.currency;
		commodity.name = detail.name;
		commodity.id = detail.id;
		commodity.code = detail.code;
		commodity.stock = detail.stock;// 支持的最大数量
		commodity.stockacc = detail.stockacc;
		commodity.priceacc = detail.priceacc;
		commodity.unit = detail.unit;

		list_par.add(detail.id);

		List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
		clist.add(commodity);

		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getOrderDefault");
		String customerId = PreferencesUtil.readPreference(this,"CUSTOMERID");
		actionVO.addPar("customerid", customerId);

		WARequestVO reqVO = new WARequestVO(null);
		reqVO.addWAActionVO("WA00030", actionVO);
		provider.request(reqPar, clist, progressDialog, reqVO);
	}

	/**
	 * 显示商品相应详情
	 */
	public void showDetail() {

		// Runs before any field of detail is read for display.
		detail.deNULL();
		EditText numberEditText = (EditText) findViewById(R.id.activity_commoditydetail_number);

		// The quantity field starts at 1, formatted with the stock precision.
		numberEditText.setText(Formatter.thousandGroup("1", detail.stockacc));

		TextView brandTextView = (TextView) findViewById(R.id.activity_commoditydetail_brand);
		brandTextView.setText(getString(R.string.brand) + detail.brand);
		TextView codeTextView = (TextView) findViewById(R.id.activity_commoditydetail_id);
		codeTextView.setText(getString(R.string.coding) + detail.code);
		TextView nameTextView = (TextView) findViewById(R.id.activity_commoditydetail_name);
		nameTextView.setText(detail.name);
		TextView orgTextView = (TextView) findViewById(R.id.activity_commoditydetail_org);
		orgTextView.setText(getString(R.string.org) + detail.org);
		TextView valueTextView = (TextView) findViewById(R.id.activity_commoditydetail_price);
		if (TextUtils.isEmpty(detail.price)) {
			valueTextView.setText(getString(R.string.currentprice)
					+ getString(R.string.noprice));
		} else {
			valueTextView.setText(getString(R.string.currentprice)
					+ detail.currency
					+ Formatter.thousandGroup(detail.price, detail.priceacc)
					+ "/" + detail.unit);
		}

		TextView productLineTextView = (TextView) findViewById(R.id.activity_commoditydetail_productline);
		productLineTextView.setText(getString(R.string.productline)
				+ detail.productline);

		valueTextView = (TextView) findViewById(R.id.activity_commoditydetail_stdprice);
		if (TextUtils.isEmpty(detail.stdprice)) {
			valueTextView.setText(getString(R.string.stdprice)
					+ getString(R.string.noprice));
		} else {
			valueTextView.setText(getString(R.string.stdprice)
					+ detail.currency
					+ Formatter.thousandGroup(detail.stdprice, detail.priceacc)
					+ "/" + detail.unit);
		}

		valueTextView = (TextView) findViewById(R.id.activity_commoditydetail_stock);
		// Stock type "0" only says whether stock exists: an empty stock or "0" shows "no", "12.5"
		// shows "has"; any other type shows the formatted amount and unit.
		if (detail.stocktype.equals("0")) {
			if (TextUtils.isEmpty(detail.stock)
					|| Float.valueOf(detail.stock) <= 0) {
				// 没有库存
				valueTextView.setText(getString(R.string.stock)
						+ getString(R.string.no));
			} else {
				// 有库存
				valueTextView.setText(getString(R.string.stock)
						+ getString(R.string.has));
			}
		} else {
			valueTextView.setText(getString(R.string.stock)
					+ Formatter.thousandGroup(detail.stock, detail.stockacc)
					+ detail.unit);
		}

		// Sent last, after every label is filled.
		sendIconRequest();
	}

	public void showIcon() {
		ImageView imageView = (ImageView) findViewById(R.id.activity_commoditydetail_icon);

		imageView.setImageBitmap(icon);
	}

	@Override
	public void onRequested(WARequestVO reqVO) {
		// Only the first action under "WA00030" is examined.
		WAResActionVO resultVO = reqVO.getReqActionVO("WA00030", 0).resActionVO;
		if (resultVO.actiontype.endsWith("getCommodityIcon")
				&& resultVO.responseList != null) {
			if (resultVO.flag == 0) {

				// The icon arrives as Base64 text under attachmentdetail.content and is decoded to
				// a bitmap.
				HashMap<String, HashMap<String, String>> responseMap = (HashMap) resultVO.responseList
						.get(0).returnValue.get(0);
				if (responseMap.get("attachmentdetail") != null) {
					byte[] content = Base64.decode(responseMap.get(
							"attachmentdetail").get("content").getBytes(),
							Base64.DEFAULT);
					icon = BitmapFactory.decodeByteArray(content, 0,
							content.length);
				
				// A failed decode leaves icon null and no message is posted, so the placeholder
				// image stays.
				if (icon != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		} 
		}else if (resultVO.actiontype
				.endsWith("addCommodityToFavourite")
				&& resultVO.responseList != null) {
			// The dialog closes before the result is checked, so both success and failure end it.
			progressDialog.dismiss();
			if (resultVO.flag == 0) {
				// 全局标记收藏已变更
				putGlobalVariable("favoriteChanged", "Y");
				toastMsg(getString(R.string.success_add_tofavorite));

				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			} else {
				// On failure the server description is toasted only when present; the favourite
				// state is left unchanged.
				if (resultVO.desc != null) {
					toastMsg(resultVO.desc);
				}
			}
		} else if (resultVO.actiontype
				.endsWith("delCommodityFromFavourite")
				&& resultVO.responseList != null) {
			progressDialog.dismiss();
			if (resultVO.flag == 0) {
				// 全局标记收藏已变更
				putGlobalVariable("favoriteChanged", "Y");
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
				toastMsg(getString(R.string.delete_from_favorites));

			} else {
				if (resultVO.desc != null) {
					toastMsg(resultVO.desc);
				}
			}
		} else if (resultVO.actiontype.endsWith("getOrderDefault")) {
			progressDialog.dismiss();
			if (resultVO.flag != 0) {// 请求失败，显示可能的错误信息
				if (resultVO.desc != null) {
					toastMsg(resultVO.desc);
				}
				return;
			} else {
				try {
					// This local shadows the field, which is why the commodity fields below use
					// this.detail.
					OrderReceiptsDetail detail = new OrderReceiptsDetail();
					HashMap<String, String> orderdefault = (HashMap<String, String>) ((HashMap) resultVO.responseList
							.get(0).returnValue.get(0)).get("orderdefault");

					// If orderdefault is missing, a toast is shown but the confirm screen still
					// opens with empty receipt fields.
					if (orderdefault != null) {

						detail.addressid = orderdefault.get("addressid");
						detail.addressname = orderdefault.get("addressname");
						detail.invoicehead = orderdefault.get("invoicehead");
						detail.invoiceid = orderdefault.get("invoiceid");
						detail.sid = orderdefault.get("sid");
						detail.sname = orderdefault.get("sname");
						detail.tid = orderdefault.get("tid");
						detail.tname = orderdefault.get("tname");
					} else {
						toastMsg(getString(R.string.no_data_return));
					}

					// The commodity is rebuilt from the field with the quantity stored by
					// directlyBuy.
					CommodityDetail commodity = new CommodityDetail();
					commodity.price = this.detail.price;
					commodity.count = amount;

					commodity.currency = this.detail.currency;
					commodity.name = this.detail.name;
					commodity.id =this. detail.id;
					commodity.code = this.detail.code;
					commodity.stock = this.detail.stock;// 支持的最大数量
					commodity.stockacc = this.detail.stockacc;
					commodity.priceacc = this.detail.priceacc;
					commodity.unit = this.detail.unit;

					List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
					clist.add(commodity);

					Intent intent = new Intent(CommodityDetailActivity.this, ConfirmorderActivity.class);
					intent.putExtra("isDirectlyBuy", true);
					intent.putExtra("commodityList", (Serializable) clist);
					intent.putExtra("receiptinfo", detail);
					ShoppingCart.setClearable(false);
					startActivity(intent);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}
		} else if (resultVO.responseList == null
				&& !resultVO.actiontype.endsWith("getCommodityIcon")) {
			// A favourite reply without a response list still closes the dialog.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestFailed(int transactionid) {
		// Dismisses the dialog whatever request failed, including a silent icon request.
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Cart and purchase clicks do nothing when detail.name is null; the favourite click
		// chooses add or delete from the current iscollected value.
		if (v.getId() == R.id.activity_commoditydetail_addtocatrtbutton) {
			if (detail.name != null) {
				addToCart();
			}
		} else if (v.getId() == R.id.activity_commoditydetail_buynowbutton) {
			if (detail.name != null) {
				directlyBuy();
			}
		} else if (v.getId() == R.id.activity_commoditydetail_favoritebuttonbutton) {
			if (detail.iscollected.equals("Y")) {
				sendDeleteFavouriteRequest();
			} else {
				sendFavouriteRequest();
			}
		} else if (v.getId() == R.id.title_leftbutton) {
			finish();
		}
	}

}
