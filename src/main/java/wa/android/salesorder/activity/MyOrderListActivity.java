/*
 * Lists the orders for the customer id stored in preferences, fetched 25 rows at a time, with a
 * search by order number, pull to refresh, load more, and a tap that fetches one order's lines and
 * opens OrderDetailActivity with them. Every list load goes through sendInitRequest, which reads
 * the shared fields startline and conditionString. onRequested parses the reply into dataList and
 * posts a message to handler, which updates the views. actionType records which kind of load is
 * pending, so the reply and failure paths know whether to append rows, replace them, or only end
 * the list animation. onResume starts a first-page load each time the screen is shown.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import wa.android.common.network.WAResStructVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.libs.listview.WALoadListView;
import wa.android.saleorder.adapter.OrderListAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderDetail;
import wa.android.salesorder.R;

/**
 * The activity itself receives network replies, clicks on the clear button and the list's pull
 * events.
 */
public class MyOrderListActivity extends BaseActivity implements RequestListener,View.OnClickListener,WALoadListView.OnRefreshListener{
	private WALoadListView mainListView;
	private OrderListAdapter adapter;
	private List<OrderDetail> dataList;
	/**
	 * Kind of list load in flight: 0 is the first page from onResume, 1 is load more, 2 is pull
	 * refresh and 3 is search. An order detail request does not change it, so it keeps the value
	 * of the last list load.
	 */
	private int actionType=0;
	/**
	 * Sent as the condition by every list request. Only search changes it, so clearing the box
	 * leaves the last search in force for refresh, load more and onResume.
	 */
	private String conditionString="";
	private EditText searchEditText;
	private Handler handler;
	private TextView title;
	private ImageView cleanSearchText;
	private ProgressDialog progressDialog;
	private RelativeLayout noDataPanel;
	/**
	 * Fields of the tapped order in a fixed order (id, date, total, status, orderno, currency,
	 * accuracy). It is filled on click and handed to the detail screen when the detail reply
	 * arrives.
	 */
	private ArrayList<String> orderinfoList=new ArrayList<String>();
	/**
	 * The 1-based first row of the last page asked for. It moves in steps of 25, the same as the
	 * count sent, so after two load mores it is 51.
	 */
	private int startline=1;//初始数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderlist);
		initData();
		initView();	
	}
	private void initData(){
		this.adapter=new OrderListAdapter(this);
		this.dataList=new ArrayList<OrderDetail>();
		// A no-argument Handler created in onCreate runs on the main thread's looper, so replies
		// post their view work here. Message 0 shows the first page and sets the adapter, 1
		// updates after paging, refresh or search, and 2 only ends the list's pull animation.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					showData();
					break;
				case 1:
					refreshView();
					break;
				case 2:
					mainListView.onRefreshComplete();
					break;
				}
			}
		};
	}
	private void showData(){
		if(this.dataList.size()==0){
			this.mainListView.setVisibility(View.GONE);
			this.noDataPanel.setVisibility(View.VISIBLE);
		}else{
			this.noDataPanel.setVisibility(View.GONE);
			this.mainListView.setVisibility(View.VISIBLE);
			adapter.setList(dataList);
			this.mainListView.setAdapter(adapter);
		}
	}
	private void refreshView() {
		// Load more and refresh were started by a pull, so their animation is ended here. Search
		// and the first load use the progress dialog instead.
		if(this.actionType==2||this.actionType==1){
			mainListView.onRefreshComplete();
		}
		if(this.dataList.size()==0){
			this.mainListView.setVisibility(View.GONE);
			this.noDataPanel.setVisibility(View.VISIBLE);
		}else{
			this.mainListView.setVisibility(View.VISIBLE);
			this.noDataPanel.setVisibility(View.GONE);
			adapter.setList(dataList);
			// The adapter is set here too when no earlier reply set it (a first page that was empty
			// or did not come).
			if (this.actionType==0||this.mainListView.getAdapter()==null){
				this.mainListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			
			// Refresh and search replace the whole list, so the view returns to position 1, which
			// the click handler maps to the first order.
			if(this.actionType==2||this.actionType==3){
				mainListView.setSelection(1);
			}
		}
	}
	private void refreshData(){//刷新
		actionType=2;
		startline=1;
		// The reply also clears the rows for every kind of load except load more.
		dataList.clear();
		sendInitRequest();
	}
	private void loadMore(){//加载更多
		// Paging stops only when the list holds fewer rows than the previous page's start. For
		// example, with startline 51 and 35 rows, 35 < 50 holds and no request is sent. With 50
		// rows the check fails, and startline becomes 76.
		if(dataList.size()<startline-1){//数据全部加载完毕
			this.toastMsg("没有更多数据");
			mainListView.onRefreshComplete();
		}else{
			actionType=1;
			startline+=25;
			sendInitRequest();	
		}
	}
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// The clear button is visible only while the box has text.
			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				cleanSearchText.setVisibility(View.VISIBLE);
			} else {
				cleanSearchText.setVisibility(View.GONE);
			}
		}
	};
	
	private void initView(){
		title=(TextView)findViewById(R.id.title_name);
		this.title.setText("我的订单");
		noDataPanel=(RelativeLayout)this.findViewById(R.id.activity_myorderlist_nodata_panel);
		cleanSearchText=(ImageView)this.findViewById(R.id.searchbar_cancelbutton);
		cleanSearchText.setOnClickListener(this);
		mainListView=(WALoadListView)this.findViewById(R.id.activity_myorderlist_list);
		mainListView.setOnRefreshListener(this);
		mainListView.setCanLoad(true);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Click positions run one ahead of adapter indices, so position 1 is adapter row
				// 0. A null child means the row is not an order, and nothing happens.
				if(adapter.getChildDetail(position-1)!=null){
					orderinfoList.clear();
					orderinfoList.add(adapter.getChildDetail(position-1).id);
					orderinfoList.add(adapter.getChildDetail(position-1).date);
					orderinfoList.add(adapter.getChildDetail(position-1).total);
					orderinfoList.add(adapter.getChildDetail(position-1).status);
					orderinfoList.add(adapter.getChildDetail(position-1).orderno);
					orderinfoList.add(adapter.getChildDetail(position-1).currency);
					orderinfoList.add(adapter.getChildDetail(position-1).accuracy);
					sendOrderDetailRequest(adapter.getChildDetail(position-1).id);
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.searchbar_edittext);
		searchEditText.setHint("订单编号");
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's action arrives here as IME_ACTION_UNSPECIFIED. Returning false
				// lets the default handling go on.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// 隐藏输入法
					InputMethodManager imm = (InputMethodManager) MyOrderListActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					if(!searchEditText.getText().toString().equals("")){//按下键盘search按钮开始搜索
						search();
					}else{
						toastMsg("搜索条件不能为空");
					}
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(textWatcher);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("加载中...");
		progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so only onRequested and onRequestFailed close it.
		progressDialog.setCancelable(false);
	}
	private void sendInitRequest(){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getOrderList");
		// The page is chosen by startline with a fixed size of 25. The customer id comes from
		// preferences on every call.
		actionVO.addPar("startline",String.valueOf(startline));
		actionVO.addPar("count","25");
		actionVO.addPar("condition",conditionString);
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}
	private void search(){
		actionType=3;
		dataList.clear();
		// A search shows the dialog, while refresh and load more rely on the list animation.
		progressDialog.show();
		conditionString=searchEditText.getText().toString();
		startline=1;
		sendInitRequest();
	}
	private void sendOrderDetailRequest(String orderid){
		// A detail request leaves actionType and startline as they were, and its reply is matched
		// by action name.
		progressDialog.show();
		WAReqActionVO actionVO=
				WAReqActionVO.createCommonActionVO("getOrderDetail");
		actionVO.addPar("orderid", orderid);
		request(CommonServers.getServerAddress(this)+CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}
	@Override
	public void onRequested(WARequestVO reqVO) {
		progressDialog.dismiss();
		// List and detail requests share the code "WA00030", so the reply is told apart by the
		// ending of its action type.
		WAResActionVO actionVO=reqVO.getReqActionVO("WA00030", 0).resActionVO;
		if(actionVO.actiontype.endsWith("getOrderList")){
			// A nonzero flag is a failure. Paging calls only stop the animation, and the rows
			// already shown stay; a page that did not load is asked for again by the next load more.
			if(actionVO.flag!=0){
				toastMsg(actionVO.desc);
				if (actionType==1)
					startline-=25;
				if (actionType==1||actionType==2)
					handler.sendEmptyMessage(2);
				return;
			}
			try{
				// The expected shape is returnValue[0] holding "ordlist", then "orderlistgroup", a
				// list of groups each with an "order" list of string maps. Any other shape throws
				// and is handled in the catch like an empty reply.
				WAResStructVO dataVo = actionVO.responseList.get(0);
				@SuppressWarnings("unchecked")
				HashMap<String, HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>> map = 
						(HashMap<String, HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>>) dataVo.returnValue.get(0);
				if(map.get("ordlist")!=null){
					// Load more appends to the rows it already has. Every other kind of load
					// replaces them with this reply's rows.
					if(actionType!=1){
						this.dataList.clear();
					}
					List<HashMap<String, List<HashMap<String, String>>>> orderGroupList=
							map.get("ordlist").get("orderlistgroup");
					for(HashMap<String, List<HashMap<String, String>>> orderGroup:orderGroupList){
						List<HashMap<String, String>> orderList=orderGroup.get("order");
						for (HashMap<String, String> orderMap:orderList){
							OrderDetail detail=new OrderDetail();
							detail.id=orderMap.get("id");
							detail.total=orderMap.get("total");
							detail.listtotal=orderMap.get("listtotal");
							detail.status=orderMap.get("status");
							detail.totalshow=orderMap.get("totalshow");
							detail.orderno=orderMap.get("orderno");
							detail.date=orderMap.get("date");
							detail.accuracy=orderMap.get("accuracy");
							detail.currency=orderMap.get("currency");
							this.dataList.add(detail);
						}
					}
					// Only the first load uses showData, which sets the adapter. Paging, refresh
					// and search go through refreshView.
					if (this.actionType==0)
						handler.sendEmptyMessage(0);
					else{
						handler.sendEmptyMessage(1);
					}

				}else{
					// When there is no "ordlist", paging calls only stop the animation. The first
					// load and a search show whatever dataList holds, and after a search that list
					// is empty, so the no-data panel appears.
					if (actionType==1||actionType==2)
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(0);
				}
				}catch(Exception e){
					if (actionType==1||actionType==2)
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(0);
				}
		}else if(actionVO.actiontype.endsWith("getOrderDetail")){
			// A detail reply with no response list only closes the dialog.
			if(actionVO.responseList!=null){
				if(actionVO.flag!=0){
					toastMsg("请求失败");
				}else{
					@SuppressWarnings("unchecked")
					HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap=(HashMap<String, HashMap<String, List<HashMap<String, String>>>>) actionVO.responseList.get(0).returnValue.get(0);
					if(dataMap.get("orderdel")!=null){
						List<CommodityDetail> commodityList = new ArrayList<CommodityDetail>();
						for (HashMap<String, String> map : dataMap.get("orderdel").get("ordercommodity")) {
							CommodityDetail c = new CommodityDetail();
							c.id=map.get("id");
							c.unit=map.get("unit");
							c.price=map.get("price");
							c.countString=map.get("count");
							c.countacc=map.get("countacc");
							c.name=map.get("name");
							c.stock=map.get("stock");//库存
							c.stockacc=map.get("stockacc");//库存精度
							c.priceshow=map.get("priceshow");
							c.countshow=map.get("countshow");
							c.code=map.get("code");
							c.accuracy=map.get("accuracy");
							c.currency=map.get("currency");
							commodityList.add(c);
						}
						// orderinfoList holds the fields of the most recently tapped row, which
						// the click filled before sending this request.
						Intent intent = new Intent(MyOrderListActivity.this, OrderDetailActivity.class);
						intent.putStringArrayListExtra("orderinfo", orderinfoList);
						intent.putExtra("ordercontent", (Serializable)commodityList);
						startActivity(intent);
					}else{
						toastMsg("无返回数据");
					}
				}
			}
		}
	}
	@Override
	public void onRequestFailed(int failedCode) {
		progressDialog.dismiss();
		// No message is shown, and the initial and search loads leave the list as it was. A load
		// more whose page did not come (no row of it held; an order detail request also fails
		// here) is asked for again by the next load more.
		if (actionType==1&&dataList.size()==startline-1)
			startline-=25;
		if (actionType==1||actionType==2)
			handler.sendEmptyMessage(2);
	}
	@Override
	public void onClick(View v) {
		if (R.id.searchbar_cancelbutton == v.getId()) {
			// The text watcher then hides the button. No new search is sent, and conditionString
			// keeps its old value.
			searchEditText.setText("");
		}
	}
	@Override
	public void onUpRefresh() {
		refreshData();
	}
	@Override
	public void onDownRefresh() {
		loadMore();
	}
	
	@Override
	protected void onResume() {
		// The dialog covers the first-page load unless an earlier call already showed it.
		if(progressDialog !=null &&!progressDialog.isShowing()){
			progressDialog.show();
		}
		
		// This also runs on first start, so the first page is loaded here rather than in onCreate.
		actionType=0;
		startline=1;
		sendInitRequest();
		super.onResume();
	}
}
