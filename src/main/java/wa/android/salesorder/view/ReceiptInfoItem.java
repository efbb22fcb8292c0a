/*
 * A title-and-value row for receipt details, with an optional trailing arrow. The constructor
 * inflates the layout and finds the three views. setTitle, setInfo and getInfo write and read the
 * text, and setIsEdit switches the row between an editable look and a read-only look.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class ReceiptInfoItem extends RelativeLayout{
	private Context context;
	
	private TextView title;
	private TextView info;
	private ImageView arrow;
	
	public ReceiptInfoItem(Context c) {
		super(c);
		context = c;
		LayoutInflater.from(c).inflate(R.layout.item_receipt, this, true);
		
		title = (TextView) findViewById(R.id.item_receipt_title);
		info = (TextView) findViewById(R.id.item_receipt_info);
		arrow = (ImageView) findViewById(R.id.item_receipt_arrow);
	}
	
	public void setTitle(String title){
		this.title.setText(title);
	}
	
	public void setInfo(String info){
		this.info.setText(info);
	}
	
	public String getInfo(){
		return this.info.getText().toString();
	}
	
	/**
	 * Editable rows show the arrow, right-align the value and give the value the list_text_blue
	 * color. Read-only rows hide the arrow, right-align the title and swap the two colors. isEdit
	 * is unboxed, so a null argument throws NullPointerException.
	 */
	public void setIsEdit(Boolean isEdit){
		if(isEdit){
			arrow.setVisibility(View.VISIBLE);
			title.setGravity(Gravity.FILL_HORIZONTAL);
			info.setGravity(Gravity.RIGHT);
			title.setTextColor(context.getResources().getColor(R.color.list_text_black));
			info.setTextColor(context.getResources().getColor(R.color.list_text_blue));
		}else{
			arrow.setVisibility(View.GONE);
			title.setGravity(Gravity.RIGHT);
			info.setGravity(Gravity.FILL_HORIZONTAL);
			title.setTextColor(context.getResources().getColor(R.color.list_text_blue));
			info.setTextColor(context.getResources().getColor(R.color.list_text_black));
		}
	}
	
	/**
	 * Unlike setIsEdit, this leaves alignment and colors untouched.
	 */
	public void showArrow(boolean show){
		if(show){
			arrow.setVisibility(View.VISIBLE);
		}else{
			arrow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets a drawable resource as the arrow's background, whatever the edit state.
	 */
	public void setArrow(int id){
		arrow.setBackgroundResource(id);
	}
}
