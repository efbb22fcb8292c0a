/*
 * Runs a two-stage order screen for the commodities in the cart or passed in directly. In the edit
 * stage the user changes quantities, removes items, sets an expected arrival date and a remark,
 * and picks address, settlement mode, transport mode and invoice from server lists. The right
 * title button then sends checkNewOrder, and the reply is shown read-only, grouped into
 * sub-orders; pressing it again sends saveNewOrder. The isCheck flag selects the stage for the
 * buttons and for showStatics. Every reply comes back through onRequested, which posts handler
 * messages or opens ReceiptInfoActivity, whose result returns in onActivityResult. The five rows
 * in viewList keep a fixed order (0 date, 1 address, 2 settlement, 3 transport, 4 invoice), and
 * the handler, onActivityResult and showCheckOrder all index it by that order.
 */
package wa.android.salesorder.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.saleorder.data.CheckOrderGroup;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.ReceiptReturnInfo;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.CheckOrderItem;
import wa.android.salesorder.view.CommitViewItem;
import wa.android.salesorder.view.CommodityItemInOrder;
import wa.android.salesorder.view.CornerListGroup;
import wa.android.salesorder.view.ReceiptInfoItem;

/**
 * Serves as its own network listener, as the click listener for both title buttons and the credit
 * button, and as the date-set listener for the arrival-date picker.
 */
public class ConfirmorderActivity extends BaseActivity implements RequestListener,View.OnClickListener,DatePickerDialog.OnDateSetListener {
	//成员变量--------------------------------------------------------------------
	private boolean directlyBuy = false;
	//界面控件自定义
	private TextView title;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Looked up in showView, not initView, so showStatics can only run once showView has assigned
	 * it.
	 */
	private TextView classCount;// 商品种类
	/** 备注输入框 */
	private EditText remarkEditText;
	/**
	 * The remark box is inflated on its own and not into the activity layout; showView adds it
	 * under the info rows and showCheckOrder takes it out again.
	 */
	private RelativeLayout editLayout;
	/**
	 * Sub-orders parsed from the checkNewOrder reply; sendConfirmRequest empties it before each
	 * request so a second check does not add to the groups of the first.
	 */
	private List<CheckOrderGroup> checkOrderGroups;
	//数据自定义
	private CornerListGroup infoGroup;
	/**
	 * The commodities being ordered, in the same index order as commodirtitems; quantity edits and
	 * deletions change these objects and this list directly.
	 */
	private List<CommodityDetail> chosenList = new ArrayList<CommodityDetail>();
	/**
	 * The five info rows in their fixed order; handler cases 4 and 5 and onActivityResult reach a
	 * row by its position here.
	 */
	private List<ReceiptInfoItem> viewList;
	/**
	 * Row views that match chosenList by index; each row's location field is kept equal to its
	 * index so text edits update the right commodity.
	 */
	private List<CommodityItemInOrder> commodirtitems;
	/**
	 * Order header as confirmed by the server; it fills the read-only rows in showCheckOrder and
	 * supplies every header parameter of saveNewOrder.
	 */
	private OrderReceiptsDetail checkOrderDetail;
	/**
	 * Taken from the checkNewOrder reply and set as the service code of the saveNewOrder action.
	 */
	private String serviceCode = null;
	/**
	 * The user's current header choices from the "receiptinfo" extra; showView writes detail.date
	 * into it, so the extra has to be present.
	 */
	private OrderReceiptsDetail detail;
	private ProgressDialog progressDialog;
	private Handler handler;
	private TextView amountPrice;
	private TextView amountPriceChecked;
	private String currencyS;
	/**
	 * Expected arrival date, starting seven days ahead; showView formats it and onDateSet moves
	 * it.
	 */
	private Calendar calendar;
	private RelativeLayout.LayoutParams newParams;
	/**
	 * Which option list was last requested (1 address, 2 settlement, 3 transport, 4 invoice); it
	 * is sent to ReceiptInfoActivity as "type" and comes back as the viewList index.
	 */
	private int infoType;
	/**
	 * True in the edit stage, false once the confirmation view is shown.
	 */
	private boolean isCheck;
	/**
	 * Options from the most recent option request; one list serves every option type, so each
	 * reply clears it before filling it.
	 */
	private List<ReceiptReturnInfo> receiptList = new ArrayList<ReceiptReturnInfo>();
	private Button creditButton;
	/**
	 * Set from ReceiptInfoActivity's "customInvoice" result; it decides whether the current
	 * invoice head goes back to the picker when the invoice row is tapped again.
	 */
	private boolean customInvoice = false;
	
