/*
 * Shows receipt options as rows, each with a text and a check icon, inflating a new row on every
 * getView call. The icon follows each item's own isChosen flag, and the row background depends on
 * where the row sits in the list.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.ReceiptReturnInfo;
import wa.android.salesorder.R;

public class receiptInfoAdapter extends BaseAdapter {
	private Context context;
	private List<ReceiptReturnInfo> dataList; 
	private float screenWidth;
	private int chosenLocation=-1;
	private LayoutInflater inflater;
	
	public receiptInfoAdapter(Context context, float screenWidth){
		dataList=new ArrayList<ReceiptReturnInfo>();
		this.context=context;
		this.screenWidth=screenWidth;
		inflater=LayoutInflater.from(context);
	}
	/**
	 * Stores the given objects themselves rather than copies, so changes to their isChosen flag
	 * show on the next redraw.
	 */
	public void setList(List<ReceiptReturnInfo> list){
		dataList.clear();
		for(ReceiptReturnInfo s:list){
			dataList.add(s);
		}
	}
	
	/**
	 * Out-of-range indexes, including the default -1, are ignored and keep the earlier choice.
	 */
	public void setChosen(int i){
		if(i<dataList.size() && i>-1){
			chosenLocation=i;
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View v=inflater.inflate(R.layout.item_receiptinfo, null);
		viewHolder.icon=(ImageView)v.findViewById(R.id.item_receiptinfo_icon);
		viewHolder.info=(TextView)v.findViewById(R.id.item_receiptinfo_text);
		viewHolder.info.setText(dataList.get(position).value);
		if(dataList.get(position).isChosen){
			viewHolder.icon.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		}
        // Picks a background by position: a single row uses the single style, and with three rows,
        // row 0 is top, row 1 is mid and row 2 is bottom.
        if(getCount() == 1) {
            v.setBackgroundResource(R.drawable.common_row_single_bg);
        }else {
            if (position == 0)
                v.setBackgroundResource(R.drawable.common_row_top_bg);
            else if (position == getCount() - 1)
                v.setBackgroundResource(R.drawable.common_row_bottom_bg);
            else
                v.setBackgroundResource(R.drawable.common_row_mid_bg);
        }
		return v;
	}

}
