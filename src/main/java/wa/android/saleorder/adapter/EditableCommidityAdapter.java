/*
 * Lists copies of commodities as editable rows and collects the checked ones, together with the
 * amount entered in each row. Row views are rebuilt on each setList, so setImage and
 * getCheckedList index in the same order as the list that was given.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.view.EditableFavoriteItem;

public class EditableCommidityAdapter extends BaseAdapter {

	private Context context;
	private List<CommodityDetail> dataList;
	private List<EditableFavoriteItem> viewList;

	public EditableCommidityAdapter(Context c) {
		context = c;
		dataList = new ArrayList<CommodityDetail>();
		viewList = new ArrayList<EditableFavoriteItem>();
	}

	public void setList(List<CommodityDetail> list) {
		dataList.clear();
		for (CommodityDetail c : list) {
			// Stores what copy() returns, so counts written in getCheckedList go to these stored
			// objects, not to the caller's originals.
			dataList.add(c.copy());
		}
		generateViewList();
	}

	private void generateViewList() {
		viewList.clear();
		for (CommodityDetail c : dataList) {
			EditableFavoriteItem item = new EditableFavoriteItem(context);
			if (TextUtils.isEmpty(c.priceshow)){
				item.setPrice(context.getResources().getString(R.string.noprice));
			} else {
				// Unlike the checked list, the raw price is shown here without grouping or
				// rounding, though the empty check is made on priceshow.
				item.setPrice(c.currency + c.price + "/" + c.unit);
			}
			item.setName(c.name);
			viewList.add(item);
		}
	}

	public void setImage(int location, Bitmap bitmap) {
		// Location must be a valid row index in the order of the last setList.
		viewList.get(location).setImage(bitmap);
	}

	public List<CommodityDetail> getCheckedList() {
		List<CommodityDetail> list = new ArrayList<CommodityDetail>();
		for (int i = 0; i < dataList.size(); i++) {
			if(viewList.get(i).getChecked()) {
				// The amount entered in the row becomes the commodity's count before the commodity
				// is returned.
				dataList.get(i).count = viewList.get(i).getAmount();
				list.add(dataList.get(i));
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return viewList.size();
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
