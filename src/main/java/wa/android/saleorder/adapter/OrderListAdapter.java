/*
 * Shows orders grouped into sections by their date string, each section a small header followed by
 * its order rows. setList starts over and addList appends, and both regroup and then rebuild the
 * whole flat row list. views and listForReturnDetails are parallel, so a list position maps to its
 * order, or to null at a header.
 */
package wa.android.saleorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.OrderDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.view.OrderListItem;

public class OrderListAdapter extends BaseAdapter {
	
	/**
	 * Distinct date strings in the order they were first seen; index i is the section for
	 * dataList.get(i).
	 */
	private List<String> groupList; 
	private List<List<OrderDetail>> dataList;
	/**
	 * One entry per displayed row, with null at header positions.
	 */
	private List<OrderDetail>listForReturnDetails;
	private List<View> views;
	/**
	 * Number of rows, headers included, computed by generateList.
	 */
	private int count;
	private float screenWidth;
	private Context context;
	
	public OrderListAdapter(Context c) {
		context = c;
		// The cast means this adapter only works when the Context passed in is an Activity.
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		
		dataList = new ArrayList<List<OrderDetail>>();
		groupList = new ArrayList<String>();
		listForReturnDetails = new ArrayList<OrderDetail>();
		views = new ArrayList<View>();
	}
	
	public void setList(List<OrderDetail> list) {
		dataList.clear();
		groupList.clear();
		for (OrderDetail c : list) {
			boolean exist = false;
			for (int i=0; i< groupList.size(); i++) {
				// Dates are unique in groupList, so at most one section matches even though the
				// loop does not stop early.
				if (groupList.get(i).equals(c.date)) {
					exist = true;
					dataList.get(i).add(c);
				}
			}
			if (!exist) {
				groupList.add(c.date);
				dataList.add(new ArrayList<OrderDetail>());
				dataList.get(dataList.size()-1).add(c);
			}	
		}
		generateList();
	}
	
	public void addList(List<OrderDetail> list) {
		for (OrderDetail c : list) {
			boolean exist = false;
			for (int i=0; i< groupList.size(); i++) {
				// Orders from an added page whose date is already present join that earlier
				// section rather than starting a new one.
				if ( groupList.get(i).equals(c.date)) {
					exist = true;
					dataList.get(i).add(c);
				}
			}
			if (!exist) {
				groupList.add(c.date);
				dataList.add(new ArrayList<OrderDetail>());
				dataList.get(dataList.size()-1).add(c);
			}	
		}
		generateList();
	}
	
	private void generateList() {
		// The row views are fully rebuilt, so every existing row view is replaced on each set or
		// add.
		views.clear();
		listForReturnDetails.clear();
		count = 0;
		// For orders A(d1), B(d2) and C(d1), this yields the rows [header d1, A, C, header d2, B]
		// and a count of 5.
		for (int i=0; i<dataList.size(); i++) {
			RelativeLayout headerView = new RelativeLayout(context);
			AbsListView.LayoutParams p =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,dpToPx(24)); 
			headerView.setLayoutParams(p);
			headerView.setBackgroundResource(R.drawable.cell_header_bg_plain);
			TextView text = new TextView(context);
			text.setText(groupList.get(i));
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setTextColor(Color.rgb(104, 143, 233));
			
			RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,this.dpToPx(24));
        	textParam.addRule(RelativeLayout.CENTER_VERTICAL);
        	textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	textParam.setMargins(dpToPx(16), 0, 0, 0);
			headerView.addView(text, textParam);
			views.add(headerView);
			count ++;
			listForReturnDetails.add(null);
			
			for (int j = 0; j < dataList.get(i).size(); j++) {
				OrderDetail c = dataList.get(i).get(j);
				OrderListItem item = new OrderListItem(context);
				item.setDate(c.date);
				 item.setTotal("合计"+c.currency+ Formatter.thousandGroup(c.total, c.accuracy));
				item.setListtotal(c.listtotal);
				item.setStatus(c.status);	
				item.setOrderno(c.orderno);
				// The last order in each section hides its divider, since the next row is a
				// header.
				if (j == dataList.get(i).size()-1) {
					item.setDividerVisiable(View.GONE);
				}
				views.add(item);
				count++;
				listForReturnDetails.add(c);
			}
		}
	}
	
	public OrderDetail getChildDetail(int position) {
		// Returns null when position is a header row.
		return listForReturnDetails.get(position);
	}

	@Override
	public int getCount() {
		return count;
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
			return views.get(position);
	}
	public int dpToPx(int dps) {
		return (int) (dps * context.getResources().getDisplayMetrics().density);
	}
}
