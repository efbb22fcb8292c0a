/*
 * Shows up to 50 commodities as checkable rows, all checked at first, and returns the checked ones
 * with their count set to 1. setList trims the input and rebuilds the row views. dataList and
 * viewList stay index-aligned, so getCommodityList can pair each row's checkbox with its
 * commodity. After setOverSize, one extra row with a hint text is counted at the end.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.view.CheckedCommodityItem;

public class CheckedCommodityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the same objects passed to setList, not copies, so changes made in getCommodityList
	 * reach the caller's objects.
	 */
	private List<CommodityDetail> dataList;
	private List<CheckedCommodityItem> viewList;
	private boolean overSize = false;

	public CheckedCommodityAdapter(Context c) {
		context = c;
		dataList = new ArrayList<CommodityDetail>();
		viewList = new ArrayList<CheckedCommodityItem>();
	}

	public void setList(List<CommodityDetail> list) {
		dataList.clear();
		// The hint row is reset on every new list and must be requested again with setOverSize.
		overSize = false;
		int i = 0;
		for (CommodityDetail c : list) {
			// Keeps only the first 50 entries: a list of 80 yields 50 rows.
			if (i < 50) {
				dataList.add(c);
			} else {
				break;
			}
			i++;
		}
		generateViewList();
	}
	
	/**
	 * Adds the hint row to the list last set; the next setList clears it.
	 */
	public void setOverSize() {
		overSize = true;
	}

	/**
	 * Toggles the checkbox of the row at position. The position must be a real row below
	 * viewList.size().
	 */
	public void setChecked(int position) {
		if (viewList.get(position).getChecked()) {
			viewList.get(position).setChecked(false);
		} else {
			viewList.get(position).setChecked(true);
		}
	}

	private void generateViewList() {
		viewList.clear();
		for (CommodityDetail c : dataList) {
			CheckedCommodityItem item = new CheckedCommodityItem(context);
			// An empty or null priceshow shows the "no price" text instead of a price.
			if (TextUtils.isEmpty(c.priceshow)){
				item.setPrice(context.getResources().getString(R.string.noprice));
			} else {
				// 价格显示规则添加千分位分隔符，价格按照精度位数四舍五入。
				item.setPrice(c.currency + Formatter.thousandGroup(c.priceshow, c.accuracy) + "/" + c.unit);
			}
			item.setName(c.name);
			// 数量显示添加千分位分隔符，数量按照精度位数四舍五入。
			item.setAmount(Formatter.thousandGroup(c.countString, c.countacc) + c.unit);
			// Every row starts checked, so getCommodityList returns all rows until the user
			// unchecks some.
			item.setChecked(true);
			viewList.add(item);
		}
	}

	@Override
	public int getCount() {
		// With the hint row this is always 51, meaning 50 commodity rows plus the hint at position
		// 50.
		return (overSize) ? 51 : dataList.size();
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
		View ret;
		// Position 50 is the hint row. A new TextView is built for it on each call, while lower
		// positions reuse the prebuilt items.
		if(position < 50) {
			ret = viewList.get(position);
		} else {
			TextView tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(context.getResources().getColor(R.color.list_text_gray_new));
			tv.setText(context.getResources().getText(R.string.topcf));
			tv.setGravity(Gravity.CENTER);
			// The hint row is 68 dp high; at a density of 2.0 that is 136 px.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(68));
			tv.setLayoutParams(params);
			ret = tv;
		}
		return ret;
	}

	public void showCheckbox() {
		for (CheckedCommodityItem view : viewList) {
			view.showCheckBox();
		}
	}

	public void hideCheckbox() {
		for (CheckedCommodityItem view : viewList) {
			view.hideCheckBox();
		}
	}

	public void showRightArrow() {
		for (CheckedCommodityItem view : viewList) {
			view.showRightArrow();
		}
	}

	public void hideRightArrow() {
		for (CheckedCommodityItem view : viewList) {
			view.hideRightArrow();
		}
	}

	public List<CommodityDetail> getCommodityList() {
		List<CommodityDetail> checkedList = new ArrayList<CommodityDetail>();
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i).getChecked()) {
				// Count is overwritten with 1 for each checked item, whatever it was before.
				dataList.get(i).count = 1;
				checkedList.add(dataList.get(i));
			}
		}

		return checkedList;
	}
	
	private int dp2px(int dp) {
		// Converts dp to pixels by multiplying by screen density and truncating: 68 dp at 1.5
		// gives 102 px.
		return (int)(dp * context.getResources().getDisplayMetrics().density);
	}

}
