/*
 * Builds a bottom tab bar that shows five slots: five fixed tabs (home, orders, cart, favorites,
 * settings), plus any configured custom buttons spliced in at their stated positions. Once there
 * are more than five, a "more" tab takes the fifth slot. The views are created once in the
 * constructor and kept in viewList. getView, setFocusAt and createSubAcIntent(int) all index into
 * that same list. A tab's enim value selects the activity its Intent opens and the icon it uses,
 * and custom buttons also pass their url and token into that Intent.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.AdditionButtonList;
import wa.android.salesorder.R;
import wa.android.salesorder.activity.FavoritesActivity;
import wa.android.salesorder.activity.HomePageActivity;
import wa.android.salesorder.activity.MyOrderListActivity;
import wa.android.salesorder.activity.PublishBoardActivity;
import wa.android.salesorder.activity.SOSettingActivity;
import wa.android.salesorder.activity.ShoppingcartActivity;
import wa.android.salesorder.view.BottomGridView;
import wa.android.salesorder.view.BottomGridView.ActivityEnimType;

public class BottomGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the tab views in display order; they are built once and returned as-is from getView.
	 */
	private List<BottomGridView> viewList;

	public BottomGridViewAdapter(Context c,AdditionButtonList additionButtonList) {
		context = c;
		viewList = new ArrayList<BottomGridView>();

		// The five built-in tabs are added first so that the 1-based custom positions below count
		// against this order, and Home starts focused.
		BottomGridView home = new BottomGridView(c);
		home.setText("首页");
		home.setFocused();
		home.setImage(R.drawable.tabbar_home_selector);
		home.enim = ActivityEnimType.Home;
		viewList.add(home);

		BottomGridView order = new BottomGridView(c);
		order.setText("我的订单");
		order.setImage(R.drawable.tabbar_myorder_selector);
		order.enim = ActivityEnimType.Order;
		viewList.add(order);

		BottomGridView cart = new BottomGridView(c);
		cart.setText("购物车");
		cart.setImage(R.drawable.tabbar_shoppingcar_selector);
		cart.enim = ActivityEnimType.Cart;
		viewList.add(cart);
		// The cart tab is set to show its dot from the start.
		cart.showDot();

		BottomGridView favorites = new BottomGridView(c);
		favorites.setText("收藏夹");
		favorites.setImage(R.drawable.tabbar_favorite_selector);
		favorites.enim = ActivityEnimType.Collection;
		viewList.add(favorites);

		BottomGridView set = new BottomGridView(c);
		set.setText("设置");
		set.setImage(R.drawable.tabbar_setting_selector);
		set.enim = ActivityEnimType.Set;
		viewList.add(set);

		// insert the custom buttons at their configured positions; only five are shown
		try {
			// A null list, a non-numeric position (Integer.valueOf throws) or an out-of-range
			// index ends the loop through the empty catch, but buttons already inserted stay.
			for (int i = 0; i < additionButtonList.getAdditionButtonList()
					.size(); i++) {
				int insertPostion = 0;
				insertPostion = Integer.valueOf(additionButtonList.getAdditionButtonList().get(i).getPosition());

				BottomGridView customButton = new BottomGridView(c);
				customButton.setText(additionButtonList.getAdditionButtonList()
						.get(i).getName());
				customButton.setImage(R.drawable.tabbar_announcement_selector);
				// Every custom button opens the publish board and uses the announcement icon,
				// whatever its name.
				customButton.enim = ActivityEnimType.Publish;
				customButton.url = additionButtonList
						.getAdditionButtonList().get(i).getUrl();
				customButton.btntoken = additionButtonList
						.getAdditionButtonList().get(i).getBtntoken();
				// Positions are 1-based: "1" inserts before Home (index 0), "2" between Home and
				// orders, and "0" gives index -1, which throws and stops the loop.
				viewList.add(insertPostion - 1, customButton);
			}
		} catch (Exception e) {
		}

		// Only the first five views are displayed (see getCount), so with extra buttons a "more"
		// tab is needed to reach the rest.
		if (viewList.size() > 5) {
			addMoreTab(c);
		}
	}

	private void addMoreTab(Context c) {
		BottomGridView more = new BottomGridView(c);
		more.setText("更多");
		more.setImage(R.drawable.tabbar_more_selector);
		// Inserting at index 4 puts "more" in the last visible slot and pushes the former fifth
		// view to index 5. This tab gets no enim, url or token.
		viewList.add(4, more);
	}

	public List<BottomGridView> getViewList() {
		return this.viewList;
	}

	public void setViewList(List<BottomGridView> viewList) {
		this.viewList = viewList;
	}
	
	/**
	 * Finds the cart by its label text, so the label here must stay identical to the one set in
	 * the constructor.
	 */
	public void setShoppingCartAmount(int amount) {
		for (BottomGridView view : viewList) {
			if (view.name.getText().equals("购物车")) {
				view.setAmount(String.valueOf(amount));
			}
		}	
	}

	@Override
	public int getCount() {
		// Fixed at five because the bar always has at least the five built-in tabs. Views past
		// index 4 are never handed to the grid.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each slot has its own prebuilt view.
		return viewList.get(position);
	}

	public void setFocusAt(int location) {
		// Indexes outside 0 to 4 are ignored, leaving focus unchanged. Otherwise exactly one
		// visible tab ends up focused.
		if (location < 5 && location > -1) {
			for (int i = 0; i < 5; i++) {
				if (location != i) {
					viewList.get(i).clearFocus();
				} else {
					viewList.get(i).setFocused();
				}
			}
		}
	}
	
	/**
	 * Returns null if the tab's enim matches none of the cases. Publish intents carry the button's
	 * url and token as extras and use FLAG_ACTIVITY_BROUGHT_TO_FRONT.
	 */
	public Intent createSubAcIntent(int i) {
		Intent intent = null;
		if (viewList.get(i).enim.equals(ActivityEnimType.Home)) {
			intent = new Intent(context, HomePageActivity.class);
		} else if (viewList.get(i).enim.equals(ActivityEnimType.Order)) {
			intent = new Intent(context, MyOrderListActivity.class);
		} else if (viewList.get(i).enim.equals(ActivityEnimType.Cart)) {
			intent = new Intent(context, ShoppingcartActivity.class);
		} else if (viewList.get(i).enim
				.equals(ActivityEnimType.Collection)) {
			intent = new Intent(context, FavoritesActivity.class);
		} else if (viewList.get(i).enim.equals(ActivityEnimType.Set)) {
			intent = new Intent(context, SOSettingActivity.class);
		}else if (viewList.get(i).enim.equals(ActivityEnimType.Publish)) {
			intent = new Intent(context, PublishBoardActivity.class);
			intent.putExtra("publishboardurl", viewList.get(i).url);
			intent.putExtra("publishboardtoken", viewList.get(i).btntoken);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		}
		return intent;
	}
	
	/**
	 * Same mapping as the index-based overload, for a view the caller already holds, such as one
	 * beyond the five visible slots.
	 */
	public Intent createSubAcIntent(BottomGridView view) {
		Intent intent = null;
		if (view.enim.equals(ActivityEnimType.Home)) {
			intent = new Intent(context, HomePageActivity.class);
		} else if (view.enim.equals(ActivityEnimType.Order)) {
			intent = new Intent(context, MyOrderListActivity.class);
		} else if (view.enim.equals(ActivityEnimType.Cart)) {
			intent = new Intent(context, ShoppingcartActivity.class);
		} else if (view.enim
				.equals(ActivityEnimType.Collection)) {
			intent = new Intent(context, FavoritesActivity.class);
		} else if (view.enim.equals(ActivityEnimType.Set)) {
			intent = new Intent(context, SOSettingActivity.class);
		}else if (view.enim.equals(ActivityEnimType.Publish)) {
			intent = new Intent(context, PublishBoardActivity.class);
			intent.putExtra("publishboardurl", view.url);
			intent.putExtra("publishboardtoken", view.btntoken);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		}
		return intent;
	}
	
	/**
	 * Returns 0 when the enim matches none of the cases.
	 */
	public int createSubAcIcon(BottomGridView view){
		int resid = 0;
		if (view.enim.equals(ActivityEnimType.Home)) {
			resid = R.drawable.tabbar_home_selector;
		} else if (view.enim.equals(ActivityEnimType.Order)) {
			resid = R.drawable.tabbar_myorder_selector;
		} else if (view.enim.equals(ActivityEnimType.Cart)) {
			resid = R.drawable.tabbar_shoppingcar_selector;
		} else if (view.enim
				.equals(ActivityEnimType.Collection)) {
			resid = R.drawable.tabbar_favorite_selector;
		} else if (view.enim.equals(ActivityEnimType.Set)) {
			resid = R.drawable.tabbar_setting_selector;
		}else if (view.enim.equals(ActivityEnimType.Publish)) {
			resid = R.drawable.tabbar_announcement_selector;
		}
		return resid;
	}
}
