/*
 * A row in an order list that shows an order's status, date, number, total and list total, plus a
 * divider whose visibility the caller sets. The constructor inflates the row layout and looks up
 * each view. Each setter writes one string into its view, so a row can be reused by calling the
 * setters again.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class OrderListItem extends RelativeLayout{
	private TextView status;
	private TextView date;
	private TextView orderno;
	private TextView total;
	private TextView listtotal;
	private View divider;
	
	public OrderListItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_orderlist_child, this, true);
		divider = (View) findViewById(R.id.divider_id);
		
		status = (TextView) findViewById(R.id.item_orderlist_maintext);
		date = (TextView) findViewById(R.id.item_orderlist_date);
		orderno = (TextView) findViewById(R.id.item_orderlist_orderno);
		total = (TextView) findViewById(R.id.item_orderlist_total);
		listtotal = (TextView) findViewById(R.id.item_orderlist_listtotal);
	}

	public void setStatus(String status){
		this.status.setText(status);
	}
	
	public void setDate(String date){
		this.date.setText(date);;
	}
	
	public void setOrderno(String orderno){
		this.orderno.setText(orderno);;
	}
	
	public void setTotal(String total){
		this.total.setText(total);
	}
	
	public void setListtotal(String listtotal){
		this.listtotal.setText(listtotal);;
	}
	
	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setDividerVisiable(int visibility){
		divider.setVisibility(visibility);
	}
}
