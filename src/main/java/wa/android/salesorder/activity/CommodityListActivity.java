/*
 * Shows a commodity list handed over in the starting intent, asks the server for further pages of
 * 25 rows, fetches the icon of each row one request after another, and opens a detail screen for a
 * tapped row. Replies of all three kinds arrive at onRequested, which tells them apart by the end
 * of the action type; list pages pass through pageListener first so that a failure can step
 * startline back. Work on the views goes through the handler: a received page ends in showView,
 * and each icon reply posts the message that requests the next row's icon. dataList, imageList and
 * index are shared by all of these steps.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class CommodityListActivity extends BaseActivity implements
		RequestListener, View.OnClickListener, WALoadListView.OnRefreshListener {

	/**
	 * Rows on screen; imageList holds one slot per row at the same position, and index walks both.
	 */
	private List<CommodityDetail> dataList;
	private WALoadListView mainListView;
	private searchCommodityMainListAdapter adapter;
	private static int REFRESH = 0;
	private static int LOADMORE = 1;
	/**
	 * Rows per page. sendRequest sends the literal "25" as the count, so the startline steps in
	 * loadMore and on failure only line up while the two agree.
	 */
	private static int COUNT = 25;
	/**
	 * Only the rows of the latest load-more page, which showView appends to the adapter; loadMore
	 * clears it before each request.
	 */
	private List<CommodityDetail> tempList;
	private RelativeLayout nodataPanel;
	/**
	 * 1-based row number of the first row of the last requested page (stepped back when a load
	 * more is refused or fails).
	 */
	private int startline;
	/**
	 * Position of the next row whose icon is fetched. onRequested advances it when an icon reply
	 * is handled, so the icon just stored sits at index - 1.
	 */
	private int index;

	/** 查询商品详情 **/
	private QueryCommodityDetail queryDetail;

	/**
	 * Category id from the starting intent, sent with every page request.
	 */
	private String classId;
	private String titleNameString;
	/**
	 * REFRESH or LOADMORE: picks whether showView replaces or appends the adapter's rows, and
	 * whether a refused or failed page steps startline back.
	 */
	private int actionType;
	private ProgressDialog progressDialog;
	/**
	 * Decoded icons by row position; a slot stays null until its icon arrives, or for good when
	 * the reply has none.
	 */
	private List<Bitmap> imageList;
	private Handler handler;
	/** 是否上一张图片加载完成 **/
	private boolean imageLoadComplete, throwImage;
	/**
	 * List pages report here, so that a failed load more is told from a failed icon or detail
	 * request: its page is asked for again by the next pull.
	 */
	private RequestListener pageListener = new RequestListener() {
		@Override
		public void onRequested(WARequestVO vo) {
			CommodityListActivity.this.onRequested(vo);
		}

		@Override
		public void onRequestFailed(int code) {
			if (actionType == LOADMORE) {
				startline -= COUNT;
			}
			CommodityListActivity.this.onRequestFailed(code);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryDetail = new QueryCommodityDetail();
		tempList = new ArrayList<CommodityDetail>();
		index = 0;
		classId = null;
		titleNameString = null;
		actionType = REFRESH;
		startline = 1;
		imageLoadComplete = true;
		throwImage = false;
		setContentView(R.layout.activity_commoditylist);
		// Message codes: 0 ends the refresh spinner (after a refused or failed request), 1 means an
		// icon was decoded, 2 means the icon response had no attachment, and 3 means a list page
		// arrived.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mainListView.onRefreshComplete();
					// A refresh that brought no page shows its emptied list, which can be pulled
					// again.
					if (dataList.size() == 0) {
						adapter.setList(dataList);
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					// throwImage is set when a refresh interrupts an unfinished icon chain. The
					// response that was still in flight is dropped, and fetching restarts from the
					// reset index if the new list has rows yet; if not, showView starts it.
					if (throwImage) {
						throwImage = false;
					} else {
						// onRequested already advanced index, so the icon just decoded belongs to
						// row index - 1; for example, row 0's icon arrives with index 1.
						adapter.setImage(imageList.get(index - 1),
								index - 1);
					}
					// Chains to the next row's icon; past the last row the flag is set so that a
					// later showView can start a new chain.
					if (index < dataList.size()) {
						loadImage();
					} else {
						imageLoadComplete = true;
					}
					break;
				case 2:
					if (index < dataList.size()) {
						loadImage();
					} else {
						imageLoadComplete = true;
					}
					break;
				case 3:
					mainListView.onRefreshComplete();
					showView();
					break;
				default:
					break;
				}
			}
		};

		// Order matters: initView reads dataList and attaches the adapter that initData creates,
		// and showView uses the views that initView finds.
		initData();
		initView();
		showView();
	}

	private void initData() {
		titleNameString = getIntent().getStringExtra("title");
		imageList = new ArrayList<Bitmap>();
		index = 0;
		// Rows come from the caller's "commoditylist" extra; one null icon slot is added per row
		// so imageList.set(index, ...) has a slot to fill.
		dataList = (List<CommodityDetail>) getIntent().getSerializableExtra(
				"commoditylist");
		for (int i = 0; i < dataList.size(); i++) {
			imageList.add(null);
		}
		classId = getIntent().getStringExtra("id");
		adapter = new searchCommodityMainListAdapter(this, true);
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(titleNameString);
		nodataPanel = (RelativeLayout) findViewById(R.id.activity_commoditylist_nodatapanel);
		mainListView = (WALoadListView) findViewById(R.id.activity_commoditylist_mainlist);
		mainListView.setAdapter(adapter);
		mainListView.setOnRefreshListener(this);
		// A first batch smaller than a page means there is nothing more to load, for example 10
		// rows against 25, so load more is switched off.
		if (dataList.size() < COUNT) {
			mainListView.setCanLoad(false);
		}
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of dataList: position 1 is row 0 (showView also
				// selects position 1).
				sendCommodityDetailRequest(dataList.get(arg2 - 1).id);
				// id and iconid are kept on queryDetail because the detail reply fills the
				// remaining fields of this same object before passing it on.
				queryDetail.id = dataList.get(arg2 - 1).id;
				queryDetail.iconid = dataList.get(arg2 - 1).iconid;
			}
		});

		Button back = (Button) findViewById(R.id.title_leftbutton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	private void showView() {
		if (dataList.size() == 0) {
			mainListView.setVisibility(View.GONE);
			nodataPanel.setVisibility(View.VISIBLE);
		} else {
			// Starts the icon chain only when none is running; a running chain goes on through
			// handler message 1 or 2 instead.
			if (index < dataList.size() && imageLoadComplete) {
				imageLoadComplete = false;
				loadImage();
			}
			if (REFRESH == actionType) {
				imageLoadComplete = false;
				// A refresh hands the adapter the whole list and reattaches it; a load more
				// appends only the new page held in tempList.
				adapter.setList(dataList);
				mainListView.setAdapter(adapter);
				mainListView.setSelection(1);
			} else if (LOADMORE == actionType) {
				adapter.addList(tempList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void loadMore() {
		// Another page is asked for only if the last one came back full, that is when dataList has
		// at least startline + COUNT - 1 rows. With startline 1 and 25 rows, 25 is not below 25,
		// so startline becomes 26 and rows 26 to 50 are asked for; with 20 rows the latest-data
		// toast shows and the spinner stops.
		if (dataList.size() < startline + COUNT - 1) {
			toastMsg(getString(R.string.latest_data));
			mainListView.onRefreshComplete();
		} else {
			actionType = LOADMORE;
			startline += COUNT;
			tempList.clear();
			sendRequest();
		}
	}

	private void refresh() {
		// An icon chain still running has a reply in flight for a row of the old list; throwImage
		// makes onRequested and the handler drop it.
		if (index < dataList.size()) {
			throwImage = true;
		}
		actionType = REFRESH;
		index = 0;
		// Rows and icon slots are emptied before the request, so the reply's rows are appended to
		// an empty list from position 0.
		dataList.clear();
		imageList.clear();
		startline = 1;
		sendRequest();
	}

	private void sendRequest() {
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("queryCommoditylist");
		// startline is 1-based; page replies go to pageListener, so a failed load more steps
		// startline back.
		actionVO.addPar("startline", String.valueOf(startline));
		actionVO.addPar("count", "25");
		actionVO.addPar("id", classId);
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, pageListener);
	}

	private void sendCommodityDetailRequest(String id) {
		// The dialog is dismissed by the detail reply in onRequested or by onRequestFailed.
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("queryCommoditydetail");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("id", id);
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}

	private void loadImage() {
		Log.d("index", "loadimage index=" + String.valueOf(index));
		Log.d("index", "dataList size=" + String.valueOf(dataList.size()));
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getCommodityIcon");
		// Asks for the icon of row index at 200*200; the reply comes to onRequested, which
		// advances index.
		actionVO.addPar("id", dataList.get(index).iconid);
		actionVO.addPar("size", "200*200");
		requestInSilence(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030", actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// All three request kinds use service WA00030; the first action of the reply is read and
		// its actiontype suffix picks the branch.
		WAResActionVO actionVO = vo.getReqActionVO("WA00030", 0).resActionVO;
		if (actionVO.actiontype.endsWith("getCommodityIcon")) {
			// A response that a refresh made stale is neither stored nor counted.
			if (throwImage) {
				handler.sendEmptyMessage(1);
			} else if (actionVO.responseList != null) {
				String bitmapString;
				// The first return value maps "attachmentdetail" to a map whose "content" is the
				// icon as Base64.
				HashMap<String, HashMap<String, String>> rootMap = (HashMap<String, HashMap<String, String>>) actionVO.responseList
						.get(0).returnValue.get(0);
				HashMap<String, String> attachMap = rootMap
						.get("attachmentdetail");
				if (attachMap != null) {
					bitmapString = attachMap.get("content");
					byte[] data = Base64.decode(bitmapString.getBytes(),
							Base64.DEFAULT);
					Bitmap icon = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// Stored at index before index moves on, so handler message 1 reads it at
					// index - 1.
					imageList.set(index, icon);
					index++;
					handler.sendEmptyMessage(1);
					Log.d("index", "load succ index=" + String.valueOf(index));
					Log.d("index", "dataList size=" + String.valueOf(dataList.size()));
				} else {
					index++;
					Log.d("index", "load failed index=" + String.valueOf(index));
					Log.d("index", "dataList size=" + String.valueOf(dataList.size()));
					handler.sendEmptyMessage(2);
				}
			} else {
				// No response list: the row keeps its null icon, as without an attachment.
				index++;
				handler.sendEmptyMessage(2);
			}
		}

		if (actionVO.actiontype.endsWith("queryCommoditydetail")) {
			progressDialog.dismiss();
			if (actionVO.responseList != null) {
				// A non-zero flag is a refusal: its desc is shown and no detail screen opens.
				if (actionVO.flag != 0) {
					handler.sendEmptyMessage(0);
					toastMsg(actionVO.desc);
				} else {
					HashMap<String, HashMap<String, String>> rootMap = (HashMap<String, HashMap<String, String>>) actionVO.responseList
							.get(0).returnValue.get(0);
					HashMap<String, String> commodityMap = rootMap
							.get("commodity");
					if (commodityMap != null) {
						queryDetail.brand = commodityMap.get("brand");
						queryDetail.code = commodityMap.get("code");
						queryDetail.currency = commodityMap.get("currency");
						queryDetail.iscollected = commodityMap
								.get("iscollected");
						queryDetail.name = commodityMap.get("name");
						queryDetail.price = commodityMap.get("price");
						queryDetail.priceacc = commodityMap.get("priceacc");
						queryDetail.productline = commodityMap
								.get("productline");
						queryDetail.stdprice = commodityMap.get("stdprice");
						queryDetail.stock = commodityMap.get("stock");
						queryDetail.stockacc = commodityMap.get("stockacc");
						queryDetail.unit = commodityMap.get("unit");
						queryDetail.org = commodityMap.get("org");
						queryDetail.stocktype = commodityMap.get("stocktype");
						Intent intent = new Intent(this,
								CommodityDetailActivity.class);
						// queryDetail carries the tapped row's id and iconid plus the fields read
						// here.
						intent.putExtra("commoditydetail", queryDetail);
						startActivity(intent);
					} else {
						toastMsg(getString(R.string.no_data_return));
					}
				}
			}
		} else if (actionVO.actiontype.endsWith("queryCommoditylist")) {
			if (actionVO.responseList != null) {
				if (actionVO.flag == 0) {
					WAResStructVO dataVo = actionVO.responseList.get(0);
					HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) dataVo.returnValue
							.get(0);
					if (dataMap.get("commoditylist") != null) {
						List<HashMap<String, String>> list = dataMap.get(
								"commoditylist").get("commodity");
						// Each row goes to dataList, also to tempList during a load more, and gets
						// a null icon slot so imageList stays aligned with dataList.
						for (HashMap<String, String> map : list) {
							CommodityDetail commodity = new CommodityDetail();
							commodity.iconid = map.get("iconid");
							commodity.id = map.get("id");
							commodity.code = map.get("code");
							commodity.currency = map.get("currency");
							commodity.name = map.get("name");
							commodity.price = map.get("price");
							commodity.priceacc = map.get("priceacc");
							commodity.priceshow = map.get("priceshow");
							commodity.stock = map.get("stock");
							commodity.stockacc = map.get("stockacc");
							commodity.unit = map.get("unit");
							commodity.stocktype = map.get("stocktype");
							dataList.add(commodity.copy());
							if (actionType == LOADMORE) {
								tempList.add(commodity.copy());
							}
							imageList.add(null);
						}
						handler.sendEmptyMessage(3);
					} else {
						// No rows: the spinner ends, and an emptied list shows the no-data panel.
						handler.sendEmptyMessage(3);
					}
				} else {
					if (actionVO.desc != null) {
						toastMsg(actionVO.desc);
					}
					// A refused page is asked for again by the next pull.
					if (actionType == LOADMORE) {
						startline -= COUNT;
					}
					handler.sendEmptyMessage(0);
				}

			}
		}

	}

	@Override
	public void onRequestFailed(int code) {
		// Reached directly for icon and detail failures and through pageListener for list pages;
		// it closes the detail dialog and ends the spinner.
		progressDialog.dismiss();
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_leftbutton:
			finish();
			break;
		}
	}

	/**
	 * An up refresh reloads from the first page; a down refresh asks for the next one.
	 */
	@Override
	public void onUpRefresh() {
		refresh();
	}

	@Override
	public void onDownRefresh() {
		loadMore();
	}

}