	/**
	 * The order matters: initView finds the views, initData loads detail and chosenList, and
	 * showView builds the rows from both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		initView();
		initData();
		showView();
	}
	
	
	/**
	 * Creates the loading dialog and binds the title buttons, the credit button and the total
	 * labels; the dialog cannot be cancelled, so it stays up until onRequested or onRequestFailed
	 * dismisses it.
	 */
	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		LayoutInflater flater = LayoutInflater.from(this);
		// Inflated with no parent, so the remark box is not attached to anything until showView
		// adds it to infoGroup.
		editLayout = (RelativeLayout) flater.inflate(R.layout.item_edittext, null);
		remarkEditText = (EditText) editLayout.findViewById(R.id.activity_confirmorder_remarktext);
		amountPriceChecked = (TextView) findViewById(R.id.activity_confirmorder_total_static_checked);
		title = (TextView)findViewById(R.id.title_name);
		leftButton = (Button)findViewById(R.id.title_leftbutton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundDrawable(null);
		leftButton.setOnClickListener(this);
		rightButton = (Button)findViewById(R.id.title_rightbutton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setBackgroundDrawable(null);
		creditButton = (Button) findViewById(R.id.activity_confirmorder_down_button);
	    creditButton.setOnClickListener(this);
		amountPrice = (TextView) findViewById(R.id.activity_confirmorder_total_static);
	}
	
	/**
	 * Reads the launch extras, sets the default date a week ahead, and builds the handler that
	 * does UI work for onRequested by message code: 1 confirmation view, 2 success, 3 failure, 4
	 * settlement choices, 5 transport choices, 6 totals refresh.
	 */
	@SuppressLint("HandlerLeak") 
	private void initData() {
		directlyBuy = getIntent().getBooleanExtra("isDirectlyBuy", false);
		isCheck = true;
		detail = (OrderReceiptsDetail) getIntent().getSerializableExtra("receiptinfo");
		getIntent().getStringExtra("from");
		checkOrderDetail = new OrderReceiptsDetail();
		checkOrderGroups=new ArrayList<CheckOrderGroup>();
		calendar = Calendar.getInstance();
		// Calendar is lenient by default, so a day-of-year past the end of the year rolls into the
		// next one; for example day 362 of a 365-day year plus 7 gives 369, which becomes day 4 of
		// the following year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 7);
		newParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewList = new ArrayList<ReceiptInfoItem>();
		commodirtitems = new ArrayList<CommodityItemInOrder>();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after a successful checkNewOrder, once checkOrderGroups and
				// checkOrderDetail are filled.
				case 1:
					showCheckOrder();
					break;
				case 2:
					// 订单提交成功，如果购物车可以清空，就买完清空，如果不能清空，保留列表让用户自己再选作参照
					if (ShoppingCart.isClearable()) {// 清空购物车同时清空内部类
						chosenList.clear();
						ShoppingCart.writeShoppingCart(ConfirmorderActivity.this, chosenList);
					}
					// Confirming the success dialog calls end(), which returns to the container
					// screen and closes this one.
					new AlertDialog.Builder(ConfirmorderActivity.this)
					.setTitle(getString(R.string.order_success))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,int i) {
							end();
						}
					}).show();
					break;
				// A failed save has already shown the server's desc in a toast; this dialog only
				// informs, and the screen stays on the confirmation view so the user can submit
				// again.
				case 3:
					new AlertDialog.Builder(ConfirmorderActivity.this)
					.setTitle(R.string.order_failed)
					.setCancelable(true)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface,int i) {

						}
					}).show();
					break;
				case 4:
					// Settlement modes are offered as a plain list dialog; picking entry n stores
					// that option's id and name in detail and shows the name in row 2.
					if(receiptList.size() >0){
						ArrayList<String> setList = new ArrayList<String>();
						for(ReceiptReturnInfo info : receiptList){
							setList.add(info.value);
						}
						String[] setArray = new String[setList.size()];
						setList.toArray(setArray);
						new AlertDialog.Builder(ConfirmorderActivity.this).setTitle(R.string.tip_function)
						.setItems(setArray, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								detail.sid = receiptList.get(which).id;
								detail.sname = receiptList.get(which).value;
								viewList.get(2).setInfo(receiptList.get(which).value);
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
					}
					break;
				case 5:
					// Transport modes work the same way as case 4, but they fill tid and tname and
					// update row 3.
					if(receiptList.size() >0){
						ArrayList<String> setList = new ArrayList<String>();
						for(ReceiptReturnInfo info : receiptList){
							setList.add(info.value);
						}
						String[] setArray = new String[setList.size()];
						setList.toArray(setArray);
						new AlertDialog.Builder(ConfirmorderActivity.this).setTitle(R.string.tip_transport_func)
						.setItems(setArray, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								detail.tid = receiptList.get(which).id;
								detail.tname = receiptList.get(which).value;
								viewList.get(3).setInfo(receiptList.get(which).value);
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
					}
					break;
				case 6:
					showStatics();
					break;
				default:
					break;
				}
			}

		};
		// The intent's "commodityList" extra is used only for a direct purchase; otherwise the
		// saved cart is read.
		if(directlyBuy){
			chosenList = (List<CommodityDetail>) getIntent().getSerializableExtra("commodityList");
		}else{
			chosenList = ShoppingCart.readShoppingCart(this);
		}
	}
	
	/**
	 * In the edit stage, totals count times price over chosenList; for example 3 at "12.5" plus 2
	 * at "4" gives 45.5, shown with the first item's currency, and the kind count is the number of
	 * rows. In the confirm stage, only the summed commodity count across all groups is shown.
	 */
	private void showStatics() {
		float amount = 0;
		if (isCheck) {
			this.amountPrice.setVisibility(View.VISIBLE);
			classCount.setVisibility(View.VISIBLE);
			amountPriceChecked.setVisibility(View.INVISIBLE);
			// Prices are parsed one by one, so an empty or unparsable price only skips its item.
			for (CommodityDetail c : chosenList) {
				try {
					amount += c.count * Float.valueOf(c.price);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String amountText = Formatter.thousandGroup(amount, 4);
			this.amountPrice.setText("金额: " + currencyS + amountText);
			// commodirtitems, not chosenList, supplies the count here, and deletions shrink both
			// together.
			classCount.setText("合计: " + String.valueOf(commodirtitems.size()) + "种");
		} else {
			this.amountPrice.setVisibility(View.INVISIBLE);
			classCount.setVisibility(View.INVISIBLE);
			amountPriceChecked.setVisibility(View.VISIBLE);
			int count = 0;
			// The group totalprice strings are parsed one by one in the same way as the item
			// prices, so an unparsable total only skips its group.
			for (CheckOrderGroup c : checkOrderGroups) {
				try {
					amount += Float.valueOf(c.totalprice);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Counts commodity lines across all groups, so groups of 2 and 3 lines show 5.
				count += c.commoditylist.size();
			}
			amountPriceChecked.setText("合计: " + String.valueOf(count) + "种");
		}
	}
	
	/** 将商品数量信息更新至封装类中*/
	/** 数据同步，用于保存数据 */
	private boolean syncData(){
		if("".equals(detail.invoicehead)){
		}
		if (chosenList.size() != 0) {
			for (int i = 0; i < commodirtitems.size(); i++) {
				// 格式化,如果格式化失败，返回false，让用户重新放置数量
				try{
					// A null or empty stock becomes "0" before the quantity is parsed.
					if(chosenList.get(i).stock == null){
						chosenList.get(i).stock = "0";
					}
					if ("".equals(chosenList.get(i).stock)) {
						chosenList.get(i).stock = "0";
					}
					// The 1e-7 threshold catches "0", "0.0" and negatives such as "-1", while
					// "0.5" passes and is stored as the count.
					if (Float.valueOf(commodirtitems.get(i).getAmount()) <0.0000001) {
						toastMsg("商品数量不能为0");
						return false;
					} else {
						chosenList.get(i).count = Float.valueOf(commodirtitems.get(i).getAmount());
					}
				}catch(Exception e){
					Log.d("format stock", "hehe" + chosenList.get(i).stock);
					Log.d("format amount", commodirtitems.get(i).getAmount());
					Log.d("format error", e.getMessage());
					chosenList.get(i).count = 0;
					return false;
				}
			}
		}
		else {
			toastMsg("您没有选择任何商品");
			return false;
		}
		return true;
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing ContainerActivityGroup to the front and closes
	 * the activities above it; "position" 1 is passed as an extra, and finish() closes this screen
	 * as well.
	 */
	private void end(){
		Intent intent = new Intent(ConfirmorderActivity.this,ContainerActivityGroup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("position", 1);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Rebuilds the whole edit stage. It also runs when the left button leaves the confirmation
	 * view, which is why it clears commodirtitems and viewList and removes the old child views
	 * before adding new ones.
	 */
	private void showView(){
		commodirtitems.clear();
		viewList.clear();
		title.setText("新订单");
		rightButton.setText("确认");
		leftButton.setText("取消");
		classCount = (TextView) findViewById(R.id.activity_confirmorder_class_static);// 显示商品种类
		classCount.setText(String.valueOf(chosenList.size()) + "种");
		for(CommodityDetail detail : chosenList){
			
		}
		if(chosenList.size() >0){
			// The first commodity's currency is used as the currency of the overall total.
			currencyS = chosenList.get(0).currency;
		}
		TextView textView = (TextView) findViewById(R.id.activity_confirmorder_textlabel1);
		textView.setText(PreferencesUtil.readPreference(this, "CUSTOMERNAME"));
		TextView secondTitle = (TextView) findViewById(R.id.activity_confirmorder_textlabel2);
		secondTitle.setVisibility(View.VISIBLE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.activity_confirmorder_receiptinfogroup);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.removeAllViews();
		infoGroup = new CornerListGroup(this);
		/** 期望到货日期*/
		ReceiptInfoItem viewItem = new ReceiptInfoItem(this);
		viewItem.setIsEdit(true);
		viewItem.setTitle("期望到货日期");
		// Builds the yyyy-MM-dd text from calendar with zero padding; Calendar.MONTH is 0-based,
		// so month index 2 becomes "03", and day 5 becomes "05".
		String month=String.valueOf(calendar.get(Calendar.MONTH)+1);
		String day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if(calendar.get(Calendar.MONTH)<9)//月份从0开始计数的
			month="0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
		if(calendar.get(Calendar.DAY_OF_MONTH)<10)
			day="0"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		viewItem.setInfo(String.valueOf((calendar.get(Calendar.YEAR)))+"-"+month+"-"+day);
		// detail.date is updated with each rebuild so it matches the row text.
		detail.date=String.valueOf((calendar.get(Calendar.YEAR)))+"-"+month+"-"+day;
		viewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The picker opens on calendar, which onDateSet sets to the date picked.
				DatePickerDialog datePickerDialog = new DatePickerDialog(ConfirmorderActivity.this, 
						 ConfirmorderActivity.this, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		viewList.add(viewItem);
		infoGroup.addChildView(viewItem);
		/**收货地址*/
		viewItem = new ReceiptInfoItem(this);
		viewItem.setIsEdit(true);
		viewItem.setTitle("收货地址");
		viewItem.setArrow(R.drawable.detail_row_arrow);
		viewItem.setInfo(detail.addressname);
		// The address row opens ReceiptInfoActivity once the reply arrives, while the settlement
		// and transport rows show a list dialog through the handler.
		viewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// infoType is set before the request so the reply branch can pass the right type
				// to ReceiptInfoActivity.
				infoType = 1;
				sendReceiptRequest(1);
			}
		});
		viewList.add(viewItem);
		infoGroup.addChildView(viewItem);
		/**结算方式*/
		viewItem = new ReceiptInfoItem(this);
		viewItem.setIsEdit(true);
		viewItem.setTitle("结算方式");
		viewItem.setInfo(detail.sname);
		viewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoType = 2;
				sendReceiptRequest(2);
			}
		});
		viewList.add(viewItem);
		infoGroup.addChildView(viewItem);
		/**运输方式*/
		viewItem = new ReceiptInfoItem(this);
		viewItem.setIsEdit(true);
		viewItem.setTitle("运输方式");
		viewItem.setInfo(detail.tname);
		viewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoType = 3;
				sendReceiptRequest(3);
			}
		});
		viewList.add(viewItem);
		infoGroup.addChildView(viewItem);
		/**发票信息*/
		viewItem = new ReceiptInfoItem(this);
		viewItem.setIsEdit(true);
		viewItem.setTitle("发票信息");
		viewItem.setArrow(R.drawable.detail_row_arrow);
		viewItem.setInfo(detail.invoicehead);
		viewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoType = 4;
				sendReceiptRequest(4);
			}
		});
		viewList.add(viewItem);
		infoGroup.addChildView(viewItem);
		// 添加备注输入框
		infoGroup.addChildView(editLayout);
		layout.addView(infoGroup);
		final LinearLayout commodityLayout = (LinearLayout) findViewById(R.id.activity_confirmorder_commodityinfogroup);
		commodityLayout.setOrientation(LinearLayout.VERTICAL);
		commodityLayout.removeAllViews();
		final CornerListGroup group = new CornerListGroup(this);
		// Each row is built with its index as location, which links its text field to the
		// chosenList entry at that index.
		for (int i = 0; i < chosenList.size(); i++) {
			final CommodityItemInOrder item = new CommodityItemInOrder(this, i);
			item.setEditable(true);
			item.setName(chosenList.get(i).name);
			// An empty price shows a blank price instead of formatting a missing number.
			if (TextUtils.isEmpty(chosenList.get(i).price)) {
				item.setPrice(chosenList.get(i).currency, "", chosenList.get(i).unit);
			} else {
				item.setPrice(chosenList.get(i).currency, Formatter.thousandGroup(chosenList.get(i).price, chosenList.get(i).priceacc), chosenList.get(i).unit);
			}
			item.setAmount(Formatter.thousandGroup(String.valueOf(chosenList.get(i).count),chosenList.get(i).stockacc));
			item.setCode("编码:" + chosenList.get(i).code);
			// Every edit updates the item's count at once and refreshes the totals; text that
			// cannot be parsed, such as an empty field, counts as 0.
			item.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// item.location is used instead of the loop index because location is
						// lowered when an earlier row is deleted.
						chosenList.get(item.location).count = Float.parseFloat(s.toString());
					} catch (Exception e) {
						chosenList.get(item.location).count = 0;
					}
					showStatics();
				}
			});
			item.setOnCommodityItemClickListener(new CommodityItemInOrder.onCommodityItemInOrderClick() {
				@Override
				public void OnCommodityItemInOrderClick(final int position) {
					new AlertDialog.Builder(ConfirmorderActivity.this).setTitle("是否删除？").setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Lowers the location of every row after the removed one so they still
							// match chosenList after the removal; for example, deleting row 1 of
							// rows 0 to 3 turns rows 2 and 3 into 1 and 2.
							for (int z = item.location + 1; z < commodirtitems.size(); z++) {
								commodirtitems.get(z).location--;
							}
							// The commodity, its row view and its entry in commodirtitems are
							// removed together so the two lists keep the same indices.
							chosenList.remove(position);
							group.removeView(item);
							commodirtitems.remove(position);
							group.removeLine(position);
							// When the last commodity is deleted, the whole commodity card is
							// hidden.
							if (chosenList.size() == 0) {
								group.hide();
							}
							showStatics();
						}
					}).show();
				}
			});

			group.addChildView(item);
			commodirtitems.add(item);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 14dp of bottom margin, converted to pixels through the display density.
		params.setMargins(0, 0, 0, (int) (14 * getResources().getDisplayMetrics().density));
		commodityLayout.addView(group, params);
		showStatics();
	}
	
	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating; 8dp
	 * at density 1.33 gives 10.64 + 0.5, or 11 pixels, where plain truncation would give 10.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@SuppressWarnings("deprecation")
	private void showCheckOrder() {
		// The editable remark box is removed because the remark is shown below as plain text from
		// the server reply.
		infoGroup.removeView(editLayout);
		title.setText("订单确认");
		isCheck = false;// 状态切换
		rightButton.setText("提交");
		((TextView) findViewById(R.id.activity_confirmorder_textlabel2)).setVisibility(View.GONE);
		for (ReceiptInfoItem view : viewList) {
			view.setIsEdit(false);
		}
		// Rows are filled by their fixed positions, and each row is also made non-clickable so no
		// option request can start from the confirmation view.
		ReceiptInfoItem view = viewList.get(0);
		view.setInfo(checkOrderDetail.date);
		view.setClickable(false);
		view = viewList.get(1);
		view.setInfo(checkOrderDetail.addressname);
		view.setClickable(false);
		view = viewList.get(2);
		view.setInfo(checkOrderDetail.sname);
		view.setClickable(false);
		view = viewList.get(3);
		view.setInfo(checkOrderDetail.tname);
		view.setClickable(false);
		view = viewList.get(4);
		view.setInfo(checkOrderDetail.invoicehead);
		view.setClickable(false);
		LinearLayout layout = (LinearLayout) findViewById(R.id.activity_confirmorder_commodityinfogroup);
		layout.removeAllViews();
		TextView textView = new TextView(this);
		textView.setText("备注");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTextColor(getResources().getColor(R.color.list_text_blue));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setHeight(dip2px(24));
		textView.setPadding(dip2px(8), 0, 0,0);
		layout.addView(textView);
		CornerListGroup cornerGroup = new CornerListGroup(this);
		textView = new TextView(this);
		textView.setText(checkOrderDetail.remark);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(getResources().getColor(R.color.list_text_black));
		textView.setHeight(dip2px(48));
		textView.setPadding(dip2px(16), 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		cornerGroup.addChildView(textView);
		layout.addView(cornerGroup);
		// Each sub-order gets a numbered header starting at 1, a summary item with its
		// organisation name and formatted total, and one line per commodity; only the last card
		// gets the 14dp bottom margin.
		for(int i = 0; i < checkOrderGroups.size(); i++){
			CheckOrderGroup group = checkOrderGroups.get(i);
			textView = new TextView(this);
			textView.setText("订单" + String.valueOf(i+1));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(getResources().getColor(R.color.list_text_blue));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setHeight(dip2px(24));
			textView.setPadding(dip2px(8), 0, 0,0);
			layout.addView(textView);
			cornerGroup = new CornerListGroup(this);
			CheckOrderItem item = new CheckOrderItem(this);
			item.setOrgname(group.groupname);
			item.setTotalprice(group.currency + Formatter.thousandGroup(group.totalprice, group.accuracy));
			cornerGroup.addChildView(item);
			for(CommodityDetail c : group.commoditylist){
				CommitViewItem citem = new CommitViewItem(this);
				citem.setName(c.name);
				// When priceshow is empty, the no-price label is shown with only the count;
				// otherwise the line shows currency, price per unit and count.
				if(TextUtils.isEmpty(c.priceshow)){
					citem.setPrice(this.getResources().getString(R.string.noprice)+"*"+Formatter.thousandGroup(c.countString, c.countacc));
				}else{
					citem.setPrice(c.currency + Formatter.thousandGroup(c.price,c.priceacc) + "/" + c.unit + "*"+Formatter.thousandGroup(c.countString,c.countacc));
				}
				citem.setTotal("小计:" + c.currency + Formatter.thousandGroup(c.sum,c.priceacc));
				cornerGroup.addChildView(citem);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i==(checkOrderGroups.size()-1)){
				params.setMargins(0, 0, 0, (int) (14 * getResources().getDisplayMetrics().density));
			}
			layout.addView(cornerGroup,params);
		}
		showStatics();
	}
	//网络请求---------------------------------------------------------------------------
	/**
	 * 商品确认页面
	 */
	private void sendConfirmRequest() {
		checkOrderGroups.clear();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("checkNewOrder");
		actionVO.setServicecode("");
		WAParValueList commodityList = new WAParValueList();
		for(CommodityDetail c:chosenList){
			WAParValueVO commodityVO = new WAParValueVO();
			commodityVO.addField("id", c.id);
			commodityVO.addField("count", String.valueOf(c.count));
			commodityList.addItem(commodityVO);
		}
		WAParValueList orderList = new WAParValueList();
		WAParValueVO neworder = new WAParValueVO();
		neworder.addField("edate", viewList.get(0).getInfo());		//期望到货时间
		neworder.addField("remark", remarkEditText.getText().toString());
		neworder.addField("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		neworder.addField("tid", detail.tid);
		neworder.addField("addressid", detail.addressid);
		neworder.addField("sid", detail.sid);
		neworder.addField("invoicename", detail.invoicehead);
		neworder.addField("list", commodityList);
		orderList.addItem(neworder);
		WAParameterExt parameter = WAParameterExt.newWAParameterGroup("neworderlist", orderList);
		actionVO.addPar(parameter);
		// The dialog is shown before the request so the screen blocks input until the reply is
		// handled.
		progressDialog.show();
		request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}
	
	/**
	 * 收货地址、结算方式、运输方式、发票信息的选项请求 WA00030
	 */
	private void sendReceiptRequest(int infoType){
		WAReqActionVO actionVO;
		switch (infoType) {
		case 1:
			actionVO=WAReqActionVO.createCommonActionVO("getShippingAddress");
			actionVO.addPar("customerid",PreferencesUtil.readPreference(this, "CUSTOMERID"));
			request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
			progressDialog.show();
			break;
		case 2:
			actionVO=WAReqActionVO.createCommonActionVO("getSettleMode");
			actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
			request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
			progressDialog.show();
			break;
		case 3:
			actionVO=WAReqActionVO.createCommonActionVO("getTransportMode");
			actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
			request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
			progressDialog.show();
			break;
		case 4:
			actionVO=WAReqActionVO.createCommonActionVO("getInvoice");
			actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
			progressDialog.show();
			request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The reply is passed, unparsed, as the "creditDetail" extra to CreditDetailActivity.
	 */
	public void sendCreditRequest(){
		progressDialog.show();
		WAReqActionVO actionVO=WAReqActionVO.createCommonActionVO("getCreditSum");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}
	
	/**
	 * Builds saveNewOrder only from the server-confirmed checkOrderDetail and checkOrderGroups
	 * with the stored serviceCode, not from detail or chosenList. It is reached only from the
	 * confirm stage, so a successful checkNewOrder has already filled those values.
	 */
	private void sendCommitReuqest(){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("saveNewOrder");
		actionVO.setServicecode(serviceCode);
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		
		actionVO.addPar("orderlisttotal", checkOrderDetail.total);
		actionVO.addPar("tid", checkOrderDetail.tid);
		actionVO.addPar("aid", checkOrderDetail.addressid);
		actionVO.addPar("sid", checkOrderDetail.sid);
		actionVO.addPar("edate", checkOrderDetail.date);
		actionVO.addPar("remark", checkOrderDetail.remark);
		actionVO.addPar("invoicename", checkOrderDetail.invoicehead);
		// onRequested stores a missing aareaid as "", so after a check step this parameter is
		// sent.
		if(checkOrderDetail.aareaid != null){
			actionVO.addPar("aareaid", checkOrderDetail.aareaid);
		}
		WAParValueList groupList = new WAParValueList();
		for(int i = 0; i < checkOrderGroups.size(); i++){
			CheckOrderGroup g = checkOrderGroups.get(i);
			WAParValueVO groupParValueVO = new WAParValueVO();
			groupParValueVO.addField("groupname", g.groupname);
			groupParValueVO.addField("currencyid", g.currencyid);
			groupParValueVO.addField("orgid", g.orgid);
			groupParValueVO.addField("totalamount", g.totalprice);
			WAParValueList cList = new WAParValueList();
			for(CommodityDetail c : g.commoditylist){
				WAParValueVO cParValueVO = new WAParValueVO();
				cParValueVO.addField("id", c.id);
				cParValueVO.addField("stdprice", c.stdprice);
				cParValueVO.addField("price", c.price);
				cParValueVO.addField("taxrat", c.taxrat);
				cParValueVO.addField("unit", c.unitid);
				// countString and sum come as the server returned them, while "unit" carries
				// unitid, the id and not the display name.
				cParValueVO.addField("count", c.countString);
				cParValueVO.addField("sum", c.sum);
				cParValueVO.addField("stdpricenotax", c.stdpricenotax);
				cParValueVO.addField("pricenotax", c.pricenotax);
				cList.addItem(cParValueVO);
			}
			groupParValueVO.addField("list", cList);
			groupList.addItem(groupParValueVO);
		}
		WAParameterExt parameter = WAParameterExt.newWAParameterGroup("orderlist", groupList);
		actionVO.addPar(parameter);
		progressDialog.show();
		request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}
	//网络监听-----------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	public void onRequested(WARequestVO vo) {
		//1-获取返回信息对象
		WAResActionVO actionVO = vo.getReqActionVO("WA00030", 0).resActionVO;
		progressDialog.dismiss();
		//1-1判断网络数据是否完整
		if (actionVO.actiontype.endsWith("checkNewOrder") && actionVO.responseList != null) {
			//2-1判断业务数据返回是否成功
			if(actionVO.flag == 0){
				WAResStructVO resStructVO = actionVO.responseList.get(0);
				serviceCode = resStructVO.serviceCode;
				// The reply's data is the first map of the first response structure.
				HashMap<String, Object> datamap = (HashMap<String, Object>) resStructVO.returnValue.get(0);
				if(datamap.get("checkneworder")!=null){
					HashMap<String, Object> checkOrderMap = (HashMap<String, Object>)datamap.get("checkneworder");
					checkOrderDetail.sid = (String) checkOrderMap.get("sid");
					checkOrderDetail.date = (String) checkOrderMap.get("edate");
					checkOrderDetail.remark = (String) checkOrderMap.get("remark");
					checkOrderDetail.invoiceid = (String) checkOrderMap.get("iid");
					checkOrderDetail.total = (String) checkOrderMap.get("orderlisttotal");
					checkOrderDetail.tname = (String) checkOrderMap.get("tname");
					checkOrderDetail.tid = (String) checkOrderMap.get("tid");
					// A missing aareaid is stored as "" instead of null.
					checkOrderDetail.aareaid = (String) checkOrderMap.get("aareaid")==null? "":(String) checkOrderMap.get("aareaid");
					checkOrderDetail.addressid = (String) checkOrderMap.get("aid");
					checkOrderDetail.sname = (String) checkOrderMap.get("sname");
					checkOrderDetail.invoicehead = (String) checkOrderMap.get("ihead");
					checkOrderDetail.addressname = (String) checkOrderMap.get("aname");
					checkOrderDetail.customername = (String) checkOrderMap.get("customername");
					List<HashMap<String, Object>> grouplist = (List<HashMap<String, Object>>) checkOrderMap.get("orderdetailgroup");
					for (HashMap<String, Object> map : grouplist) {
						CheckOrderGroup group = new CheckOrderGroup();
						group.accuracy = (String) map.get("accuracy");
						group.groupname = (String) map.get("groupname");
						group.currencyid = (String) map.get("currencyid");
						group.currency=(String)map.get("currency");
						group.orgid = (String) map.get("orgid");
						group.tpshow = (String) map.get("tpshow");
						group.totalprice = (String) map.get("totalprice");
						// The server's "unitname" becomes the display unit and its "unit" becomes
						// unitid, which sendCommitReuqest sends back as "unit".
						List<HashMap<String,String>> commoditys = (List<HashMap<String,String>>)map.get("ordercommodity");
						for(HashMap<String,String> commodity : commoditys){
							CommodityDetail commodityDetail = new CommodityDetail();
							commodityDetail.stdshow = commodity.get("stdshow");
							commodityDetail.sumshow = commodity.get("sumshow");
							commodityDetail.sum = commodity.get("sum");
							commodityDetail.countString = commodity.get("count");
							commodityDetail.countacc = commodity.get("countacc");
							commodityDetail.sumacc = commodity.get("sumacc");
							commodityDetail.code = commodity.get("code");
							commodityDetail.stdprice = commodity.get("stdprice");
							commodityDetail.currency = commodity.get("currency");
							commodityDetail.id = commodity.get("id");
							commodityDetail.taxrat = commodity.get("taxrat");
							commodityDetail.unit = commodity.get("unitname");
							commodityDetail.unitid = commodity.get("unit");
							commodityDetail.price = commodity.get("price");
							commodityDetail.priceacc = commodity.get("priceacc");
							commodityDetail.priceshow = commodity.get("priceshow");
							commodityDetail.name = commodity.get("name");
							commodityDetail.accuracy = commodity.get("accuracy");
							commodityDetail.stdpricenotax = commodity.get("stdpricenotax");
							commodityDetail.pricenotax = commodity.get("pricenotax");
							group.commoditylist.add(commodityDetail);
						}
						checkOrderGroups.add(group);
					}
					// Switching to the confirmation view goes through the handler with code 1,
					// after all groups have been parsed.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					toastMsg("无返回数据");
				}
			}
			//2-2业务数据返回失败
			else{
				toastMsg(actionVO.desc);
			}
		}else if(actionVO.actiontype.endsWith("saveNewOrder") && actionVO.responseList != null){
			// Success posts code 2, which may clear the cart, and failure posts code 3; the
			// failure toast is shown first.
			Message msg = new Message();
			if(actionVO.flag == 0){
				msg.what = 2;
				handler.sendMessage(msg);
			}else{
				toastMsg(actionVO.desc);
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}else if(actionVO.actiontype.endsWith("getTransportMode") && actionVO.responseList != null){
			if(actionVO.flag == 0){
				receiptList.clear();
				WAResStructVO resStructVO = actionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String,String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resStructVO.returnValue.get(0);
				// When the transport list key is missing, nothing is shown and receiptList stays
				// empty.
				if(dataMap.get("transportmodelist") != null){
					for(HashMap<String,String> map : dataMap.get("transportmodelist").get("transportmode")){
						ReceiptReturnInfo info = new ReceiptReturnInfo();
						info.value=map.get("tname");
						info.id=map.get("tid");
						receiptList.add(info);
					}
					handler.sendEmptyMessage(5);
				}
			}else{
				toastMsg(actionVO.desc);
			}
		}else if(actionVO.actiontype.endsWith("getShippingAddress") && actionVO.responseList != null){
			if(actionVO.flag == 0){
				receiptList.clear();
				WAResStructVO resStructVO = actionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String,String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resStructVO.returnValue.get(0);
				if(dataMap.get("addresslist") != null){
					for(HashMap<String,String> map : dataMap.get("addresslist").get("address")){
						ReceiptReturnInfo info = new ReceiptReturnInfo();
						info.value=map.get("addressname");
						info.id=map.get("addressid");
						// Marks the address matching detail's current addressid as chosen, so the
						// picker can show the current selection; ids that are null never match.
						if(detail.addressid != null && info.id != null && detail.addressid.equals(info.id)){
							info.isChosen=true;
						}
						receiptList.add(info);
					}
					Intent intent = new Intent(ConfirmorderActivity.this, ReceiptInfoActivity.class);
					intent.putExtra("type", infoType);
					intent.putExtra("data", (Serializable)receiptList);
					// Request code 1 is not read back; onActivityResult switches on the result
					// code and the returned "type".
					startActivityForResult(intent, 1);
				}
			}else{
				toastMsg(actionVO.desc);
			}
		}else if(actionVO.actiontype.endsWith("getSettleMode") && actionVO.responseList != null){
			if(actionVO.flag == 0){
				receiptList.clear();
				WAResStructVO resStructVO = actionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String,String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resStructVO.returnValue.get(0);
				if(dataMap.get("settlemodelist") != null){
					for(HashMap<String,String> map : dataMap.get("settlemodelist").get("settlemode")){
						ReceiptReturnInfo info = new ReceiptReturnInfo();
						info.value=map.get("sname");
						info.id=map.get("sid");
						receiptList.add(info);
					}
					handler.sendEmptyMessage(4);
				}
			}else{
				toastMsg(actionVO.desc);
			}
		}else if(actionVO.actiontype.endsWith("getInvoice") && actionVO.responseList != null){
			if(actionVO.flag == 0){
				receiptList.clear();
				WAResStructVO resStructVO = actionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String,String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resStructVO.returnValue.get(0);
				if(dataMap.get("invoicelist") != null){
					for(HashMap<String,String> map : dataMap.get("invoicelist").get("invoice")){
						ReceiptReturnInfo info = new ReceiptReturnInfo();
						info.value=map.get("invoicehead");
						info.id=map.get("invoiceid");
						if(info.id != null && detail.invoiceid != null && detail.invoiceid.equals(info.id)){
							info.isChosen=true;
						}
						receiptList.add(info);
					}
				}
				// Unlike the other option replies, the invoice picker opens even when
				// "invoicelist" is missing, and then it gets an empty list.
				Intent intent = new Intent(ConfirmorderActivity.this, ReceiptInfoActivity.class);
				intent.putExtra("type", infoType);
				intent.putExtra("data", (Serializable)receiptList);
				// The current head goes back to the picker only when the previous choice was
				// returned with customInvoice true; otherwise an empty head is passed.
				if(!customInvoice){
					intent.putExtra("invoicehead", "");
				}else{
					intent.putExtra("invoicehead", detail.invoicehead);
				}
				startActivityForResult(intent, 1);
			}else{
				toastMsg(actionVO.desc);
			}
		}else if(actionVO.actiontype.endsWith("getCreditSum")&& actionVO.responseList != null){
			if(actionVO.flag == 0){
				HashMap<String, Object> dataMap;
				dataMap = (HashMap<String, Object>)actionVO.responseList.get(0).returnValue.get(0);
				Intent intent = new Intent(ConfirmorderActivity.this, CreditDetailActivity.class);
				intent.putExtra("creditDetail", dataMap);
				startActivity(intent);
			}else{
				toastMsg(actionVO.desc);
			}
		}
	}
	@Override
	public void onRequestFailed(int code) {
		progressDialog.dismiss();
	}
	//主动事件
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_leftbutton){
			if(isCheck){
				finish();
			}else{
				isCheck = true;
				showView();
			}
		}else if(v.getId() == R.id.title_rightbutton){
			if(isCheck){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus() returns null when no view has focus, and the catch absorbs the
				// resulting exception so the check request still goes ahead.
				if (imm.isActive()) {
					try{
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}catch(Exception e){
						
					}
				}
				// The check request is sent only when every quantity was copied into chosenList.
				if(syncData()){
					sendConfirmRequest();
				}
			}else{
				sendCommitReuqest();
			}
		}else if(v.getId() == R.id.activity_confirmorder_down_button){
			sendCreditRequest();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			int type = data.getIntExtra("type", -1);
			if(type != -1){
				viewList.get(type).setInfo(data.getStringExtra("value"));
			}
			switch (type) {
			case 1:
				detail.addressid = data.getStringExtra("id");
				detail.addressname = data.getStringExtra("value");
				break;
			case 2:
				detail.sid = data.getStringExtra("id");
				break;
			case 3:
				detail.tid = data.getStringExtra("id");
				break;
			case 4:
				// The returned custom flag is stored for the next invoice request, where it
				// decides whether this head is passed back to the picker.
				detail.invoicehead = data.getStringExtra("value");
				detail.invoiceid = data.getStringExtra("id");
				customInvoice = data.getBooleanExtra("customInvoice", false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
		Calendar cal= Calendar.getInstance();
		int yearNow=cal.get(Calendar.YEAR);
        int monthNow=cal.get(Calendar.MONTH);
        int dayNow=cal.get(Calendar.DAY_OF_MONTH);
        int yymmdd =year*10000+(monthOfYear)*100+dayOfMonth;
        int compare =yearNow*10000+(monthNow)*100+dayNow;
        if(yymmdd>=compare){
        	String month=String.valueOf(monthOfYear+1);
    		String day=String.valueOf(dayOfMonth);
    		if(monthOfYear<9)//月份从0开始计数的
    			month="0"+String.valueOf(monthOfYear+1);
    		if(dayOfMonth<10)
    			day="0"+String.valueOf(dayOfMonth);
    		// The row text is what sendConfirmRequest sends as edate; calendar rebuilds it in showView.
    		viewList.get(0).setInfo(String.valueOf(year)+"-"+month+"-"+day);
    		calendar.set(year, monthOfYear, dayOfMonth);
        }else{
        	toastMsg("您选择的日期有误");
        }
	}
}
