/*
 * Shows the commodity classes received in the "classlList" extra as a grid of square tiles, with
 * the number of tiles per row worked out from the screen width. Tapping a tile sends one request
 * under "WA00030". A final class ("Y") asks for its commodity list and opens
 * CommodityListActivity, and any other class asks for its subclasses and opens
 * CommodityClassificationActivity. onRequested tells the two responses apart by action type.
 * groupInfo, commodityListId and commodityListTitle hold the tapped tile's data from the click
 * until the response arrives, and they are forwarded as extras. The progress dialog shown before
 * each request is dismissed in both result callbacks.
 */
package wa.android.salesorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import wa.android.common.network.WAResStructVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.constants.CommonServers;
import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;

public class ClassificationTypeGridActivity extends BaseActivity implements
		RequestListener {
	private LinearLayout contentPanel;
	private String commodityListId;
	private String commodityListTitle;
	private List<CommodityClassDetail> classlList;
	private CommodityClassDetail groupInfo;
	private ProgressDialog progressDialog;
	/**
	 * Tiles take these backgrounds in turn by index modulo 6, so the colours repeat every six
	 * classes.
	 */
	private int[] background_images = { R.drawable.selector_home_commc_bg_yellow,
			R.drawable.selector_home_commc_bg_orange,
			R.drawable.selector_home_commc_bg_cyan,
			R.drawable.selector_home_commc_bg_blue,
			R.drawable.selector_home_commc_bg_indigo,
			R.drawable.selector_home_commc_bg_red };
	View leftButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classificationtype_grid);
		// initData must run first because initViews reads classlList to build the tiles.
		initData();
		initViews();
	}

	private void initViews() {
		TextView title = (TextView) this.findViewById(R.id.title_name);
		title.setText(R.string.goods_kinds);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(this.getText(R.string.Loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		leftButton = findViewById(R.id.title_leftbutton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassificationTypeGridActivity.this.finish();
			}
		});
		
		//定义3个变量，最小的间隙、屏幕的宽度、背景的宽度
		int minPadding, srceenWidth, bgWidth;
		int countPerRow;
		int paddingPixels, itemWidth;

		contentPanel = (LinearLayout) findViewById(R.id.scrollview_content_panel);
		LinearLayout classesRow = null;
		// An empty list only shows a toast, and the layout code below still runs.
		if (classlList.size() <= 0) {
			Toast.makeText(this, R.string.dataError, Toast.LENGTH_SHORT).show();
		}

		//最小间隙为4dp
		minPadding = dp2px(4);
		//获得屏幕的宽度
		srceenWidth = getResources().getDisplayMetrics().widthPixels;
		
		//背景的宽度
		// A bounds-only decode returns no bitmap; it fills opts.outWidth.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.home_commc_bg_blue_norm, opts);
		// If the resource gives no width, 68dp is used as the tile background width.
		if (opts.outWidth > 0) {
			bgWidth = opts.outWidth;
		}
		else {
			bgWidth = dp2px(68);
		}
		// The loop stops at the first count whose slots (bgWidth plus padding on both sides) no
		// longer fit, and the decrement then keeps one fewer. For example, at density 2 with
		// minPadding 8, bgWidth 136 and screen 720, slots are 152 wide and the limit is 704. Count
		// 5 (760) stops the loop, leaving 4 per row.
		for (countPerRow = 0; countPerRow * (2 * minPadding + bgWidth) < srceenWidth - 2 * minPadding; countPerRow++) ;
		countPerRow--;
		// The leftover width is split into equal gaps, one on each side of every tile plus the
		// panel's two edges. In the example this gives (720 - 544) / 10 = 17px, an itemWidth of
		// 170, and 4 × 170 + 34 = 714 ≤ 720.
		paddingPixels = (srceenWidth - bgWidth * countPerRow) / (2 * countPerRow + 2);
		itemWidth = bgWidth + 2 * paddingPixels;
		contentPanel.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);

		for (int i = 0, size = classlList.size(); i < size; i++) {
			// A new horizontal row is started every countPerRow tiles, and each tile below is
			// added to the current row.
			if (i % countPerRow == 0) {
				classesRow = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				classesRow.setOrientation(LinearLayout.HORIZONTAL);
				classesRow.setLayoutParams(params);
				contentPanel.addView(classesRow);
			}

			LinearLayout childClassItem = new LinearLayout(this);
			// The outer item is an itemWidth square that centres a bgWidth square, which leaves
			// paddingPixels of space on every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			childClassItem.setGravity(Gravity.CENTER);
			childClassItem.setLayoutParams(params);

			LinearLayout childClassContent = new LinearLayout(this);
			childClassContent.setOrientation(LinearLayout.VERTICAL);
			childClassContent.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					bgWidth, bgWidth);
			childClassContent.setLayoutParams(contentParams);
			int index = i % 6;
			childClassContent.setBackgroundResource(background_images[index]);
			TextView text = new TextView(this);
			text.setTextColor(getResources().getColor(R.color.nav_bkgrd));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setText(classlList.get(i).name);
			text.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					dp2px(56), dp2px(32));
			// The 32dp top margin places the label in the lower part of the background tile.
			textParams.setMargins(0, dp2px(32), 0, 0);
			text.setLayoutParams(textParams);

			if (classlList.get(i) != null) {
				text.setText(classlList.get(i).name);
				// The tag carries the class to the shared click handler, which reads it back
				// through v.getTag().
				childClassItem.setTag(classlList.get(i));
				childClassItem.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						CommodityClassDetail groupInfo = (CommodityClassDetail) v.getTag();
						if (groupInfo != null) {
							// Kept so that the getCommodityContents response can pass it on as
							// "groupinfo".
							ClassificationTypeGridActivity.this.groupInfo = groupInfo;
							if (groupInfo.isfinal.equals("Y")) {
								sendCommodityListRequest(groupInfo.id);
								// The title is read in onRequested once the list response arrives.
								commodityListTitle = groupInfo.name;
							} else {
								sendClassificationRequest(groupInfo.id);
							}
						} else {
							Toast.makeText(ClassificationTypeGridActivity.this,
									R.string.no_classified_info,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			childClassContent.addView(text);
			childClassItem.addView(childClassContent);
			classesRow.addView(childClassItem);
		}
	}

	private void initData() {
		
		classlList = (List<CommodityClassDetail>) getIntent().getSerializableExtra(
						"classlList");
	}

	public void sendCommodityListRequest(String finalid) {
		commodityListId = finalid;
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("queryCommoditylist");
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", "25");
		actionVO.addPar("id", finalid);
		// CUSTOMERID is the value SalesOrderModule stored after login.
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));

		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}

	public void sendClassificationRequest(String id) {
		progressDialog.show();
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCommodityContents");
		actionVO.addPar("customerid", PreferencesUtil.readPreference(this, "CUSTOMERID"));
		actionVO.addPar("superid", id);
		actionVO.addPar("count", "3");

		request(CommonServers.getServerAddress(this)
				+ CommonServers.SERVER_SERVLET_WA, "WA00030",
				actionVO, this);
	}

	/**
	 * Each request carries a single action, so only index 0 of "WA00030" is read. The two types
	 * are matched with endsWith, and a null responseList falls through both branches without doing
	 * anything.
	 */
	public void onRequested(WARequestVO vo) {
		progressDialog.dismiss();
		WAResActionVO actionVO = vo.getReqActionVO("WA00030", 0).resActionVO;
		if (actionVO.actiontype.endsWith("getCommodityContents")
				&& actionVO.responseList != null) {
			if (actionVO.flag == 0) {

				// The subclass data sits under "contents" → "contentclass". Each entry maps to a
				// CommodityClassDetail passed on as "grouplist".
				HashMap<String, HashMap<String, List<HashMap<String, String>>>> maps = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) actionVO.responseList.get(0).returnValue.get(0);
				if (maps.get("contents") != null) {
					List<HashMap<String, String>> list = maps.get("contents")
							.get("contentclass");
					List<CommodityClassDetail> switchList = new ArrayList<CommodityClassDetail>();
					for (HashMap<String, String> m : list) {
						CommodityClassDetail detail = new CommodityClassDetail();
						detail.id = m.get("id");
						detail.isfinal = m.get("isfinal");
						detail.name = m.get("name");
						detail.childlist = m.get("childlist");
						switchList.add(detail);
					}
					Intent intent = new Intent(ClassificationTypeGridActivity.this, CommodityClassificationActivity.class);
					intent.putExtra("grouplist", (Serializable) switchList);
					intent.putExtra("groupinfo", groupInfo);
					intent.putExtra("isHome", true);
					startActivity(intent);
				}
			} else {
				if (actionVO.desc != null) {
					toastMsg(actionVO.desc);
				}
			}
		} else if (actionVO.actiontype.endsWith("queryCommoditylist")
				&& actionVO.responseList != null) {
			if (actionVO.flag == 0) {	
				progressDialog.dismiss();
				List<CommodityDetail> dataList = new ArrayList<CommodityDetail>();
				@SuppressWarnings("rawtypes")
				WAResStructVO dataVo = actionVO.responseList.get(0);
				HashMap<String, HashMap<String, List<HashMap<String, String>>>> dataMap = (HashMap<String, HashMap<String, List<HashMap<String, String>>>>) dataVo.returnValue.get(0);

				if (dataMap.get("commoditylist") != null) {
					// The commodities sit under "commoditylist" → "commodity". Every field is
					// copied as a string.
					for (HashMap<String, String> map : dataMap.get("commoditylist").get("commodity")) {

						CommodityDetail detail = new CommodityDetail();
						detail.iconid = map.get("iconid");
						detail.id = map.get("id");
						detail.code = map.get("code");
						detail.currency = map.get("currency");
						detail.name = map.get("name");
						detail.price = map.get("price");
						detail.priceacc = map.get("priceacc");
						detail.priceshow = map.get("priceshow");
						detail.stock = map.get("stock");
						detail.stockacc = map.get("stockacc");
						detail.unit = map.get("unit");
						detail.stocktype = map.get("stocktype");
						dataList.add(detail);
					}
					Intent intent = new Intent(ClassificationTypeGridActivity.this, CommodityListActivity.class);
					intent.putExtra("title", commodityListTitle);
					intent.putExtra("id", commodityListId);
					intent.putExtra("commoditylist", (Serializable) dataList);
					startActivity(intent);
				}
			} else {
				if (actionVO.desc != null) {
					toastMsg(actionVO.desc);
				}
				// On a failed list query, the list screen still opens, but with an empty list and
				// no title or id.
				Intent intent = new Intent(ClassificationTypeGridActivity.this, CommodityListActivity.class);
				intent.putExtra("commoditylist", new ArrayList<CommodityDetail>());
				startActivity(intent);
			}
		}
	}

	public void onRequestFailed(int reqCode) {
		progressDialog.dismiss();
		// A network failure only closes the progress dialog and shows an error toast. No screen is
		// opened.
		toastMsg(R.string.noDataordataReadError);
	}

	private int dp2px(int dp) {
		// The cast truncates. For example, 68dp at density 1.5 gives 102px, and 3dp at 1.5 gives
		// 4px rather than 4.5.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

}
