/*
 * Lists chosen commodities as prebuilt EditableCommodityItem rows and can read back the amounts
 * typed into them. setList copies the given items, and initView builds one row per item, so
 * dataList and viewList stay index-aligned; getView returns those rows, and getList walks both
 * lists by the same index. Rows are removed through a Handler whose message what is a viewList
 * index, and deleteItem turns that into a removal from both lists followed by
 * notifyDataSetChanged.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.view.EditableCommodityItem;

/**<p>商品列表适配器*<p>
 * 构造方法中参数为Context和是否可编辑<p>
 * <p>子项类为EditableCommodityItem</p>
 */

public class commoditySelectedAdapter extends BaseAdapter {

	private Context context;
	private List<CommodityDetail> dataList;
	//viewlist使用的时候动态地添加item 用handeler来依次删除
	private List<EditableCommodityItem> viewList;
    private boolean isEditable;
    Handler handler;
	public commoditySelectedAdapter(Context context, boolean isEditable){
		this.isEditable=isEditable;
		this.context=context;
		dataList=new ArrayList<CommodityDetail>();
		viewList = new ArrayList<EditableCommodityItem>();
        // The Handler binds to the constructing thread's Looper, so the adapter is built on a
        // thread that has one, such as the UI thread; msg.what must be a current row index.
        handler = new Handler(){
            public void handleMessage(Message msg) {
            	deleteItem(viewList.get(msg.what));
            }
        };
		initView();
	}
	
	public void initView(){
		viewList.clear();
		for(int i=0;i<dataList.size();i++){
			EditableCommodityItem item=new EditableCommodityItem(context);
			item.setEditable(isEditable);
			item.setName(dataList.get(i).name);
			item.setPrice(dataList.get(i).currency, dataList.get(i).price,dataList.get(i).unit);	
			item.setCode("编号:"+dataList.get(i).code);
			item.data=dataList.get(i);
			// Editable rows show the count cast to int with no unit, while read-only rows show the
			// count as stored followed by the unit.
			if(isEditable){
				item.setAmount(String.valueOf((int)dataList.get(i).count));
				item.setOnDeleteClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
					}
					
				});
			}
			else{
				item.setAmount(String.valueOf(dataList.get(i).count)+dataList.get(i).unit);
			}
			viewList.add(item);
		}
	}
	
	public void setList(List<CommodityDetail> l){
		dataList.clear();
		for(CommodityDetail item:l){
			this.dataList.add(item.copy());
		}
		initView();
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
	
	public void deleteItem(EditableCommodityItem item){
		viewList.remove(item);
		dataList.remove(item.data);
		for(int i=0;i<viewList.size();i++){
			
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Each count comes from the row's amount field, parsed as a float and cut to an int, so 3.9
	 * gives 3 and text that is not a number gives 0; the returned list is the adapter's own
	 * dataList, not a copy.
	 */
	public List<CommodityDetail> getList(){
		float count =0;
		for(int i=0;i<dataList.size();i++){
			count=0;
			try{
				EditText edt=(EditText) viewList.get(i).findViewById(R.id.item_commodityselected_amount_edittext);
				count=Float.parseFloat(edt.getText().toString());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			dataList.get(i).count=(int)count;
		}
		return dataList;
	}

}
