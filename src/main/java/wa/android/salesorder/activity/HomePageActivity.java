/*
 * Runs a home screen that shows the date and weather, a search box, and an expandable list of
 * recent orders and commodity classes, and turns user actions into server requests whose replies
 * open other activities. onCreate builds the views, prepares a location listener and sends one
 * combined request for orders and top-level commodity contents. onRequested parses that reply into
 * orderList and classList and redraws the list through the handler. Later replies are matched by
 * action-type suffix and forwarded as intent extras. Location fixes, registered in onResume and
 * dropped in onPause, reach the live instance through the static activie field and trigger weather
 * fetches, while the handler re-posts a date refresh every three seconds.
 */
package wa.android.salesorder.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import wa.android.libs.weather.WeatherUtils;
import wa.android.libs.weather.WeatherVO;
import wa.android.saleorder.adapter.homePageMainListAdapter;
import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.GpsInfoVO;
import wa.android.saleorder.data.OrderDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.ShoppingCart;

public class HomePageActivity extends BaseActivity implements RequestListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Message code for the date tick: refreshDate posts it to the handler, which calls refreshDate
	 * again, so the cycle repeats every 3 seconds until onPause removes the pending message.
	 */
	public static final int HANDLER_REFRESHTIME = 1;
	private ExpandableListView mainListView;
	private homePageMainListAdapter adapter;
	/**
	 * Filled from the init reply; onChildClick reads it by child position, so its order must match
	 * the rows of list group 1.
	 */
	private ArrayList<OrderDetail> orderList;
	private List<CommodityClassDetail> classList;
	private ProgressDialog progressDialog;
	/**
	 * Set from outside before sendClassificationRequest and passed unchanged as the groupinfo
	 * extra when the class contents reply arrives.
	 */
	private CommodityClassDetail groupInfo;
	/**
	 * Rebuilt on each order click with seven values in a fixed order (id, date, total, status,
	 * orderno, currency, accuracy) and handed to OrderDetailActivity, which receives them by
	 * position.
	 */
	private ArrayList<String> orderInfoList;
	/**
	 * Starts true and becomes false on the first reply or failure; it picks which branch of
	 * onRequested handles a reply.
	 */
	private boolean isFirstLoad;
	private EditText searchEditText;
	/**
	 * Passed to every adapter built in initView and drawScreen, so it must be set before
	 * drawScreen runs to reach the list shown on screen.
	 */
	private OpenOrderListListener listener;
	private ImageView cleanSearchText;
	private String commodityListTitle;
	/**
	 * Kept so the queryCommoditylist reply can pass it as the id extra; a second request sent
	 * before the reply arrives overwrites it.
	 */
	private String commodityListId;
	private TextView date, temp, todaytemp;
	private View refresh;
	private Calendar cal;
	private SimpleDateFormat datesim;
	private WeatherVO weather;
	/**
	 * Static, so the last fix is shared across instances; filled by setLocation.
	 */
	protected static GpsInfoVO gpsInfo;
	private Handler handler;
	/**
	 * Last known coordinates used for weather requests; they stay 0.0 until the first fix arrives.
	 */
	protected static double longitude, lantitude;
	private RotateAnimation rotateAnimation;
	/**
	 * The resumed instance, or null between onPause and onResume; the static location listener
	 * forwards fixes only to it, so fixes arriving while paused are dropped.
	 */
	private static HomePageActivity activie;
	private static AMapLocationListener locationListener;
	/**
	 * Obtained in each onResume and destroyed in each onPause.
	 */
	private static LocationManagerProxy mAMapLocationManager;

	public HomePageActivity() {
		orderList = new ArrayList<OrderDetail>();
		classList = new ArrayList<CommodityClassDetail>();
		orderInfoList = new ArrayList<String>();
		isFirstLoad = true;
	}

	public void setGroupInfo(CommodityClassDetail info) {
		this.groupInfo = info;
	}

	public void setCommodityListTitle(String commodityListTitle) {
		this.commodityListTitle = commodityListTitle;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_homepage);

		// The views must exist before the handler and the init request use them; initView also
		// creates the progress dialog that sendInitRequest shows.
		initBoardView();
		initView();
		initData();
		initGpsInfo();
		// Created before sendInitRequest and before onResume's refreshDate, both of which lead to
		// messages posted here. Bound to the thread running onCreate, so network and weather
		// results change the UI on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A weather result; if msg.obj is not a WeatherVO the previous weather is kept,
				// but showWeather still stops the spinner and re-enables the refresh button.
				case 100:
					try {
						weather = (WeatherVO) msg.obj;
					} catch (ClassCastException e) {
					}
					showWeather();
					break;
				case HANDLER_REFRESHTIME:
					refreshDate();
					break;
				// Posted after search results open, so the search box is cleared only after its
				// text has been copied into the intent.
				case 3:
					searchEditText.setText("");
					break;
				// Posted after each part of the init reply is parsed; it rebuilds the list from
				// orderList and classList.
				case 0:
					drawScreen();
					break;
				}
			}

		};
		sendInitRequest();
	}

	@SuppressLint("SimpleDateFormat")
	private void initBoardView() {
		// Renders year, month and day, then the weekday on a second line, as one string for the
		// date view.
		datesim = new SimpleDateFormat("yyyy年MM月dd日\nEEE");
		date = (TextView) this.findViewById(R.id.date);
		date.setTextColor(Color.argb(0xd8, 0xff, 0xff, 0xff));
		temp = (TextView) this.findViewById(R.id.temp);
		temp.setTextColor(Color.argb(0xd8, 0xff, 0xff, 0xff));
		todaytemp = (TextView) this.findViewById(R.id.todaytemp);
		todaytemp.setTextColor(Color.argb(0xd8, 0xff, 0xff, 0xff));
		refresh = this.findViewById(R.id.refresh);
		// Restarts the endless spin, disables the button until showWeather enables it again, and
		// asks for weather with the stored coordinates, which are 0.0 before any fix.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateAnimation.reset();
				refresh.setAnimation(rotateAnimation);
				rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
				rotateAnimation.startNow();
				refresh.setClickable(false);
				WeatherUtils.getWeather(lantitude, longitude, handler);
			}
		});
		// Rotates once per second around the view's centre; the linear interpolator keeps repeated
		// turns at a steady speed.
		rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The spinner runs from creation, and the button stays disabled until the first weather
		// result reaches showWeather.
		refresh.setClickable(false);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		refresh.setAnimation(rotateAnimation);
		rotateAnimation.startNow();
		cal = Calendar.getInstance();
	}

	/**
	 * Blank strings keep the three fields non-null before the first fix.
	 */
	private void initGpsInfo() {
		gpsInfo = new GpsInfoVO();
		gpsInfo.setHelevation("");
		gpsInfo.setJlongitude("");
		gpsInfo.setWlatitude("");
		// Held in a static field, so it forwards through activie instead of holding this instance;
		// only the AMapLocation callback acts.
		locationListener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onLocationChanged(AMapLocation aLoction) {
				if (activie != null) {
					activie.setLocation(aLoction);
				}
			}
		};
	}

	/**
	 * Stores the fix both as doubles and as strings, built by concatenation, e.g. 116.4 becomes
	 * "116.4". While no weather has arrived, every fix sends another weather request; after a
	 * result arrives, fixes only update the coordinates.
	 */
	protected void setLocation(Location location) {
		if (gpsInfo == null) {
			gpsInfo = new GpsInfoVO();
		}
		longitude = location.getLongitude();
		lantitude = location.getLatitude();
		gpsInfo.setJlongitude(location.getLongitude() + "");
		gpsInfo.setWlatitude(location.getLatitude() + "");
		gpsInfo.setHelevation(location.getAltitude() + "");
		if (weather == null) {
			WeatherUtils.getWeather(lantitude, longitude, handler);
		}
	}

	public void initView() {
		cleanSearchText = (ImageView) findViewById(R.id.searchbar_cancelbutton);
		cleanSearchText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		// Not cancelable, so it blocks interaction until onRequested or onRequestFailed dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("加载中...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		mainListView = (ExpandableListView) findViewById(R.id.activity_homepage_mainlist);

		mainListView.setOnChildClickListener(this);
		// Returning true consumes group clicks, so groups cannot be collapsed; drawScreen expands
		// both.
		mainListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Never attached to the list; drawScreen replaces it with a new adapter that holds the
		// data.
		adapter = new homePageMainListAdapter(this, listener);
		searchEditText = (EditText) this.findViewById(R.id.searchbar_edittext);
		searchEditText.setHintTextColor(Color.argb(0xa5, 0xff, 0xff, 0xff));
		searchEditText.setTextColor(Color.argb(0xd8, 0xff, 0xff, 0xff));
		searchEditText.addTextChangedListener(textWatcher);
		// IME_NULL covers the enter key. An empty box shows a toast instead of searching, and
		// returning false lets the default editor handling continue.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_NULL) {
							InputMethodManager imm = (InputMethodManager) HomePageActivity.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							if (!searchEditText.getText().toString().equals("")) {
								sendSearchRequest();
							} else {
								HomePageActivity.this.toastMsg(R.string.empty_earch);
							}
						}
						return false;
					}
				});
	}

	public void initData() {

		ShoppingCart.initShoppingCart(this);
	}

	/**
	 * Sends two actions under WA00030 in one request: index 0 asks for the first 6 orders, and
	 * index 1 asks for commodity contents with an empty superid. The isFirstLoad branch of
	 * onRequested reads both indexes.
	 */
	public void sendInitRequest() {
		WARequestVO vo = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getOrderList");
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", "6");
		actionVO.addPar("condition", "");
		String customerId = PreferencesUtil
				.readPreference(this, "CUSTOMERID");
		actionVO.addPar("customerid", customerId);
		vo.addWAActionVO("WA00030", actionVO);
		actionVO = WAReqActionVO.createCommonActionVO("getCommodityContents");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("superid", "");
		vo.addWAActionVO("WA00030", actionVO);
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, vo);
		progressDialog.show();
	}

	/**
	 * Single-action requests like this one pass this as the listener, so their replies reach the
	 * else branch of onRequested. orderInfoList must already be filled, as onChildClick does,
	 * because the reply forwards it.
	 */
	private void sendOrderDetailRequest(String orderid) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getOrderDetail");
		actionVO.addPar("orderid", orderid);
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	/**
	 * Asks for the first 25 matches of the current text; the editor action only calls this with
	 * non-empty text.
	 */
	private void sendSearchRequest() {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("searchCommodity");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", "25");
		actionVO.addPar("condition", searchEditText.getText().toString());
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	/**
	 * Asks for the classes under id; the reply opens CommodityClassificationActivity with
	 * groupInfo, so setGroupInfo should run first.
	 */
	public void sendClassificationRequest(String id) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getCommodityContents");
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("superid", id);
		actionVO.addPar("count", "3");
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	/**
	 * Asks for the first 25 commodities under id; title and id come back into the intent from
	 * commodityListTitle and commodityListId.
	 */
	public void sendCommodityListRequest(String id) {
		commodityListId = id;
		progressDialog.show();

		WAReqActionVO actionVO;

		actionVO = WAReqActionVO.createCommonActionVO("queryCommoditylist");
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", "25");
		actionVO.addPar("id", id);
		actionVO.addPar("customerid",
				PreferencesUtil.readPreference(this, "CUSTOMERID"));
		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA,
				"WA00030", actionVO, this);
	}

	/**
	 * Builds a fresh adapter each time instead of updating the old one. Expanding groups 0 and 1
	 * needs the adapter to expose at least two groups; group 1 holds the orders, as onChildClick
	 * relies on.
	 */
	public void drawScreen() {
		adapter = new homePageMainListAdapter(this, listener);
		adapter.setOrderList(orderList);
		adapter.setClassList(classList);
		mainListView.setAdapter(adapter);
		mainListView.expandGroup(0);
		mainListView.expandGroup(1);
		mainListView.setGroupIndicator(null);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		progressDialog.dismiss();

		// The first response after creation is taken to be the combined init request (its dialog
		// lets nothing else be sent before). isFirstLoad flips once, here or when the init request
		// fails, so every later response goes to the else branch, and orderList and classList are
		// filled only once per activity instance.
		WAReqActionVO reqActionVO = vo.getReqActionVO("WA00030", 0);
		// In the else branch, index 0 is the only action, since single-action requests carry one
		// action.
		WAResActionVO actionVO = reqActionVO.resActionVO;
		if (isFirstLoad) {
			isFirstLoad = false;
			// Reads indexes 0 and 1 of the init request; each reply is matched by suffix, so the
			// order of the two actions does not matter.
			for (int i = 0; i < 2; i++) {
				reqActionVO = vo.getReqActionVO("WA00030", i);
				actionVO = reqActionVO.resActionVO;
				if (actionVO.actiontype.endsWith("getOrderList")) {
					try {
						// Expected shape: returnValue[0] has ordlist, then orderlistgroup, then
						// groups each with an order list of string maps. Any exception is
						// swallowed, which can leave orderList partly filled while the commodity
						// part is still parsed.
						if (actionVO.flag == 0
								&& actionVO.responseList.size() != 0) {
							WAResStructVO resVO = actionVO.responseList
									.get(0);
							HashMap<String, HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>>) resVO.returnValue.get(0);
							if (temp.get("ordlist") != null) {
								List<HashMap<String, List<HashMap<String, String>>>> orderGroups = temp
										.get("ordlist").get("orderlistgroup");
								for (HashMap<String, List<HashMap<String, String>>> orderGroup : orderGroups) {
									for (HashMap<String, String> orderMap : orderGroup
											.get("order")) {
										OrderDetail detail = new OrderDetail();
										detail.id = orderMap.get("id");
										detail.total = orderMap.get("total");
										detail.listtotal = orderMap
												.get("listtotal");
										detail.status = orderMap.get("status");
										detail.totalshow = orderMap
												.get("totalshow");
										detail.orderno = orderMap
												.get("orderno");
										detail.date = orderMap.get("date");
										detail.accuracy = orderMap
												.get("accuracy");
										detail.currency = orderMap
												.get("currency");
										orderList.add(detail);
									}
								}
							}
						} else if (actionVO.desc != null) {
							this.toastMsg(actionVO.desc);
						}
					} catch (Exception e) {
					}
				} else if (actionVO.actiontype
						.endsWith("getCommodityContents")) {
					if (actionVO.responseList != null) {
						try {
							if (actionVO.flag == 0
									&& actionVO.responseList.size() > 0) {
								WAResStructVO resVO = actionVO.responseList
										.get(0);
								// Expected shape: returnValue[0] has contents, then contentclass,
								// a list of string maps, one per class.
								HashMap<String, HashMap<String, List<HashMap<String, String>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resVO.returnValue.get(0);

								if (temp.get("contents") != null) {
									List<HashMap<String, String>> contentsList = temp
											.get("contents")
											.get("contentclass");
									CommodityClassDetail detail;
									for (HashMap<String, String> innerMap : contentsList) {
										detail = new CommodityClassDetail();
										detail.id = innerMap.get("id");
										detail.isfinal = innerMap
												.get("isfinal");
										detail.name = innerMap.get("name");
										detail.childlist = innerMap
												.get("childlist");
										classList.add(detail);
									}
								}
							} else if (actionVO.desc != null) {
								this.toastMsg(actionVO.desc);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
				// Posted once per action, so the list is drawn twice; the second draw sees both
				// lists filled.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		} else {
			// On success, opens OrderDetailActivity with the positional orderInfoList and the
			// parsed lines. If orderdel is missing nothing opens, and a parse failure shows a
			// generic toast.
			if (actionVO.actiontype.endsWith("getOrderDetail")) {
				if (actionVO.responseList != null) {

					if (actionVO.flag == 0) {
						try {
							WAResStructVO resVO = actionVO.responseList
									.get(0);
							HashMap<String, HashMap<String, List<HashMap<String, String>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resVO.returnValue.get(0);
							if (temp.get("orderdel") != null) {
								List<CommodityDetail> dataList = new ArrayList<CommodityDetail>();
								CommodityDetail detail;
								for (HashMap<String, String> innerMap : temp
										.get("orderdel")
										.get("ordercommodity")) {
									detail = new CommodityDetail();
									detail.accuracy = innerMap.get("accuracy");
									detail.id = innerMap.get("id");
									detail.unit = innerMap.get("unit");
									detail.price = innerMap.get("price");
									detail.countString = innerMap.get("count");
									detail.countacc = innerMap.get("countacc");
									detail.name = innerMap.get("name");
									detail.stock = innerMap.get("stock");
									detail.stockacc = innerMap.get("stockacc");
									detail.priceshow = innerMap
											.get("priceshow");
									detail.priceacc = innerMap.get("priceacc");
									detail.countshow = innerMap.get("countshow");
									detail.code = innerMap.get("code");
									detail.currency = innerMap.get("currency");
									dataList.add(detail);
								}
								Intent intent = new Intent(this,
										OrderDetailActivity.class);
								intent.putStringArrayListExtra("orderinfo",
										orderInfoList);
								intent.putExtra("ordercontent",
										(Serializable) dataList);
								startActivity(intent);
							}
						} catch (Exception e) {
							this.toastMsg("data error");
						}
					} else if (actionVO.desc != null) {
						this.toastMsg(actionVO.desc);
					}
				}
			} else if (actionVO.actiontype.endsWith("searchCommodity")) {
				// Opens SearchCommodityActivity even when commoditylist is absent, passing an
				// empty list. The condition extra reads the box before message 3 clears it.
				if (actionVO.flag == 0) {
					try {
						List<CommodityDetail> dataList = new ArrayList<CommodityDetail>();
						CommodityDetail detail;
						WAResStructVO resVO = actionVO.responseList
								.get(0);
						HashMap<String, HashMap<String, List<HashMap<String, String>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resVO.returnValue.get(0);
						if (temp.get("commoditylist") != null) {
							for (HashMap<String, String> innerMap : temp.get(
									"commoditylist").get("commodity")) {
								detail = new CommodityDetail();
								detail.iconid = innerMap.get("iconid");
								detail.id = innerMap.get("id");
								detail.code = innerMap.get("code");
								detail.currency = innerMap.get("currency");
								detail.name = innerMap.get("name");
								detail.price = innerMap.get("price");
								detail.priceacc = innerMap.get("priceacc");
								detail.priceshow = innerMap.get("priceshow");
								detail.stock = innerMap.get("stock");
								detail.stockacc = innerMap.get("stockacc");
								detail.unit = innerMap.get("unit");
								detail.stocktype = innerMap.get("stocktype");
								dataList.add(detail);
							}
						}
						Intent intent = new Intent(this,
								SearchCommodityActivity.class);
						intent.putExtra("condition", searchEditText.getText()
								.toString());
						intent.putExtra("commoditylist",
								(Serializable) dataList);
						startActivity(intent);
						handler.sendEmptyMessage(3);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				} else if (actionVO.desc != null) {
					this.toastMsg(actionVO.desc);
				}
			} else if (actionVO.actiontype.endsWith("getCommodityContents")) {
				if (actionVO.responseList != null) {
					if (actionVO.flag == 0
							&& actionVO.responseList.size() > 0) {
						WAResStructVO resVO = actionVO.responseList
								.get(0);
						HashMap<String, HashMap<String, List<HashMap<String, String>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resVO.returnValue.get(0);
						CommodityClassDetail detail;
						if (temp.get("contents") != null) {
							List<HashMap<String, String>> contentsList = temp
									.get("contents").get("contentclass");
							List<CommodityClassDetail> switchClass = new ArrayList<CommodityClassDetail>();
							for (HashMap<String, String> innerMap : contentsList) {
								detail = new CommodityClassDetail();
								detail.id = innerMap.get("id");
								detail.isfinal = innerMap.get("isfinal");
								detail.name = innerMap.get("name");
								detail.childlist = innerMap.get("childlist");
								switchClass.add(detail);
							}
							Intent intent = new Intent(this,
									CommodityClassificationActivity.class);
							intent.putExtra("grouplist",
									(Serializable) switchClass);
							intent.putExtra("groupinfo", groupInfo);
							intent.putExtra("isHome", true);
							startActivity(intent);
						}
					} else if (actionVO.desc != null) {
						this.toastMsg(actionVO.desc);
					}
				}

			} else if (actionVO.actiontype.endsWith("queryCommoditylist")) {
				if (actionVO.responseList != null) {
					if (actionVO.flag == 0
							&& actionVO.responseList.size() > 0) {
						progressDialog.dismiss();
						List<CommodityDetail> dataList = new ArrayList<CommodityDetail>();
						CommodityDetail detail;
						WAResStructVO resVO = actionVO.responseList
								.get(0);
						HashMap<String, HashMap<String, List<HashMap<String, String>>>> temp = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) resVO.returnValue.get(0);
						if (temp.get("commoditylist") != null) {
							for (HashMap<String, String> innerMap : temp.get(
									"commoditylist").get("commodity")) {
								detail = new CommodityDetail();
								detail.iconid = innerMap.get("iconid");
								detail.id = innerMap.get("id");
								detail.code = innerMap.get("code");
								detail.currency = innerMap.get("currency");
								detail.name = innerMap.get("name");
								detail.price = innerMap.get("price");
								detail.priceacc = innerMap.get("priceacc");
								detail.priceshow = innerMap.get("priceshow");
								detail.stock = innerMap.get("stock");
								detail.stockacc = innerMap.get("stockacc");
								detail.unit = innerMap.get("unit");
								detail.stocktype = innerMap.get("stocktype");
								dataList.add(detail);
							}

							Intent intent = new Intent(this,
									CommodityListActivity.class);
							intent.putExtra("title", commodityListTitle);
							intent.putExtra("id", commodityListId);
							intent.putExtra("commoditylist",
									(Serializable) dataList);
							startActivity(intent);
						}
					} else {
						if (actionVO.desc != null) {
							this.toastMsg(actionVO.desc);
						}
						Intent intent = new Intent(this,
								CommodityListActivity.class);
						intent.putExtra("commoditylist", new ArrayList<CommodityDetail>());
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Dismisses the dialog and shows a toast whatever request failed.
	 */
	@Override
	public void onRequestFailed(int requestCode) {
		progressDialog.dismiss();
		// A failed init request leaves the next reply, e.g. a search's, to the else branch.
		isFirstLoad = false;
		this.toastMsg("加载失败...");
	}

	/**
	 * A field initializer runs before the constructor body, so the watcher exists when initView
	 * attaches it; it shows the clear button only while the box has text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");

			String search = searchEditText.getText().toString();
			if (search != null && search.length() > 0) {
				cleanSearchText.setVisibility(View.VISIBLE);
			} else {
				cleanSearchText.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};

	/**
	 * Registers this instance as the target of location fixes and restarts the date tick that
	 * onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activie = this;
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// network-only location, updates every 5 minutes or 100 meters
		mAMapLocationManager.setGpsEnable(false);
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5 * 60 * 1000, 100,
				locationListener);
		// onPause removed the previous tick, so this keeps a single refresh chain running.
		refreshDate();
	}

	/**
	 * Each call schedules the next one through the handler, updating the date view every 3 seconds
	 * while the activity is resumed.
	 */
	private void refreshDate() {
		cal.setTimeInMillis(System.currentTimeMillis());
		date.setText(datesim.format(cal.getTimeInMillis()));
		handler.sendEmptyMessageDelayed(HANDLER_REFRESHTIME, 3 * 1000);
	}

	/**
	 * The weathers string array is indexed by nowCode, which must fall within its length. Setting
	 * the repeat count to 0 lets the current turn finish and stops the spin; the button is enabled
	 * again even when weather is null.
	 */
	private void showWeather() {
		if (weather != null) {
			temp.setText(weather.temp + "℃");
			String[] weathers = getResources().getStringArray(R.array.weathers);
			todaytemp.setText(weather.todayLow + "~" + weather.todayHigh
					+ "℃\n" + weathers[weather.nowCode]);
		}
		refresh.setClickable(true);
		rotateAnimation.setRepeatCount(0);
	}

	/**
	 * Clears activie first, so fixes arriving late are dropped, then releases the location manager
	 * and stops the date tick.
	 */
	@Override
	protected void onPause() {
		activie = null;
		mAMapLocationManager.destory();
		handler.removeMessages(HANDLER_REFRESHTIME);
		super.onPause();
	}

	/**
	 * Acts only on group 1 rows, where childPosition indexes orderList directly; it fills
	 * orderInfoList before sending the detail request whose reply reads it. Returning false leaves
	 * the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (groupPosition == 1) {
			orderInfoList.clear();
			orderInfoList.add(orderList.get(childPosition).id);
			orderInfoList.add(orderList.get(childPosition).date);
			orderInfoList.add(orderList.get(childPosition).total);
			orderInfoList.add(orderList.get(childPosition).status);
			orderInfoList.add(orderList.get(childPosition).orderno);
			orderInfoList.add(orderList.get(childPosition).currency);
			orderInfoList.add(orderList.get(childPosition).accuracy);
			sendOrderDetailRequest(orderList.get(childPosition).id);

		}
		return false;
	}
	
	/**
	 * Must be called before drawScreen for the list adapter to receive it.
	 */
	public void setOpenListListener(OpenOrderListListener listener) {
		this.listener = listener;
	}

	public interface OpenOrderListListener {
		public void openOrderList();
	}

}
