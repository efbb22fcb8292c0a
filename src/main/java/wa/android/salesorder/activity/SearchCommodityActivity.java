/*
 * Shows commodity search results in a load list, pages through them 25 rows at a time, and loads
 * row icons one request after another. The first rows and the search text come in the intent. A
 * new search or an up-refresh replaces the list from row 1, and a down-refresh appends the next
 * page. Every reply reaches onRequested, which parses it and posts a numbered message to handler;
 * the handler updates the adapter and starts or continues the icon chain. dataList and imageList
 * keep equal length, and index marks the row whose icon is asked for next.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import wa.android.saleorder.adapter.searchCommodityMainListAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.salesorder.R;

public class SearchCommodityActivity extends BaseActivity implements RequestListener, View.OnClickListener, WALoadListView.OnRefreshListener{
	/**
	 * One shared object: a tap stores the row's id and iconid here, and the detail reply fills in
	 * the rest before this object is passed to CommodityDetailActivity.
	 */
	QueryCommodityDetail queryDetail = new QueryCommodityDetail(); 
	private searchCommodityMainListAdapter adapter;
	private WALoadListView mainListView;
	private List<CommodityDetail> dataList;
	private EditText searchEditText;
	private ProgressDialog progressDialog;
	//load list
	private int startline = 26;
	/**
	 * 1 while a load more is pending, 2 after a search or refresh; onRequested and pageListener
	 * branch on it.
	 */
	private int actionType;
	private RelativeLayout noDataPanel;
	private List<CommodityDetail> tempList = new ArrayList<CommodityDetail>();
	private List<Bitmap> imageList;
	/**
	 * False while an icon chain runs; loadComplete starts a chain only when this is true.
	 */
	private boolean imageLoadComplete = true;
	private int index = 0;
	/**
	 * Set when new search results arrive while a chain is running, so that chain's pending reply
	 * is dropped instead of being stored into the new list.
	 */
	private boolean throwImage = false;
	private String condition = "";
	private Handler handler;
	private ImageView cleanSearchText;
	/**
	 * Result pages report here, so that a failed load more is told from a failed icon or detail
	 * request: its page is asked for again by the next pull.
	 */
	private RequestListener pageListener = new RequestListener() {
		@Override
		public void onRequested(WARequestVO vo) {
			SearchCommodityActivity.this.onRequested(vo);
		}

		@Override
		public void onRequestFailed(int code) {
			// loadMore moved startline forward by 25 once the page was sent, so undoing the step
			// here makes the next down-refresh ask for the same rows.
			if (actionType == 1) {
				startline = startline - 25;
			}
			SearchCommodityActivity.this.onRequestFailed(code);
		}
	};
	/**
	 * Icon requests report here. A failed one ends its chain, so the next results or page start
	 * a new one; while new results have flagged the old chain's reply (throwImage), it is that
	 * reply, and the new chain goes on.
	 */
	private RequestListener iconListener = new RequestListener() {
		@Override
		public void onRequested(WARequestVO vo) {
			SearchCommodityActivity.this.onRequested(vo);
		}

		@Override
		public void onRequestFailed(int code) {
			if(throwImage){
				throwImage = false;
			}else{
				imageLoadComplete = true;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_commodity);
		
		// Codes: 0 shows the list, 1 stores a received icon, 2 appends a loaded page, 3 stops the
		// pull indicator (and shows an emptied list), 4 skips a missing icon.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					refreshComplete();
					break;
				case 1:
					// onRequested has already advanced index, so index-1 is the row whose bitmap
					// just arrived; the chain goes on while rows remain, including rows appended
					// by a later page.
					adapter.setImage(imageList.get(index-1), index-1);
					if(index < dataList.size()){
						Log.d("index", "setimage index="+String.valueOf(index) + " dataSize="+ String.valueOf(dataList.size()));
						loadImage();
					}else{
						imageLoadComplete = true;
					}
					break;
				case 2:
					loadComplete();
					break;
				case 3:
					mainListView.onRefreshComplete();
					// A search or refresh that brought no rows (refused, failed or unreadable)
					// shows its emptied list.
					if(dataList.size() == 0){
						refreshComplete();
					}
					break;
				case 4:
					if(index < dataList.size()){
						loadImage();
					}else{
						imageLoadComplete = true;
					}
					break;
				}
			}
		};
		
		initData();
		initView();	
	}
	
	public void initData(){
		index = 0;
		imageList = new ArrayList<Bitmap>();
		// imageList gets one null slot per row, so icon positions match dataList.
		dataList = (List<CommodityDetail>) getIntent().getSerializableExtra("commoditylist");
		for(int i=0;i<dataList.size();i++){
			imageList.add(null);
		}
		adapter = new searchCommodityMainListAdapter(this, true);
		condition = getIntent().getStringExtra("condition");
	}
	
	public void initView(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("加载中...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		((TextView) findViewById(R.id.title_name)).setText("搜索结果");
		
		cleanSearchText = (ImageView) findViewById(R.id.searchbar_cancelbutton);
		cleanSearchText.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
		noDataPanel = (RelativeLayout)findViewById(R.id.activity_search_commodity_nodata_panel);
		
		Button button;
		button = (Button) findViewById(R.id.title_leftbutton);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		
		mainListView = (WALoadListView) findViewById(R.id.activity_search_commodity_mainlist);
		mainListView.setOnRefreshListener(this);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is taken by the list header, so the row is at position-1; its id and
				// iconid travel in queryDetail to the detail screen.
				sendCommodityDetailRequest(dataList.get(position-1).id);
				queryDetail.id = dataList.get(position-1).id;
				queryDetail.iconid = dataList.get(position-1).iconid;
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.searchbar_edittext);
		searchEditText.setText(condition);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action reported for the Enter key: the keyboard is hidden and
                // the edited text becomes condition before searching. Returning false leaves the
                // event to default handling.
                if (actionId == EditorInfo.IME_NULL) {
                	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        		if (imm.isActive()) {
	        			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	                }
	        		condition = searchEditText.getText().toString();
	        		search();//请求网络搜索
                }
                return false;
            }
        });
		
		adapter.setList(dataList);
		mainListView.setAdapter(adapter);
		Message msg = new Message();
		msg.what = 0;
		// Message 0 runs refreshComplete, which shows the intent's rows or the no-data panel and
		// starts the first icon chain at row 0.
		handler.sendMessage(msg);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("TAG", "onTextChanged--------------->");
			String text = searchEditText.getText().toString();
			// Clearing the text through the cancel icon comes back here and hides the icon again.
			if(null != text && text.length() > 0){
				cleanSearchText.setVisibility(View.VISIBLE);
			}else{
				cleanSearchText.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
			
		}
	};
	
	
	
	private void loadMore(){
		// A short last page means no more rows. With startline 26, a list of 25 rows asks for rows
		// 26–50. A list of 20 rows sends no request and only stops the indicator.
		if(dataList.size() < startline - 1){
			toastMsg("已为最新数据");
			mainListView.onRefreshComplete();
		}else{
			tempList.clear();
			actionType = 1;
			sendRequest();
			// sendRequest has already put startline into the request, so this moves the start only
			// for the next pull.
			startline = startline + 25;
		}
	}
	
	private void refresh(){
		searchOrRefresh();
	}
	
	private void search(){
		if(condition.length() == 0){
			toastMsg("您的关键字不能为空");
		}else{
			progressDialog.show();
			searchOrRefresh();
		}
	}
	
	private void searchOrRefresh(){
		actionType = 2;
		imageList.clear();
		dataList.clear();
		// startline 1 is used only for this request; 26 is restored right after it is sent.
		startline = 1;
		sendRequest();
		startline = 26;
	}
	
	private void loadComplete(){
		mainListView.onRefreshComplete();
		// tempList holds only the new rows, which onRequested also appended to dataList. If no
		// chain is running, a new one starts at the current index; a running chain reaches these
		// rows by itself.
		adapter.addList(tempList);
		adapter.notifyDataSetChanged();
		if(imageLoadComplete && index < dataList.size()){
			imageLoadComplete = false;
			Log.d("index", "loadcomplete index=" + String.valueOf(index));
			loadImage();
		}
		
	}
	
	private void refreshComplete(){
		adapter.notifyDataSetChanged();
		if(dataList.size() == 0){
			//显示无数据标签
			noDataPanel.setVisibility(View.VISIBLE);
			mainListView.setVisibility(View.GONE);
			
		}else{
			mainListView.setVisibility(View.VISIBLE);
			noDataPanel.setVisibility(View.GONE);
			adapter.setList(dataList);
			// Position 1 is the first row, since position 0 holds the header.
			mainListView.setSelection(1);
			initLoadImage();
		}
	}
	
	public void sendRequest() {
		
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("searchCommodity");
		//参数部分
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("startline", String.valueOf(startline));
		actionVO.addPar("count", "25");
		actionVO.addPar("condition", condition);
		
		request(CommonServers.getServerAddress(this)+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, pageListener);
	}
	
	private void sendCommodityDetailRequest(String id){
		progressDialog.show();
		
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("queryCommoditydetail");
		//参数部分
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("id", id);
		
		// Detail replies and failures come straight to this activity, so a failed detail request
		// leaves startline alone.
		request(CommonServers.getServerAddress(this)+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}
		
	private void initLoadImage(){
		imageLoadComplete = false;
		index = 0;
		Log.d("index", "initload index=" + String.valueOf(index));
		loadImage();
	}
	
	public void loadImage(){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCommodityIcon");
		actionVO.addPar("id",dataList.get(index).iconid);
		actionVO.addPar("size", "200*200");
		// Replies go to iconListener, so a failed icon request ends the chain and leaves the page
		// state untouched.
		requestInSilence(CommonServers.getServerAddress(this)+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, iconListener);
		Log.d("index", "request index=" + String.valueOf(index));
	}
	

	@Override
	public void onRequested(WARequestVO vo) {
		// Replies are told apart by the suffix of their action type; only the first WA00030 action
		// is read.
		WAResActionVO actionVO = vo.getReqActionVO("WA00030", 0).resActionVO;
		// 提取返回的数据
		if (actionVO.actiontype.endsWith("searchCommodity")) {
			progressDialog.dismiss();
			// An error flag shows a message, and a refused page is asked for again by the next
			// pull. Parsing is still attempted, and any RuntimeException it throws is caught below.
			if(actionVO.flag != 0){//查询出错
				if(actionVO.desc != null) toastMsg(actionVO.desc);
				if(actionType == 1) startline = startline - 25;
			}
			try{
				// Sent before parsing, so the pull indicator stops, and an emptied list is shown,
				// even if parsing throws.
				handler.sendEmptyMessage(3);
				WAResStructVO dataVo = actionVO.responseList.get(0);
				@SuppressWarnings("unchecked")
				HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap = 
				(HashMap<String, HashMap<String, List<HashMap<String, String>>>>) dataVo.returnValue.get(0);
				if(dataMap.get("commoditylist") != null){
					tempList.clear();
					for(HashMap<String, String> map : dataMap.get("commoditylist").get("commodity")){
						CommodityDetail detail = new CommodityDetail();
						detail.iconid = map.get("iconid");
						detail.id = map.get("id");
						detail.code = map.get("code");
						detail.currency = map.get("currency");
						detail.name = map.get("name");
						detail.priceacc = map.get("priceacc");
						detail.price = map.get("price");
						detail.priceshow = map.get("priceshow");
						detail.stock = map.get("stock");
						detail.stockacc = map.get("stockacc");
						detail.unit = map.get("unit");
						detail.stocktype = map.get("stocktype");
						dataList.add(detail);
						// A null slot per new row keeps dataList and imageList the same length,
						// which the chain's index and the drop check below both rely on.
						imageList.add(null);
						if(actionType == 1){
							tempList.add(detail.copy());
						}
					}
					if(actionType == 1){
						handler.sendEmptyMessage(2);//loadmore完成
					}else{
						// A running chain belongs to the old list. Flagging it lets message 0
						// start a fresh chain at row 0, while the old chain's pending reply is
						// discarded.
						if(!imageLoadComplete){
							throwImage = true;
						}
						handler.sendEmptyMessage(0);//刷新和query成功
					}
				}else{
					// Without a commoditylist key, refreshComplete still runs and shows the
					// no-data panel if the list was emptied.
					handler.sendEmptyMessage(0);
				}
			}catch(RuntimeException e){
				e.printStackTrace();
			}
		}else if(actionVO.actiontype.endsWith("getCommodityIcon")){
			
			if(actionVO.responseList != null){
				@SuppressWarnings("unchecked")
				HashMap<String,HashMap<String,String>> map =  (HashMap<String, HashMap<String, String>>) actionVO.responseList.get(0).returnValue.get(0);
				// A reply for the old list is dropped: one flagged by new results, or one that comes
				// while a search has emptied the list. It neither advances index nor posts a
				// message, so the old chain ends. refreshComplete starts a new chain from 0; until
				// new rows arrive, no chain runs.
				if(throwImage == true || index >= imageList.size()){
					throwImage = false;
					if(dataList.size() == 0){
						imageLoadComplete = true;
					}
					Log.d("index", "throwimage=true");
				}else{
					if(map.get("attachmentdetail") != null){
						byte[] data = Base64.decode(map.get("attachmentdetail").get("content").getBytes(), Base64.DEFAULT);
						// decodeByteArray returns null for bytes that are not an image, and that
						// null is what message 1 passes to setImage.
						Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
						Log.d("index", "receive index" + String.valueOf(index));
						imageList.set(index++, icon);
						handler.sendEmptyMessage(1);
					}else{
						// With no attachment, the row keeps its null slot, and message 4 moves the
						// chain on without touching the adapter.
						index++;
						handler.sendEmptyMessage(4);
					}
				}
			}else{
				// Nothing came back: as for a failed icon request.
				iconListener.onRequestFailed(0);
			}
			
		}else if(actionVO.actiontype.endsWith("queryCommoditydetail")){
			progressDialog.dismiss();
			if(actionVO.responseList != null){
				@SuppressWarnings("unchecked")
				HashMap<String, HashMap<String, String>> rootMap = (HashMap<String, HashMap<String, String>>) actionVO.responseList.get(0).returnValue.get(0);
				HashMap<String, String> datamap = rootMap.get("commodity");
				// The detail screen opens only when the reply has a commodity map. A reply with no
				// response list just closes the dialog.
				if(datamap != null){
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
					
					Intent intent = new Intent(this, CommodityDetailActivity.class);
					intent.putExtra("commoditydetail", queryDetail);
					startActivity(intent);
				}else{
					toastMsg("无返回数据");
				}
			}
		}
	
	}

	
	@Override
	public void onRequestFailed(int code) {
		// Only the progress dialog and pull indicator are stopped; message 3 shows a list that a
		// search or refresh emptied.
		progressDialog.dismiss();
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_leftbutton:
			finish();
			break;
		}
	}

	@Override
	public void onUpRefresh() {
		// An up-refresh reloads from row 1 without the progress dialog that search shows.
		refresh();
	}

	@Override
	public void onDownRefresh() {
		// A down-refresh loads the next page, or shows a notice when there is none.
		loadMore();
	}

}
