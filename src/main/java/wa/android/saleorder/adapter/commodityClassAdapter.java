/*
 * Shows commodity classes as a list of rows built in advance, one CommodityClassItem per class,
 * each carrying the class name and its child list as hint text. setList copies the incoming
 * classes and then rebuilds every row. getView only hands back the prebuilt row at the given
 * position and ignores convertView. The context must be an Activity, because the constructor reads
 * the display width through it.
 */
package wa.android.saleorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.salesorder.view.CommodityClassItem;

public class commodityClassAdapter extends BaseAdapter{
	private Context context;	
	private List<CommodityClassDetail> dataList; 
	private List<CommodityClassItem> viewList;
	private float screenWidth;
	
	public commodityClassAdapter(Context context){
		dataList=new ArrayList<CommodityClassDetail>();
		this.context=context;
		viewList=new ArrayList<CommodityClassItem>();
	    screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	/**
	 * Replaces the data with copies, so later changes to the caller's list do not reach the rows;
	 * it does not call notifyDataSetChanged.
	 */
	public void setList(List<CommodityClassDetail> list){
		this.dataList.clear();
		for(CommodityClassDetail item:list){
			dataList.add(item.copy());
		}
		generateViews();
	}
	
	public void generateViews(){
		viewList.clear();
		for(CommodityClassDetail data:dataList){	
			CommodityClassItem item=new CommodityClassItem(context, false, screenWidth);
			item.settext(data.name);
			item.sethinttext(data.childlist);
			viewList.add(item);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewList.get(position);
	}

}
