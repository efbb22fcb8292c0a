/*
 * Lists the commodities of an order, either as editable rows that can be deleted or as read-only
 * rows with the unit appended to the amount. dataList and viewList are kept index-aligned,
 * including across deletions. getDataList copies the amount shown in each row back into its
 * commodity's count, then returns the list.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.view.CommodityItemInOrder;

public class OrderCommodityListAdapter extends BaseAdapter {

	private Context context;
	private List<CommodityItemInOrder> viewList;
	private List<CommodityDetail> dataList;
	private boolean isEditable;
	
	public OrderCommodityListAdapter(Context c,boolean editable) {
		isEditable=editable;
		context = c;
		dataList = new ArrayList<CommodityDetail>();
		viewList = new ArrayList<CommodityItemInOrder>();
	}
	public void setList(List<CommodityDetail> list) {
		dataList.clear();
		// viewList is cleared here and not in generateViewList, so calling generateViewList again
		// on its own appends a second set of rows.
		viewList.clear();
		for (int i=0;i<list.size();i++ ) {
			dataList.add(list.get(i));
		}
		generateViewList();
	}
	public void generateViewList() {
		
		
		if(isEditable){
			for (int i = 0;i<dataList.size();i++ ) {
				// The row keeps its index as location, which the delete callback later receives as
				// position.
				CommodityItemInOrder item = new CommodityItemInOrder(context,i);
				//设置每个条目可修改和删除
				item.setEditable(true);
				item.setName(dataList.get(i).name);
				item.setPrice(dataList.get(i).currency,dataList.get(i).price ,dataList.get(i).unit);
				// 数量显示添加千分位分隔符，数量按照精度位数四舍五入。
				item.setAmount(Formatter.thousandGroup(dataList.get(i).countString,dataList.get(i).stockacc));
				
				item.setOnCommodityItemClickListener(new CommodityItemInOrder.onCommodityItemInOrderClick() {
					
					@Override
					public void OnCommodityItemInOrderClick(int position) {
						
						// Shifts every later row's location down by one so it still matches its
						// index after removal. Deleting index 1 of three rows turns the third
						// row's location from 2 into 1.
						for (int j = position+1; j < viewList.size(); j++) {
							viewList.get(j).location--;
						}
						dataList.remove(position);
						viewList.remove(position);
						// Each removal is applied to both lists before the refresh, so getCount
						// and getView stay in step.
						notifyDataSetChanged();
					}
				});
				viewList.add(item);
			}
		}else {
			for(int i=0;i<dataList.size();i++){
				CommodityItemInOrder item = new CommodityItemInOrder(context,i);
				//设置每个条目不可修改和删除
				item.setEditable(false);
				item.setName(dataList.get(i).name);
				item.setPrice(dataList.get(i).currency,dataList.get(i).price ,dataList.get(i).unit);
				// 数量显示添加千分位分隔符，数量按照精度位数四舍五入。
				item.setAmount(Formatter.thousandGroup(dataList.get(i).countString, dataList.get(i).stockacc)+dataList.get(i).unit);
				viewList.add(item);
			}
		}
	}
	public List<CommodityDetail> getDataList() {
		for (int i=0;i<dataList.size();i++ ) {
			try{
			// The shown amount is parsed as a float and truncated: "2.7" becomes 2. Text that does
			// not parse leaves that count unchanged.
			dataList.get(i).count = (int)Float.parseFloat(viewList.get(i).getAmount());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		// Returns the adapter's own list, so later deletions in the adapter also change the list
		// the caller holds.
		return dataList;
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
