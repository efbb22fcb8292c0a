/*
 * Hosts one child activity at a time inside the container layout, above a five-column bottom bar
 * whose entries come from the "additionButtonList" extra through BottomGridViewAdapter. Bar
 * positions 0 to 3 start their entry as the child and move the bar focus; position 4 toggles a
 * popup of the entries from index 5 on, or opens entry 4 as a separate activity when there are
 * five or fewer. Placing a child in jumpActivity or onItemClick also hooks the group to it by
 * type, so the child can open the order list, ask for the cart count to be redrawn, or hide the
 * bar. The cart count is reread on every resume.
 */
package wa.android.salesorder.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import wa.android.common.activity.SettingActivity;
import wa.android.saleorder.adapter.BottomGridViewAdapter;
import wa.android.saleorder.data.AdditionButtonList;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.BottomGridView;
import wa.android.salesorder.view.MenuPopItem;

public class ContainerActivityGroup extends ActivityGroup
		implements AdapterView.OnItemClickListener,
		HomePageActivity.OpenOrderListListener, FavoritesActivity.HideBottomBarListener {
	private GridView bottomView;
	private LinearLayout container;
	private BottomGridViewAdapter adapter;
	private int location = 0;
	private NinePatch popmenu;
	static String currentId;
	/**
	 * Popup listing the entries from index 5 on; built once by initPopMenu and toggled by bar
	 * position 4.
	 */
	private PopupWindow bottomPopupWindow;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitygroup_container);
		bottomView = (GridView) findViewById(R.id.activitygroup_grid);
		container = (LinearLayout) findViewById(R.id.activitygroup_container);
		final AdditionButtonList additionButtonList = (AdditionButtonList) getIntent()
				.getSerializableExtra("additionButtonList");

		adapter = new BottomGridViewAdapter(this, additionButtonList);
		// Entry 0 is the first child. Every child in this class is started under the same id
		// "subActivity", and its decor view is what fills the container.
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity",
				adapter.createSubAcIntent(adapter.getViewList().get(0)));
		adapter.setFocusAt(0);
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Only a home page child is hooked here; the other child types get their listeners in
		// jumpActivity and onItemClick.
		if (getCurrentActivity() instanceof HomePageActivity) {
			((HomePageActivity) getCurrentActivity())
					.setOpenListListener(this);
		}
		// Five columns; entries from index 5 on are reached through the popup that position 4
		// opens.
		bottomView.setNumColumns(5);
		bottomView.setBackgroundResource(R.drawable.common_bg_bottom);
		bottomView.setGravity(Gravity.CENTER);
		bottomView.setAdapter(adapter);

		bottomView.setOnItemClickListener(this);
		initPopMenu();
	}

	private void initPopMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popMenuParentLayout = (LinearLayout) mLayoutInflater
				.inflate(R.layout.popwindow_layout, null);

		// One popup item per entry from index 5 on, each followed by a separator line except the
		// last; for example, eight entries give items for 5, 6 and 7 with two lines between them.
		for (int i = 5; i < adapter.getViewList().size(); i++) {
			final MenuPopItem menuPopItem = new MenuPopItem(this, adapter.createSubAcIcon(adapter.getViewList().get(i)), (String) adapter.getViewList().get(i).name.getText());
			final Intent jumpIntent = adapter.createSubAcIntent(adapter.getViewList().get(i));
			final BottomGridView entryView = adapter.getViewList().get(i);

			menuPopItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set-type entries open as a separate activity; all others replace the child
					// in the container. Either way the popup closes and focus moves to bar
					// position 4.
					if(entryView.enim.equals(BottomGridView.ActivityEnimType.Set)){
						startActivity(jumpIntent);
					} else {
						jumpActivity(jumpIntent);
					}
					bottomPopupWindow.dismiss();
					adapter.setFocusAt(4);
					adapter.notifyDataSetChanged();

				}
			});

			popMenuParentLayout.addView(menuPopItem);
			if (i != adapter.getViewList().size() - 1) {
				// Density is cut to an int, so the separator is that many pixels high: density 2.0
				// gives 2 px, 1.5 gives 1 px.
				final int scale = (int) getResources().getDisplayMetrics().density;
				TextView menuItemLine = new TextView(this);
				menuItemLine.setBackgroundColor(getResources().getColor(
						R.color.list_separator));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				menuItemLine.setLayoutParams(lp);

				menuItemLine.setHeight(scale * 1);
				popMenuParentLayout.addView(menuItemLine);
			}

		}

		bottomPopupWindow = new PopupWindow(popMenuParentLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With a background drawable set, even a fully transparent one, outside touch lets a touch
		// outside the popup close it.
		bottomPopupWindow.setOutsideTouchable(true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.argb(
				0, 0, 0, 0)));


	}

	private void jumpActivity(Intent intent) {
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		// The new child's decor view takes the container's whole area in place of the old one, and
		// the bar is shown again in case a favorites child had hidden it.
		container.removeAllViews();
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		bottomView.setVisibility(View.VISIBLE);

		// Hooks the group to the new child by type: home page and cart can open the order list,
		// cart and favorites report cart changes for the bar's count, and favorites can hide the
		// bar.
		if (getCurrentActivity() instanceof HomePageActivity) {
			((HomePageActivity) getCurrentActivity())
					.setOpenListListener(this);
		} else if (getCurrentActivity() instanceof ShoppingcartActivity) {
			((ShoppingcartActivity) getCurrentActivity())
					.setOnRefreshCartAmountListener(new ShoppingcartActivity.refreshCartAmountListener() {

						@Override
						public void refreshCartAmount() {
							ContainerActivityGroup.this.refreshCartAmount();
						}
					});
			((ShoppingcartActivity) getCurrentActivity())
					.setOpenListListener(this);
		} else if (getCurrentActivity() instanceof FavoritesActivity) {
			((FavoritesActivity) getCurrentActivity())
					.setOnRefreshCartAmountListener(new ShoppingcartActivity.refreshCartAmountListener() {

						@Override
						public void refreshCartAmount() {
							ContainerActivityGroup.this.refreshCartAmount();
						}
					});
			((FavoritesActivity) getCurrentActivity())
					.setHideBottomBarListener(this);
		} else if (getCurrentActivity() instanceof PublishBoardActivity) {

		} else if (getCurrentActivity() instanceof HomePageActivity) {

		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Another screen can pick a tab by resending this activity an intent with a "position"
		// extra; when it is missing it falls back to 0, and the choice runs through onItemClick
		// with no views.
		int position = intent.getIntExtra("position", 0);
		onItemClick(null, null, position, 0);
		StringBuffer sb = new StringBuffer();
		sb.append("onNewIntent==");
		sb.append(getClass().getSimpleName());
		sb.append("==");
		sb.append(hashCode());
		Log.d(getClass().getSimpleName(), sb.toString());
	}

	@Override
	public void onResume() {
		StringBuffer sb = new StringBuffer();
		sb.append("onCreate==");
		sb.append(getClass().getSimpleName());
		sb.append("==");
		sb.append(hashCode());
		Log.d(getClass().getSimpleName(), sb.toString());
		super.onResume();
		// Rereads the cart on every resume so the bar count follows changes made in other screens.
		this.refreshCartAmount();
	}

	private void refreshCartAmount() {
		List<CommodityDetail> cartList = ShoppingCart.readShoppingCart(this);
		// The bar shows the number of entries in the stored cart list; a list of 3 shows 3.
		adapter.setShoppingCartAmount(cartList.size());
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = null;
		// Positions 0 to 3 choose the intent for a child in the container and move the bar focus;
		// the default branch handles every other position and returns in each of its cases.
		switch (position) {
		case 0:
			intent = adapter.createSubAcIntent(0);
			adapter.setFocusAt(0);
			adapter.notifyDataSetChanged();
			location = 0;
			break;
		case 1:
			intent = adapter.createSubAcIntent(1);
			location = 1;
			adapter.setFocusAt(1);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			intent = adapter.createSubAcIntent(2);
			location = 2;
			adapter.setFocusAt(2);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			intent = adapter.createSubAcIntent(3);
			location = 3;

			adapter.setFocusAt(3);
			adapter.notifyDataSetChanged();
			break;
		default:
			// Position 4 toggles the popup only when there are more than five entries; with five
			// or fewer, entry 4 opens as a separate activity, and any other position opens the
			// settings screen.
			if(position == 4 && adapter.getViewList().size() > 5) {
				if (bottomPopupWindow.isShowing()) {
					bottomPopupWindow.dismiss();

				} else {
					final float scale = getBaseContext().getResources().getDisplayMetrics().density;
					// The popup is raised 48 dp from the bottom edge. For example, density 1.5 gives
					// 72 px.
					bottomPopupWindow.showAtLocation(bottomView,
							Gravity.RIGHT | Gravity.BOTTOM, 0, (int) (scale * 48));
					// Focus and the transparent background are applied again each time the popup
					// opens.
					bottomPopupWindow.setFocusable(true);
					bottomPopupWindow.setBackgroundDrawable(new PaintDrawable(
							Color.argb(0, 0, 0, 0)));
				}
				adapter.setFocusAt(4);
				adapter.notifyDataSetChanged();
				return;
			} else if (position == 4) {
				intent = adapter.createSubAcIntent(4);
				startActivity(intent);
				return;
			} else {
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				return;
			}

		}
		// Only positions 0 to 3 reach this point, since every default branch returns, so the old
		// child's view is removed before the new one is added.
		if (position!= 4) {
            this.container.removeAllViews();
        }
		// Same hooking by child type as in jumpActivity.
		if (intent != null) {
			Window subActivity = getLocalActivityManager().startActivity(
					"subActivity", intent);
			container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			bottomView.setVisibility(View.VISIBLE);
			if (getCurrentActivity() instanceof HomePageActivity) {
				((HomePageActivity) getCurrentActivity())
						.setOpenListListener(this);
			} else if (getCurrentActivity() instanceof ShoppingcartActivity) {
				((ShoppingcartActivity) getCurrentActivity())
						.setOnRefreshCartAmountListener(new ShoppingcartActivity.refreshCartAmountListener() {

							@Override
							public void refreshCartAmount() {
								ContainerActivityGroup.this.refreshCartAmount();
							}
						});
				((ShoppingcartActivity) getCurrentActivity())
						.setOpenListListener(this);
			} else if (getCurrentActivity() instanceof FavoritesActivity) {
				((FavoritesActivity) getCurrentActivity())
						.setOnRefreshCartAmountListener(new ShoppingcartActivity.refreshCartAmountListener() {

							@Override
							public void refreshCartAmount() {
								ContainerActivityGroup.this.refreshCartAmount();
							}
						});
				((FavoritesActivity) getCurrentActivity())
						.setHideBottomBarListener(this);
			} else if (getCurrentActivity() instanceof PublishBoardActivity) {

			} else if (getCurrentActivity() instanceof HomePageActivity) {

			}

		}
	}

	@Override
	public void openOrderList() {
		// Called by a home page or cart child: swaps in the order list as the child and moves bar
		// focus to position 1; the new child gets no listeners.
		Intent intent = new Intent(this, MyOrderListActivity.class);
		location = 1;
		adapter.setFocusAt(1);
		adapter.notifyDataSetChanged();
		container.removeAllViews();
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void hideBottomBarListener(boolean flag) {
		// true hides the bar with GONE, so the child can use its space; false shows it again.
		if(flag) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}

	}

}
