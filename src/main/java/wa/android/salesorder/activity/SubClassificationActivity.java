package wa.android.salesorder.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import wa.android.saleorder.adapter.commodityClassAdapter;
import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;

public class SubClassificationActivity extends BaseActivity implements
		RequestListener, View.OnClickListener {

	private commodityClassAdapter adapter;
	/** 一级目录 */
	private CommodityClassDetail groupInfo;
	private List<CommodityClassDetail> dataList;
	private ListView mainListView;
	private RelativeLayout nodataPanel;
	/** 二三级目录的头部标题 */
	private TextView title;
	/**
	 * Set when a non-final row is tapped and shown as the title once its children arrive.
	 */
	private String groupname;
	/** The tapped final category, handed on to its commodity list as its title and id. */
	private String commodityListTitle;
	private String commodityListId;
	/**
	 * Created during onCreate without a looper argument, so handleMessage runs on the thread that
	 * ran onCreate.
	 */
	private Handler handler;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commoditylist_sub);
		initData();
		initView();
		showView();
	}


	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getText(R.string.Loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		nodataPanel = (RelativeLayout) findViewById(R.id.activity_commoditylist_nodatapanel);

		Button button = (Button) findViewById(R.id.title_leftbutton);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_name);
		title.setText(groupInfo.name);

		mainListView = (ListView) findViewById(R.id.activity_commoditylist_mainlist);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The row id arg3 is used as the index into dataList. Only the exact string "Y"
				// counts as final; any other value is drilled into as a group.
				if (dataList.get((int) arg3).isfinal.equals("Y")) {
					// 请求商品列表
					commodityListTitle = dataList.get((int) arg3).name;
					commodityListId = dataList.get((int) arg3).id;
					sendCommoditylistRequest(dataList.get((int) arg3).id);

				} else {
					groupname = dataList.get((int) arg3).name;
					sendGroupRequest(dataList.get((int) arg3).id);
				}

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		// The "grouplist" extra must be a List of CommodityClassDetail, or the cast fails.
		groupInfo = (CommodityClassDetail) getIntent().getSerializableExtra(
				"groupinfo");
		dataList = (List<CommodityClassDetail>) getIntent()
				.getSerializableExtra("grouplist");
		adapter = new commodityClassAdapter(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Only message 0 is handled; it rebinds the same dataList object after it was
					// refilled.
					title.setText(groupname);
					adapter.setList(dataList);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	private void showView() {

		// An empty starting list shows the no-data panel and never sets an adapter, so no row can
		// be tapped.
		if (dataList.size() == 0) {
			mainListView.setVisibility(View.GONE);
			nodataPanel.setVisibility(View.VISIBLE);
		} else {
			adapter.setList(dataList);
			mainListView.setAdapter(adapter);
		}
	}

	// ////////////////////////////////////////////
	// 发出商品列表请求
	// ////////////////////////////////////////////
	private void sendCommoditylistRequest(String finalid) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("queryCommoditylist");
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", "25");
		actionVO.addPar("id", finalid);
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);

	}

	// ////////////////////////////////////////////
	// 发出商品目录请求说明
	// ////////////////////////////////////////////
	private void sendGroupRequest(String groupId) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getCommodityContents");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("superid", groupId);
		actionVO.addPar("count", "3");
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	// ////////////////////////////////////////////
	// 响应处理区
	// ////////////////////////////////////////////
	@Override
	public void onRequested(WARequestVO vo) {
		// Dismissed first, so any reply type clears the spinner.
		progressDialog.dismiss();
		WAResActionVO actionVO = vo.getReqActionVO(
				"WA00030", 0).resActionVO;
		if (actionVO.actiontype.endsWith("getCommodityContents")
				&& actionVO.responseList != null) {
			try {
				// A nonzero flag is a refusal and its desc is shown as is.
				if (actionVO.flag != 0) {
					toastMsg(actionVO.desc);
				} else {
					HashMap<String, HashMap<String, List<HashMap<String, String>>>> maps = 
							(HashMap<String, HashMap<String, List<HashMap<String, String>>>>) actionVO.responseList
							.get(0).returnValue.get(0);
					if (maps.get("contents") != null) {
						List<HashMap<String, String>> list = maps.get(
								 "contents").get(
								"contentclass");
						// Cleared and refilled in place because the adapter holds this same list
						// object; each child map gives one row in reply order.
						dataList.clear();
						for (HashMap<String, String> m : list) {
							CommodityClassDetail detail = new CommodityClassDetail();
							detail.id = m.get("id");
							detail.isfinal = m.get("isfinal");
							detail.name = m.get("name");
							detail.childlist = m.get("childlist");
							dataList.add(detail);
						}
						Message msg = new Message();
						msg.what = 0;
						// Views are updated through the handler, not here.
						handler.sendMessage(msg);
					} else {
						toastMsg(R.string.noDataordataReadError);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else if (actionVO.actiontype
				.endsWith("queryCommoditylist")
				&& actionVO.responseList != null) {
			// This local list hides the field, so the category rows stay untouched.
			List<CommodityDetail> dataList = new ArrayList<CommodityDetail>();
			// A refusal shows its message; no list opens.
			if (actionVO.flag != 0) {
				toastMsg(actionVO.desc);
				return;
			}
			WAResStructVO dataVo = actionVO.responseList.get(0);
			HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap = 
					(HashMap<String, HashMap<String, List<HashMap<String, String>>>>) dataVo.returnValue
					.get(0);

			// Both the "commoditylist" map and its "commodity" list must exist; otherwise an error
			// toast is shown.
			if (dataMap.get("commoditylist") != null
					&& dataMap.get("commoditylist").get("commodity") != null) {

				for (HashMap<String, String> map : dataMap.get(
						"commoditylist").get("commodity")) {
					CommodityDetail detail = new CommodityDetail();
					detail.iconid = map.get("iconid");
					detail.id = map.get("id");
					detail.code = map.get("code");
					detail.currency = map.get("currency");
					detail.name = map.get("name");
					detail.price = map.get("price");
					detail.priceshow = map.get("priceshow");
					detail.stock = map.get("stock");
					detail.stockacc = map.get("stockacc");
					detail.unit = map.get("unit");
					detail.stocktype = map.get("stocktype");
					dataList.add(detail);
				}

				Intent intent = new Intent(this, CommodityListActivity.class);
				intent.putExtra("title", commodityListTitle);
				intent.putExtra("id", commodityListId);
				// The list is cast to Serializable to travel as an intent extra.
				intent.putExtra("commoditylist", (Serializable) dataList);
				startActivity(intent);

			} else {
				toastMsg(R.string.noDataordataReadError);
			}

		}
	}

	@Override
	public void onRequestFailed(int code) {
		// The failure code is ignored; only the spinner is closed.
		progressDialog.dismiss();
	}


	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		// The left title button closes this screen.
		if (R.id.title_leftbutton == id) {
			finish();
		}
	}

}
