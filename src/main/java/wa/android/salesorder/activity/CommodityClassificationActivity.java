/*
 * Lets the user browse a commodity class tree in a three-column sliding panel and open the
 * commodity list of a leaf class. The starting group and its first-level classes come from the
 * intent. A click on a non-final class sends a getCommodityContents request, and onRequested fills
 * the second or third column list, then posts a message to the handler, which builds a new
 * adapter, moves the panel and sets the title. A click on a leaf class sends queryCommoditylist,
 * and the response opens CommodityListActivity. The click listeners, onRequested, the handler and
 * the back button share stage, loadForNext, the arrow positions and the title texts, so each click
 * sets them before its request goes out.
 */
package wa.android.salesorder.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import wa.android.saleorder.adapter.classSwitchlistAdapter;
import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.view.SlideSwitchPanel;

public class CommodityClassificationActivity extends BaseActivity implements RequestListener, View.OnClickListener {

	/**
	 * Header text, switched between titletext1, titletext2 and titletext3 as the stage changes.
	 */
	private TextView title;

	private SlideSwitchPanel switchPanel;

	/**
	 * First-level classes taken from the "grouplist" extra; nothing in this class refills it.
	 */
	private List<CommodityClassDetail> firstColumnList;

	/**
	 * Refilled by onRequested from a getCommodityContents response and read by handler messages 1
	 * and 2.
	 */
	private List<CommodityClassDetail> secondColumnList;

	/**
	 * Refilled by onRequested and read by handler messages 3 and 4.
	 */
	private List<CommodityClassDetail> thirdColumnList;

	/**
	 * Group from the "groupinfo" extra; its name is the stage-1 title.
	 */
	private CommodityClassDetail groupInfo;

	/**
	 * Last non-final class clicked; sent as "groupinfo" to SubClassificationActivity.
	 */
	private CommodityClassDetail nextGroupInfo;

	private ProgressDialog progressDialog;

	private Handler handler;

	/**
	 * Set by each non-final click: true when the clicked column is the deepest one shown, so the
	 * response moves forward; false when the click is in an earlier column, so the next column is
	 * redrawn in place.
	 */
	private boolean loadForNext = false;

	// 当前显示的分类层级（1、2、3）
	private int stage;

	/**
	 * Id and name of the last leaf class clicked, handed to CommodityListActivity when its
	 * commodity response arrives.
	 */
	private String commodityListId;

	private String commodityListTitle;

	/**
	 * Group name, restored when back is pressed at stage 2.
	 */
	private String titletext1;

	/**
	 * Row position from column 1, used by handler messages 1 and 2 to place the first arrow.
	 */
	private int arrowLocation1;

	/**
	 * Name of the class opened into column 2; shown as the title at stage 2 and restored by back
	 * from stage 3.
	 */
	private String titletext2;

	/**
	 * Row position from column 2, used by handler messages 3 and 4.
	 */
	private int arrowLocation2;

	private String titletext3;

	/**
	 * Title-bar back button, handled by onClick.
	 */
	private Button leftButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads groupInfo for the title.
		// showStage1 needs the switchPanel that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodityclassification);
		initData();
		initView();
		showStage1();
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		stage = 1;
		groupInfo = (CommodityClassDetail) getIntent().getSerializableExtra("groupinfo");
		firstColumnList = (List<CommodityClassDetail>) getIntent().getSerializableExtra("grouplist");
		secondColumnList = new ArrayList<CommodityClassDetail>();
		thirdColumnList = new ArrayList<CommodityClassDetail>();

