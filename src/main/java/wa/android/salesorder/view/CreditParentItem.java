/*
 * Inflates a credit parent row showing a name and a currency, each on one line with an end
 * ellipsis, and sizes the row to its parent's width.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CreditParentItem extends RelativeLayout{
	public CreditParentItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_credit_parent, this, true);
		// The width matches the parent and the height wraps the inflated content.
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		name=(TextView)findViewById(R.id.item_credit_parent_name);
		name.setSingleLine();
		name.setEllipsize(TruncateAt.valueOf("END"));
		
		currency=(TextView)findViewById(R.id.item_credit_parent_currency);
		currency.setSingleLine();
		currency.setEllipsize(TruncateAt.valueOf("END"));
	}
	private TextView name;
	private TextView currency;
	
	public void setName(String s){
		name.setText(s);
	}
	public void setCurrency(String s){
		currency.setText(s);
	}

}
