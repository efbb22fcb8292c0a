/*
 * Lists copies of commodity classes as rows, each given its child list. The caller can then show
 * or hide those children, the arrows, or everything at once across all rows.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.salesorder.view.classSwitchListItem;

public class classSwitchlistAdapter extends BaseAdapter {

	private List<CommodityClassDetail> dataList;
	private List<classSwitchListItem> viewList;
	private Context context;
	private boolean isFirstStage = false;

	public classSwitchlistAdapter(Context c) {
		context = c;
		dataList = new ArrayList<CommodityClassDetail>();
		viewList = new ArrayList<classSwitchListItem>();
	}

	/**
	 * This flag is read only when the rows are built, so it must be set before setList to take
	 * effect.
	 */
	public void setFirstStage(boolean isFirstStage) {
		this.isFirstStage = isFirstStage;
	}

	public void setList(List<CommodityClassDetail> list) {
		dataList.clear();
		for (CommodityClassDetail s : list) {
			// Stores what copy() returns rather than the caller's objects.
			dataList.add(s.copy());
		}
		initViews();
	}

	private void initViews() {
		viewList.clear();
		for (CommodityClassDetail s : dataList) {
			classSwitchListItem item = new classSwitchListItem(context,isFirstStage);
			item.setName(s.name);
			item.setChild(s.childlist);
			item.hideSeparator();
			viewList.add(item);
		}
	}

	public void hideChildLists() {
		for (classSwitchListItem item : viewList) {
			item.hideChild();
		}
	}
	
	public void showChildLists() {
		for (classSwitchListItem item : viewList) {
			item.showChild();
		}
	}
	
	/**
	 * Hides every arrow and then shows only the one at location, which must be a valid row index.
	 */
	public void setArrow(int location) {
		for (classSwitchListItem item : viewList) {
			item.hideArrow();
		}
		viewList.get(location).showArrow();
	}
	
	public void hideAll() {
		for (classSwitchListItem item : viewList) {
			item.hideAll();
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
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
		return viewList.get(position);
	}
}