		// 根据消息更新UI界面
		handler = new Handler() {
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				// Message 1 slides to column 2 and 3 slides to column 3, and only these two change
				// stage; 2 and 4 redraw the existing column with a fresh adapter and reset its
				// arrow.
				switch (msg.what) {
				case 1:
					classSwitchlistAdapter adapter2 = new classSwitchlistAdapter(CommodityClassificationActivity.this);
					adapter2.setList(secondColumnList);
					switchPanel.setAdapter2(adapter2);
					switchPanel.startAnimation1();
					switchPanel.preSetArrow1(arrowLocation1);
					stage = 2;
					title.setText(titletext2);
					break;

				case 2:
					classSwitchlistAdapter adapter2back = new classSwitchlistAdapter(CommodityClassificationActivity.this);
					adapter2back.setList(secondColumnList);
					switchPanel.setAdapter2(adapter2back);
					switchPanel.setArrow1(arrowLocation1);
					title.setText(titletext2);
					break;

				case 3:
					classSwitchlistAdapter adapter3 = new classSwitchlistAdapter(CommodityClassificationActivity.this);
					adapter3.setList(thirdColumnList);
					switchPanel.setAdapter3(adapter3);
					switchPanel.startAnimation2();
					switchPanel.preSetArrow2(arrowLocation2);
					title.setText(titletext3);
					stage = 3;
					break;

				case 4:
					classSwitchlistAdapter adapter3back = new classSwitchlistAdapter(CommodityClassificationActivity.this);
					adapter3back.setList(thirdColumnList);
					switchPanel.setAdapter3(adapter3back);
					switchPanel.setArrow2(arrowLocation2);
					title.setText(titletext3);
					break;
				}
			}
		};
	}

	private void initView() {

		// The dialog cannot be cancelled, so it stays up until onRequested or onRequestFailed
		// dismisses it.
		progressDialog = new ProgressDialog(CommodityClassificationActivity.this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.Loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		switchPanel = (SlideSwitchPanel) findViewById(R.id.activity_classification_switch);
		switchPanel.setItemClickListener1(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isfinal "Y" marks a leaf class. Its commodities are queried instead of its child
				// classes.
				if (firstColumnList.get(position).isfinal.equals("Y")) {
					commodityListId = firstColumnList.get(position).id;
					commodityListTitle = firstColumnList.get(position).name;
					sendCommoditylistRequest(firstColumnList.get(position).id);
				} else {
					// The clicked row position places the arrow that ties the next column to this
					// row. The name becomes that column's title, and the class the heading of the
					// next screen if it has no child classes.
					arrowLocation1 = position;
					titletext2 = firstColumnList.get(position).name;
					nextGroupInfo = firstColumnList.get(position);
					// At stage 1, column 1 is the deepest shown, so the response slides to column
					// 2. At a later stage, column 2 already exists and is replaced.
					if (stage == 1) {
						loadForNext = true;
					} else
						loadForNext = false;
					sendRequest(firstColumnList.get(position).id);
				}
			}
		});

		switchPanel.setItemClickListener2(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (secondColumnList.get(position).isfinal.equals("Y")) {
					commodityListId = secondColumnList.get(position).id;
					commodityListTitle = secondColumnList.get(position).name;
					sendCommoditylistRequest(secondColumnList.get(position).id);
				} else {
					arrowLocation2 = position;
					titletext3 = secondColumnList.get(position).name;
					nextGroupInfo = secondColumnList.get(position);
					// At stage 2 the response slides to column 3. At stage 3 the existing third
					// column is replaced.
					if (stage == 2) {
						loadForNext = true;
					} else
						loadForNext = false;
					sendRequest(secondColumnList.get(position).id);
				}
			}
		});

		switchPanel.setItemClickListener3(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (thirdColumnList.get(position).isfinal.equals("Y")) {
					commodityListId = thirdColumnList.get(position).id;
					commodityListTitle = thirdColumnList.get(position).name;
					sendCommoditylistRequest(thirdColumnList.get(position).id);
				} else {
					// The panel has three columns, so a non-final third-level item opens a new
					// screen. nextGroupInfo carries that item into it as its heading (as it does
					// for an item of the first two columns without child classes).
					nextGroupInfo = thirdColumnList.get(position);
					// The third column is the last one, so a click here always asks to move
					// forward, which sends the response to the next screen.
					loadForNext = true;
					sendRequest(thirdColumnList.get(position).id);
				}
			}
		});

		leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_name);
		title.setText(groupInfo.name);
		titletext1 = groupInfo.name;
	}

	/**
	 * Only the first column's adapter is marked as the first stage; the adapters built in the
	 * handler are not.
	 */
	private void showStage1() {
		classSwitchlistAdapter adapter1 = new classSwitchlistAdapter(this);
		adapter1.setFirstStage(true);
		adapter1.setList(firstColumnList);
		switchPanel.setAdapter1(adapter1);
	}

	/**
	 * Asks for the first 25 commodities (startline 1, count 25) of the leaf class for the customer
	 * stored under "CUSTOMERID". Both requests go to component "WA00030", and onRequested tells
	 * them apart by the action type.
	 */
	private void sendCommoditylistRequest(String finalid) {
		progressDialog.show();
		WAReqActionVO reqActionVO = WAReqActionVO.createCommonActionVO("queryCommoditylist");
		reqActionVO.addPar("startline", "1");
		reqActionVO.addPar("count", "25");
		reqActionVO.addPar("id", finalid);
		reqActionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA, "WA00030", reqActionVO, this);
	}

	/**
	 * Asks for the child classes of groupid for the stored customer, passing count "3". The reply
	 * is routed by stage and loadForNext in onRequested.
	 */
	private void sendRequest(String groupid) {
		progressDialog.show();
		WAReqActionVO reqActionVO = WAReqActionVO.createCommonActionVO("getCommodityContents");
		reqActionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		reqActionVO.addPar("superid", groupid);
		reqActionVO.addPar("count", "3");
		request(CommonServers.getServerAddress(this) + CommonServers.SERVER_SERVLET_WA, "WA00030", reqActionVO, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequested(WARequestVO requestVO) {
		// The dialog is closed before any checks, so it also closes on responses that match
		// neither branch.
		progressDialog.dismiss();
		WAResActionVO resActionVO = requestVO.getReqActionVO("WA00030", 0).resActionVO;
		if (resActionVO.actiontype.endsWith("getCommodityContents") && resActionVO.responseList != null) {
			// A RuntimeException while parsing, such as a failed cast or a missing "contentclass"
			// key, is caught below and only printed, so no handler message is posted and the panel
			// stays as it was.
			try {
				// A nonzero flag marks a failed action; its desc, when present, is shown as a
				// toast and no list changes.
				if (resActionVO.flag != 0) {
					if (resActionVO.desc != null) {
						toastMsg(resActionVO.desc);
					}
				} else {
					WAResStructVO responseVO = resActionVO.responseList.get(0);
					// The payload is nested maps: "contents" -> "contentclass" -> a list of rows,
					// each with id, isfinal, name and childlist.
					HashMap<String, HashMap<String, List<HashMap<String, String>>>> hashMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) responseVO.returnValue.get(0);
					List<HashMap<String, String>> contentclassList;
					contentclassList = hashMap.get("contents") != null ? hashMap.get("contents").get("contentclass") : null;

					// The branch is chosen by stage together with loadForNext. If stage is 2 and
					// loadForNext is set, the result fills thirdColumnList and slides to the third column.
					// If stage is 3 and loadForNext is clear, thirdColumnList is refilled in place. If stage
					// is 3 and loadForNext is set, the result opens SubClassificationActivity
					// instead of a fourth column. Every other case refills secondColumnList, then slides
					// forward when loadForNext is set and redraws in place when it is not.
					if (hashMap.get("contents") != null) {
						if (stage == 2 && loadForNext) {
							// The list is cleared first so the column holds only this response's
							// rows.
							thirdColumnList.clear();
							for (HashMap<String, String> tempHashMap : contentclassList) {
								CommodityClassDetail classDetail = new CommodityClassDetail();
								classDetail.id = tempHashMap.get("id");
								classDetail.isfinal = tempHashMap.get("isfinal");
								classDetail.name = tempHashMap.get("name");
								classDetail.childlist = tempHashMap.get("childlist");
								thirdColumnList.add(classDetail);
							}
							handler.sendEmptyMessage(3);
						} else if (stage == 3) {
							if (!loadForNext) {
								thirdColumnList.clear();
								for (HashMap<String, String> tempHashMap : contentclassList) {
									CommodityClassDetail classDetail = new CommodityClassDetail();
									classDetail.id = tempHashMap.get("id");
									classDetail.isfinal = tempHashMap.get("isfinal");
									classDetail.name = tempHashMap.get("name");
									classDetail.childlist = tempHashMap.get("childlist");
									thirdColumnList.add(classDetail);
								}
								handler.sendEmptyMessage(4);
							} else {
								// A separate list keeps the visible third column unchanged while
								// the new screen opens with the deeper classes.
								List<CommodityClassDetail> subClassList = new ArrayList<CommodityClassDetail>();
								for (HashMap<String, String> tempHashMap : contentclassList) {
									CommodityClassDetail classDetail = new CommodityClassDetail();
									classDetail.id = tempHashMap.get("id");
									classDetail.isfinal = tempHashMap.get("isfinal");
									classDetail.name = tempHashMap.get("name");
									classDetail.childlist = tempHashMap.get("childlist");
									subClassList.add(classDetail);
								}
								Intent intent = new Intent(this, SubClassificationActivity.class);
								intent.putExtra("groupinfo", nextGroupInfo);
								// The cast lets putExtra treat the ArrayList as Serializable
								// rather than choosing another overload.
								intent.putExtra("grouplist", (Serializable) subClassList);
								startActivity(intent);
							}
						} else {
							secondColumnList.clear();
							for (HashMap<String, String> tempHashMap : contentclassList) {
								CommodityClassDetail classDetail = new CommodityClassDetail();
								classDetail.id = tempHashMap.get("id");
								classDetail.isfinal = tempHashMap.get("isfinal");
								classDetail.name = tempHashMap.get("name");
								classDetail.childlist = tempHashMap.get("childlist");
								secondColumnList.add(classDetail);
							}

							if (loadForNext) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					} else {
						// The group has no child classes. When a slide was wanted, the next screen
						// still opens, headed by the clicked class, with an empty list.
						if (loadForNext) {
							Intent intent = new Intent(this, SubClassificationActivity.class);
							intent.putExtra("groupinfo", nextGroupInfo);
							intent.putExtra("grouplist", new ArrayList<CommodityClassDetail>());
							startActivity(intent);
						}
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else if (resActionVO.actiontype.endsWith("queryCommoditylist") && resActionVO.responseList != null) {
			progressDialog.dismiss();
			List<CommodityDetail> list = new ArrayList<CommodityDetail>();
			// On a nonzero flag the toast is shown, but the list screen still opens below with an
			// empty list.
			if (resActionVO.flag == 0) {
				WAResStructVO dataVo = resActionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) dataVo.returnValue.get(0);
				if (dataMap.get("commoditylist") != null) {
					// Each "commodity" row's string fields are copied one by one into a
					// CommodityDetail.
					for (HashMap<String, String> map : dataMap.get("commoditylist").get("commodity")) {
						CommodityDetail commodityDetail = new CommodityDetail();
						commodityDetail.iconid = map.get("iconid");
						commodityDetail.id = map.get("id");
						commodityDetail.code = map.get("code");
						commodityDetail.currency = map.get("currency");
						commodityDetail.name = map.get("name");
						commodityDetail.price = map.get("price");
						commodityDetail.priceshow = map.get("priceshow");
						commodityDetail.stock = map.get("stock");
						commodityDetail.stockacc = map.get("stockacc");
						commodityDetail.unit = map.get("unit");
						commodityDetail.stocktype = map.get("stocktype");
						list.add(commodityDetail);
					}
				}
			} else {
				toastMsg(resActionVO.desc);
			}
			// The title and id come from the leaf-class click that sent the request, not from the
			// response.
			Intent intent = new Intent(this, CommodityListActivity.class);
			intent.putExtra("title", commodityListTitle);
			intent.putExtra("id", commodityListId);
			intent.putExtra("commoditylist", (Serializable) list);
			startActivity(intent);

		}
	}

	@Override
	public void onRequestFailed(int requestCode) {
		// Only the dialog is closed. Lists, stage and title keep their values from before the
		// click.
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		Log.d("backbutton", "isclicked");
		if (v.getId() == R.id.title_leftbutton) {

			if (stage == 2) {
				switchPanel.startBackAnimation1();
				title.setText(titletext1);
				stage = 1;
			} else if (stage == 3) {
				switchPanel.startBackAnimation2();
				title.setText(titletext2);
				stage = 2;
			} else {
				finish();
			}

		}

	}

}
