/*
 * Shows the customer's favourite commodities in a paged pull-to-refresh list of 25 rows per page,
 * and from a checkable edit mode lets them be opened, bought directly, removed or added to the
 * shopping cart. Every network reply arrives in onRequested, which sorts replies by action name
 * and passes list and icon results to a main-thread handler as numbered messages. Icons are
 * fetched one at a time: each handled icon reply asks for the next position until the list ends,
 * and a load more restarts the chain if it had stopped at the previous page's last row. dataList,
 * imageList and the edit rows share positions, so position i in each is the same commodity. A
 * refresh clears these lists, resets paging and forgets the pending icon request.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import wa.android.libs.listview.WALoadListView;
import wa.android.saleorder.adapter.searchCommodityMainListAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.saleorder.data.OrderReceiptsDetail;
import wa.android.saleorder.data.QueryCommodityDetail;
import wa.android.saleorder.dataprovider.OrderDefaultPriceDataProvider;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.EditableFavoriteItem;

/**
 * The host must set both listeners before the title or edit buttons are used, because the click
 * handlers and message 3 call them without a null check.
 */
public class FavoritesActivity extends BaseActivity implements RequestListener,
		View.OnClickListener {
	/**
	 * Values of actionType: REFRESH reloads the list from row 1, and LOADMORE appends the next
	 * page.
	 */
	private static int REFRESH = 0;
	private static int LOADMORE = 1;
	/**
	 * Page size used in the paging arithmetic. sendFavoriteRequest sends the literal "25", so the
	 * two values must stay equal.
	 */
	private static int COUNT = 25;

	/**
	 * Gets id and iconid when a row is tapped and the remaining fields from the detail reply, and
	 * is then passed to the detail screen.
	 */
	private QueryCommodityDetail queryDetail = new QueryCommodityDetail();
	private Handler handler;

	private WALoadListView mainListView;
	private Button leftButton;
	private Button rightButton;
	private searchCommodityMainListAdapter adapter;

	/**
	 * Every favourite loaded so far, in server order. imageList holds one slot per row at the same
	 * position, which stays null until that row's icon arrives.
	 */
	private List<CommodityDetail> dataList;
	/**
	 * Rows of the latest page only, which load more appends to the adapter. It stays empty on a
	 * refresh.
	 */
	private List<CommodityDetail> tempList;
	private List<Bitmap> imageList;
	/**
	 * Checkable rows of edit mode, rebuilt from dataList each time edit mode opens, so row i here
	 * is dataList row i.
	 */
	private List<EditableFavoriteItem> editableList;
	private LinearLayout editableLayout;
	private ScrollView editableScrollView;


	private int actionType = REFRESH;
	/**
	 * First row, counted from 1, of the last page asked for: 1, then 26, 51 and so on.
	 */
	private int startline = 1;
	private List<CommodityDetail> checklist;
	/**
	 * Ids of the checked rows, all sent in one removal request.
	 */
	private List<String> removeList;
	private RelativeLayout noDataPanel;

	/**
	 * Position of the icon last asked for, or -1 before the chain starts. loadImage increments it
	 * before each request.
	 */
	private int index;
	/**
	 * The latest icon request. A reply to another one is for a list that a refresh has replaced,
	 * so it is dropped and starts no second chain.
	 */
	private WAReqActionVO imageAction;
	/**
	 * Favourite pages report here, so that a failed load more is told from a failed icon, detail
	 * or remove request: its page is asked for again by the next pull.
	 */
	private RequestListener pageListener = new RequestListener() {
		@Override
		public void onRequested(WARequestVO vo) {
			FavoritesActivity.this.onRequested(vo);
		}

		@Override
		public void onRequestFailed(int code) {
			if (actionType == LOADMORE) {
				startline = startline - COUNT;
			}
			FavoritesActivity.this.onRequestFailed(code);
		}
	};

	/**
	 * Set by refresh while an icon reply for the old list may still arrive. It is cleared by the
	 * next accepted icon reply or by message 1.
	 */
	private boolean throwImage = false;
	/**
	 * True while the edit view shows, so icons that arrive then are placed on the edit rows too.
	 */
	private boolean isEditable = false;

	private LinearLayout bottomPanel;
	private ProgressDialog progressDialog;
	/**
	 * Told true on entering edit mode so the host hides its bottom bar, and false on leaving.
	 */
	private HideBottomBarListener listener;
	/**
	 * Told after the cart is written so the host can update its cart count.
	 */
	private wa.android.salesorder.activity.ShoppingcartActivity.refreshCartAmountListener refreshListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initData();
		initView();

		// The first load shows all changes so far; a pending flag would load the list twice.
		putGlobalVariable("favoriteChanged", "N");
		// The dialog is dismissed by the page reply or by a failure.
		progressDialog.show();
		sendFavoriteRequest();
	}

	public void setHideBottomBarListener(HideBottomBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the empty shared lists, the first adapter and the handler. It must run before
	 * initView, which puts this adapter on the list view.
	 */
	private void initData() {
		index = -1;
		tempList = new ArrayList<CommodityDetail>();
		dataList = new ArrayList<CommodityDetail>();
		editableList = new ArrayList<EditableFavoriteItem>();
		imageList = new ArrayList<Bitmap>();
		removeList = new ArrayList<String>();
		 adapter = new searchCommodityMainListAdapter(this,false);
		// This handler is created on the main thread, so network callbacks can post to it and it
		// updates views there. 0 = list data arrived, 1 = icon stored, 2 = icon missing, 3 =
		// favourites deleted, 4 = request failed (an emptied list is shown).
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after every page reply, whether the page was filled, empty or refused.
				case 0:
					showNormalView();
					// On refresh, index is -1, so the test passes for any list with at least one
					// row and the chain starts at row 0.
					if (REFRESH == actionType) {
						if (index < dataList.size() - 1) {
							loadImage();
						}
						Log.d("index", "case 0 refresh index="
								+ String.valueOf(index));
					} else if (LOADMORE == actionType) {
						// Restarts the chain only if it had stopped at the old last row, which is
						// index startline - 2. Example: page one ends the chain at index 24, load
						// more sets startline to 26, and 24 == 26 - 2, so row 25 is asked for
						// next. A chain still running goes on by itself, since each step rereads
						// dataList.size().
						if (startline <= dataList.size()
								&& startline - 2 == index) {
							loadImage();
						}
						Log.d("index", "case 0 loadmore index="
								+ String.valueOf(index));
					}
					break;
				case 1:
					Log.d("index", "case 1  index=" + String.valueOf(index));
					// When a refresh has flagged the pending icon as stale, the chain moves on to
					// the next index, if the list has one yet, instead of placing the image.
					if (throwImage) {
						throwImage = false;
						if (index < dataList.size() - 1) {
							loadImage();
						}
						break;
					}
					Log.d("index", "setImage index=" + String.valueOf(index));
					// onRequested stores the bitmap in imageList at index before sending this
					// message.
					adapter.setImage(imageList.get(index), index);
					if (isEditable) {
						editableList.get(index)
								.setImage(imageList.get(index));
					}
					if (index < dataList.size() - 1) {
						loadImage();
					}
					break;
				// The reply had no attachment, so the slot stays null and the chain moves on to
				// the next row.
				case 2:
					Log.d("index", "loadFailed index=" + String.valueOf(index));
					if (index < dataList.size() - 1) {
						loadImage();
					}
					break;
				case 3:
					// A removal succeeded: the bottom bar comes back, and the reload's page reply
					// leaves edit mode through showNormalView.
					listener.hideBottomBarListener(false);
					progressDialog.show();
					refresh();
					break;
				case 4:
					// Sent by onRequestFailed for any failed request. It sends no icon request, so
					// it does not move the icon chain on.
					mainListView.onRefreshComplete();
					// A refresh that brought no page shows its emptied list, which can be pulled
					// again.
					if (dataList.size() == 0) {
						adapter.setList(dataList);
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
				
			}
		};
	}

	/**
	 * Binds the title buttons, edit panel views and list. The left button reads Cancel and the
	 * right reads Choose. The right button stays hidden until a page with rows arrives.
	 */
	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		TextView view = (TextView) this.findViewById(R.id.title_name);
		leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setOnClickListener(this);
		leftButton.setBackgroundResource(0);
		leftButton.setText(R.string.cancel);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		leftButton.setTextColor(Color.rgb(104, 104, 104));
		rightButton = (Button) findViewById(R.id.title_rightbutton);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setBackgroundResource(0);
		rightButton.setText(R.string.choose);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		rightButton.setTextColor(Color.rgb(104, 104, 104));
		Button addToCartButton = (Button) findViewById(R.id.activity_editable_favorite_addtocart_button);
		addToCartButton.setOnClickListener(this);
		Button buyButton = (Button) findViewById(R.id.activity_editable_favorite_buy_button);
		buyButton.setOnClickListener(this);
		Button removeButton = (Button) findViewById(R.id.activity_editable_favorite_remove_button);
		removeButton.setOnClickListener(this);
		editableLayout = (LinearLayout) findViewById(R.id.activity_editable_favorite_mainlist);
		editableScrollView = (ScrollView) findViewById(R.id.activity_editable_favorite_scrollview);
		noDataPanel = (RelativeLayout) findViewById(R.id.activity_favorite_nodatapanel);
		bottomPanel = (LinearLayout) findViewById(R.id.activity_editable_favorite_bottom);
		mainListView = (WALoadListView) findViewById(R.id.activity_favorite_mainlist);
		mainListView.setAdapter(adapter);
		// Pulling down at the top reloads from row 1, and pulling up at the bottom asks for the
		// next page.
		mainListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {

			@Override
			public void onUpRefresh() {
				refresh();
			}

			@Override
			public void onDownRefresh() {
				loadMore();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(getString(R.string.favorite));
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the list view has a header row, so positions are shifted by one
				sendCommodityDetailRequest(dataList.get(arg2 - 1).id);
				// Kept so the detail reply, which fills the other fields, is tied to the tapped
				// row.
				queryDetail.id = dataList.get(arg2 - 1).id;
				queryDetail.iconid = dataList.get(arg2 - 1).iconid;
			}
		});
	}

	/**
	 * Only a full last page means more rows may exist, so the list must hold at least startline +
	 * COUNT - 1 rows. With startline 1 and 25 rows, 25 < 25 fails, so page two is asked for. With
	 * 20 rows, 20 < 25 holds and the latest-data toast shows instead.
	 */
	private void loadMore() {
		if (dataList.size() < startline + COUNT - 1) {
			toastMsg(getString(R.string.latest_data));
			mainListView.onRefreshComplete();
			return;
		} else {
			actionType = LOADMORE;
			// startline is moved before the request; pageListener and the refused-page branch move
			// it back if the page does not come.
			startline = startline + COUNT;
			sendFavoriteRequest();
		}

	}

	/**
	 * Resets paging and the icon chain and reloads page one. Callers show the progress dialog when
	 * they want it.
	 */
	private void refresh() {
		// Flags any icon response still in flight as belonging to the old list, and forgets its
		// request, so that its reply is dropped even after the new list has started a chain.
		if (index < dataList.size()) {
			this.throwImage = true;
		}
		imageAction = null;
		// Cleared together with dataList so that slots line up again as rows are appended.
		imageList.clear();
		actionType = REFRESH;
		index = -1;
		dataList.clear();
		startline = 1;
		sendFavoriteRequest();
	}

	/**
	 * Leaves edit mode and shows either the list or the empty panel. On refresh a new adapter
	 * takes the whole dataList and imageList, and selection 1 skips the header row. On load more
	 * only the tempList rows are appended to the current adapter.
	 */
	private void showNormalView() {
		mainListView.onRefreshComplete();
		if (dataList.size() > 0) {
			noDataPanel.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			mainListView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			if (actionType == REFRESH) {
				adapter = new searchCommodityMainListAdapter(this,false);
				mainListView.setAdapter(adapter);
				adapter.setList(dataList);
				adapter.setImageList(imageList);
				adapter.notifyDataSetChanged();
				mainListView.setSelection(1);
			} else {
				adapter.addList(tempList);
				adapter.setImageList(imageList);
				adapter.notifyDataSetChanged();
			}
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			noDataPanel.setVisibility(View.VISIBLE);
			mainListView.setVisibility(View.GONE);
		}
		leftButton.setVisibility(View.INVISIBLE);
		isEditable = false;
		editableScrollView.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Builds one checkable row per dataList entry, in order, and adds the icons already loaded.
	 * Icons that arrive later reach these rows through message 1 while isEditable is true.
	 */
	private void showEditableView() {
		editableLayout.removeAllViews();
		editableList.clear();
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);
		isEditable = true;
		mainListView.setVisibility(View.GONE);
		if (editableList.size() == 0) {
			for (int i = 0; i < dataList.size(); i++) {
				CommodityDetail c = dataList.get(i);
				final EditableFavoriteItem item = new EditableFavoriteItem(this);
				// The last row shows no divider.
				if (i == this.dataList.size() - 1) {
					item.setDivider(View.GONE);
				}

				c.deNull();
				if (TextUtils.isEmpty(c.price)) {
					item.setPrice(getResources().getString(R.string.noprice));
				} else {

					item.setPrice(getString(R.string.price) + c.currency
							+ Formatter.thousandGroup(c.price, c.priceacc)
							+ "/" + c.unit);
				}
				item.setName(c.name);
				// Stock is formatted with its precision and the group commas are removed to get a
				// number.
				double stockValue = Double.parseDouble(Formatter.thousandGroup(
						c.stock, c.stockacc).replace(",", ""));
				// For stocktype "0" only whether any stock exists is shown, and a value below
				// 0.00001, including zero or negative, counts as none. Any other type shows the
				// quantity with its unit, and a null type shows no stock line.
				if (c.stocktype != null) {
					if (c.stocktype.equals("0")) {
						if (stockValue - 0 < 0.00001) {
							item.setStock(getString(R.string.stock)
									+ getString(R.string.no));
						} else {
							item.setStock(getString(R.string.stock)
									+ getString(R.string.has));
						}
					} else {
						item.setStock(getString(R.string.stock)
								+ Formatter.thousandGroup(c.stock, c.stockacc)
								+ c.unit);
					}
				}
				// Each row starts with an amount of one, formatted to the stock precision.
				item.setAmount(Formatter.thousandGroup("1", c.stockacc));
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.getChecked()) {
							item.setChecked(false);
						} else {
							item.setChecked(true);
						}
					}
				});
				editableList.add(item);
				editableLayout.addView(item);
			}
			// Only the first imageList.size() rows get an image, and those slots may still be
			// null.
			for (int i = 0; i < imageList.size(); i++) {
				editableList.get(i).setImage(imageList.get(i));
			}
		}

		editableScrollView.setVisibility(View.VISIBLE);

	}

	/**
	 * Asks for one page starting at startline. Its reply or failure goes to pageListener, so a
	 * failed load more can be told apart before it is passed on.
	 */
	private void sendFavoriteRequest() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getFavourite");
		actionVO.addPar("startline", String.valueOf(startline));
		actionVO.addPar("count", "25");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this,
				"CUSTOMERID"));
		request(CommonServers.getServerAddress(FavoritesActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, pageListener);
	}

	/**
	 * Direct buy of checklist: copies of the chosen rows, the customer id and the progress dialog
	 * go to OrderDefaultPriceDataProvider. The bundle marks the flow as a direct buy, and the cart
	 * is set not clearable.
	 */
	private void sendReceiptRequest() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isDirectlyBuy", true);
		ShoppingCart.setClearable(false);
		OrderDefaultPriceDataProvider provider = new OrderDefaultPriceDataProvider(
				FavoritesActivity.this);
		ArrayList<String> listPar = new ArrayList<String>();
		List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
		for (CommodityDetail detail : checklist) {
			listPar.add(detail.id);
			clist.add(detail.copy());
		}
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getOrderDefault");
		String customerId = PreferencesUtil.readPreference(
				FavoritesActivity.this, "CUSTOMERID");
		actionVO.addPar("customerid", customerId);
		WARequestVO reqVO = new WARequestVO(null);
		reqVO.addWAActionVO("WA00030", actionVO);
		provider.request(bundle, clist, progressDialog, reqVO);
	}

	/**
	 * Sends every id in removeList in one request. A successful reply sends message 3, which
	 * reloads the list.
	 */
	private void sendRemoveRequest() {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("delCommodityFromFavourite");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this,
				"CUSTOMERID"));
		actionVO.addPar("commodids", removeList);
		request(CommonServers.getServerAddress(FavoritesActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set to "Y" elsewhere when favourites change. It is reset before the reload
		// so the reload runs once.
		Object favoriteChanged = getGlobalVariable("favoriteChanged");
		if ("Y".equals((String)favoriteChanged)) {
			putGlobalVariable("favoriteChanged", "N");
			progressDialog.show();
			refresh();
		}
	}

	/**
	 * Advances index and quietly asks for that row's 200*200 icon. Callers first check index <
	 * dataList.size() - 1, so the new index is a valid row. The request is kept in imageAction so
	 * that only its reply is used.
	 */
	private void loadImage() {
		index++;
		Log.d("index", "loadimage index=" + String.valueOf(index) + "  dataSize="
				+ String.valueOf(dataList.size()));
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCommodityIcon");
		actionVO.addPar("id", dataList.get(index).iconid);
		actionVO.addPar("size", "200*200");
		imageAction = actionVO;
		requestInSilence(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}
	private void sendCommodityDetailRequest(String id) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("queryCommoditydetail");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this,
				"CUSTOMERID"));
		actionVO.addPar("id", id);
		request(CommonServers.getServerAddress(FavoritesActivity.this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}

	/**
	 * Reads every reply from the first WA00030 action and handles it by the end of its action
	 * type.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onRequested(WARequestVO vo) {
		WAResActionVO actionVO = vo.getReqActionVO(
				"WA00030", 0).resActionVO;
		if (actionVO.actiontype.endsWith("getCommodityIcon")) {
			// A reply to an icon request that a refresh forgot is dropped.
			if (actionVO.responseList != null
					&& vo.getReqActionVO("WA00030", 0) == imageAction) {
				Log.d("index",
						"receiveimage index=" + String.valueOf(index));
				HashMap<String, HashMap<String, String>> map = (HashMap) actionVO.responseList
						.get(0).returnValue.get(0);

				if (map.get("attachmentdetail") != null) {
					// The content is Base64 text, and the decoded bytes become the bitmap.
					byte[] imageStream = map.get("attachmentdetail").get(
							"content").getBytes();
					byte[] data = Base64.decode(imageStream,
							Base64.DEFAULT);
					Bitmap icon = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					if (throwImage) {
						throwImage = false;
						Log.d("index",
								"throwimage index=" + String.valueOf(index));
					}
					// A slot that is already filled is kept. Message 1 is still sent so the chain
					// moves on.
					if (index >= 0) {
						if (imageList.get(index) == null) {
							imageList.set(index, icon);
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					// Message 2 skips this row.
					handler.sendEmptyMessage(2);
				}
			}
		} else if (actionVO.actiontype.endsWith("queryCommoditydetail")) {
			// Detail reply: the detail screen opens only when the reply holds a commodity, and a
			// refused reply shows its message.
			progressDialog.dismiss();
			if (actionVO.responseList != null) {
				HashMap<String, HashMap<String, String>> map;
				HashMap<String, String> datamap;
				if (actionVO.flag == 0) {
					map = (HashMap) actionVO.responseList.get(0).returnValue.get(0);
					if (map.get("commodity") != null) {
						datamap = map.get("commodity");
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
						Intent intent;
						intent = new Intent(FavoritesActivity.this,
								CommodityDetailActivity.class);
						intent.putExtra("commoditydetail", queryDetail);
						startActivity(intent);
					}
				} else {
					toastMsg(actionVO.desc);
				}
			}
		} else if (actionVO.actiontype.endsWith("getFavourite")) {
			progressDialog.dismiss();
			if (actionVO.responseList != null) {
				if (actionVO.flag == 0) {
					HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap;
					dataMap = (HashMap) actionVO.responseList.get(0).returnValue.get(0);
					List<HashMap<String, String>> list;
					if (dataMap.get("commoditylist") != null) {
						tempList.clear();
						list = dataMap.get("commoditylist").get("commodity");
						CommodityDetail detail;
						// Each row adds a null image slot so that imageList keeps the length of
						// dataList. On load more the row also goes into tempList for the adapter.
						for (HashMap<String, String> map : list) {
							detail = new CommodityDetail();
							detail.iconid = map.get("iconid");
							detail.id = map.get("id");
							detail.code = map.get("code");
							detail.currency = map.get("currency");
							detail.name = map.get("name");
							detail.price = map.get("price");
							detail.priceshow = map.get("priceshow");
							detail.priceacc = map.get("priceacc");
							detail.stock = map.get("stock");
							detail.stockacc = map.get("stockacc");
							detail.unit = map.get("unit");
							detail.stocktype = map.get("stocktype");
							if (actionType == LOADMORE) {
								tempList.add(detail);
							}
							dataList.add(detail);
							imageList.add(null);
						}
						handler.sendEmptyMessage(0);
					} else {
						// Message 0 is sent on empty and failed responses too, so the
						// pull-to-refresh ends and the empty panel can show. A load more adds no
						// rows of an earlier page.
						tempList.clear();
						handler.sendEmptyMessage(0);
					}
				} else {
					// A refused page adds no rows of an earlier page and is asked for again by
					// the next pull.
					tempList.clear();
					if (actionType == LOADMORE) {
						startline = startline - COUNT;
					}
					handler.sendEmptyMessage(0);
					toastMsg(actionVO.desc);
				}
			}
		} else if (actionVO.actiontype.endsWith("getOrderDefault")) {
			progressDialog.dismiss();
			// On success the default address, invoice and two id/name pairs go into the receipt
			// detail, which stays empty if orderdefault is missing.
			if (actionVO.flag == 0) {
				try {
					OrderReceiptsDetail detail = new OrderReceiptsDetail();
					if (actionVO.flag == 0) {
						HashMap<String, String> datamap = (HashMap) ((HashMap) actionVO.responseList
								.get(0).returnValue.get(0)).get("orderdefault");
						if (datamap != null) {
							detail.addressid = datamap.get("addressid");
							detail.addressname = datamap.get("addressname");
							detail.invoicehead = datamap.get("invoicehead");
							detail.invoiceid = datamap.get("invoiceid");
							detail.sid = datamap.get("sid");
							detail.sname = datamap.get("sname");
							detail.tid = datamap.get("tid");
							detail.tname = datamap.get("tname");
						}
					} else {
						toastMsg(actionVO.desc);
					}
					List<CommodityDetail> clist = new ArrayList<CommodityDetail>();
					// Checked edit rows give their amounts to the matching dataList rows, and
					// copies of those rows go to the confirm screen.
					for (int i = 0; i < editableList.size(); i++) {
						if (editableList.get(i).getChecked()) {
							dataList.get(i).count = editableList.get(i)
									.getAmount();
							clist.add(dataList.get(i).copy());
						}
					}
					Intent intent = new Intent(FavoritesActivity.this,
							ConfirmorderActivity.class);
					intent.putExtra("isDirectlyBuy", true);
					intent.putExtra("commodityList", (Serializable) clist);
					intent.putExtra("receiptinfo", detail);
					ShoppingCart.setClearable(false);
					startActivity(intent);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			} else if (actionVO.desc != null) {
				toastMsg(actionVO.desc);

			}
		}else if (actionVO.actiontype.endsWith("delCommodityFromFavourite")) {
			// Removal reply: success sends message 3 and shows a toast, and a refusal shows the
			// server's message when there is one.
			progressDialog.dismiss();
			if (actionVO.responseList != null) {
			if (actionVO.flag == 0) {
				handler.sendEmptyMessage(3);
				toastMsg(getString(R.string.delete_from_favorites));
			} else if (actionVO.desc != null) {
				toastMsg(actionVO.desc);
			}}
		}
	}

	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Result code 5 from a screen started here means the favourites must reload.
		if (resultcode == 5) {
			progressDialog.show();
			refresh();
		}
	}

	/**
	 * Called for failed icon, detail and remove requests, and by pageListener after it has moved
	 * startline back.
	 */
	@Override
	public void onRequestFailed(int code) {
		Log.d("index", "failed index=" + String.valueOf(index));
		handler.sendEmptyMessage(4);
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.title_rightbutton == id) {
			listener.hideBottomBarListener(true);
			showEditableView();
		} else if (R.id.title_leftbutton == id) {
			listener.hideBottomBarListener(false);
			tempList.clear();
			showNormalView();
		} else if (R.id.activity_editable_favorite_buy_button == id) {
			boolean nothingChosen = true;
			for (int i = 0; i < editableList.size(); i++) {
				if (editableList.get(i).getChecked()) {
					nothingChosen = false;
				}
			}
			if (nothingChosen) {
				toastMsg(getString(R.string.notselected_products));
			} else {
				for (int i = 0; i < editableList.size(); i++) {
					if (editableList.get(i).getChecked()) {
						try {
							Float.valueOf(dataList.get(i).stock);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				checklist = new ArrayList<CommodityDetail>();
				for (int i = 0; i < editableList.size(); i++) {
					if (editableList.get(i).getChecked()) {
						CommodityDetail commodity = dataList.get(i).copy();
						commodity.count = editableList.get(i).getAmount();
						checklist.add(commodity);
					}
				}
				sendReceiptRequest();
			}
		} else if (R.id.activity_editable_favorite_remove_button == id) {
			// Ids are collected in row order, and an empty selection only shows a toast.
			removeList.clear();
			for (int i = 0; i < editableList.size(); i++) {
				if (editableList.get(i).getChecked()) {
					removeList.add(dataList.get(i).id);
				}
			}
			if (removeList.size() == 0) {
				toastMsg(getString(R.string.notselected_products));
			} else {
				sendRemoveRequest();
			}
		} else if (R.id.activity_editable_favorite_addtocart_button == id) {
			boolean nothingChosen = true;
			for (int i = 0; i < editableList.size(); i++) {
				if (editableList.get(i).getChecked()) {
					nothingChosen = false;
				}
			}
			if (nothingChosen) {
				toastMsg(getString(R.string.notselected_products));
			} else {
				// Set when an amount reaches or passes the stock. For example, stock 3 with amount
				// 3 gives 0, which is below 0.00001. A stock that cannot be parsed counts as 0.
				// The flag only chooses the success toast.
				boolean lessNumber = false;
				for (int i = 0; i < editableList.size(); i++) {
					if (editableList.get(i).getChecked()) {
						float stock = 0;
						try {
							stock = Float.valueOf(dataList.get(i).stock);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (stock - editableList.get(i).getAmount() < 0.00001) {
							lessNumber = true;
						}
					}
				}
				List<CommodityDetail> list = new ArrayList<CommodityDetail>();
				List<CommodityDetail> cartList = ShoppingCart
						.readShoppingCart(FavoritesActivity.this);
				for (int i = 0; i < editableList.size(); i++) {
					if (editableList.get(i).getChecked()) {
						boolean inCart = false;
						// A commodity already in the cart gets the new amount added to its count.
						for(CommodityDetail c : cartList ){
							if(dataList.get(i).id.equals(c.id)){
								inCart = true;
								float count = c.count;
								c.count = editableList.get(i)
										.getAmount() + count;
							}
						}
						if(!inCart){
							// A new commodity without a price stops the whole add, and the cart is
							// not written.
							if(TextUtils.isEmpty(dataList.get(i).price)){
								toastMsg(getString(R.string.less_price_and_faild_add_tocart));
								return;
							}
							CommodityDetail commodity = dataList.get(i).copy();
							commodity.count = editableList.get(i).getAmount();
							cartList.add(commodity);
						}
					}
				}
				// With more than 50 entries the cart is not written and edit mode stays open.
				if(cartList.size()>50){
					Toast.makeText(this,getString(R.string.shoppingcart_full), Toast.LENGTH_SHORT).show();
				}else{
					// The toast depends on whether the write succeeded. Edit mode ends and the
					// cart count is refreshed either way.
					if(ShoppingCart.writeShoppingCart(FavoritesActivity.this, cartList)){
					if (lessNumber) {
						toastMsg(getString(R.string.less_partstocks_and_success_add_tocart));
					} else {
						toastMsg(getString(R.string.success_add_tocart));
					}}
					listener.hideBottomBarListener(false);
					tempList.clear();
					showNormalView();
					refreshListener.refreshCartAmount();
				}
			}
		}
	}

	public void setOnRefreshCartAmountListener(
			wa.android.salesorder.activity.ShoppingcartActivity.refreshCartAmountListener listener) {
		refreshListener = listener;
	}

	/**
	 * Implemented by the host: true hides its bottom bar and false shows it again.
	 */
	public interface HideBottomBarListener {
		public void hideBottomBarListener(boolean hide);
	}
}
