/*
 * Inflates one credit detail row with a name, a remaining amount and a used amount, each kept to
 * one line and ellipsized at the end. The row also has a bottom separator that callers can hide or
 * show.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CreditDetailItem extends RelativeLayout{
	private TextView name;
	private TextView remaining;
	private TextView used;
	private TextView bottomSepar;
	
	public CreditDetailItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_credit_detail, this, true);
		name=(TextView)findViewById(R.id.item_credit_detail_name);
		name.setSingleLine();
		name.setEllipsize(TruncateAt.valueOf("END"));
		
		remaining=(TextView)findViewById(R.id.item_credit_detail_remaining);
		remaining.setSingleLine();
		remaining.setEllipsize(TruncateAt.valueOf("END"));
		
		used=(TextView)findViewById(R.id.item_credit_detail_used);
		used.setSingleLine();
		used.setEllipsize(TruncateAt.valueOf("END"));
		
		// The separator is only toggled by the two methods below; its look comes from the layout.
		bottomSepar=(TextView)findViewById(R.id.item_credit_detail_bottomseparator);
	}
	public void setName(String s){
		name.setText(s);
	}
	public void setRemaining(String s){
		remaining.setText(s);
	}
	public void setUsed(String s){
		used.setText(s);
	}
	/**
	 * GONE also removes the separator's space, not just its drawing.
	 */
	public void hiddenBottomSeparator(){
		bottomSepar.setVisibility(View.GONE);
	}
	public void showBottomSeparator(){
		bottomSepar.setVisibility(View.VISIBLE);
	}
}
