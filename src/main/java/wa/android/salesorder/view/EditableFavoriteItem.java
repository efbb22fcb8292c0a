/*
 * A list row for a commodity that the user can tick and give an amount to. The constructor
 * inflates the row layout, looks up each child view and sets their truncation and input type.
 * After that, the setters push text, a bitmap, the checked state and the divider visibility into
 * those views, and the getters read the check box and the typed amount back. Each setter works on
 * a view found in the constructor.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class EditableFavoriteItem extends RelativeLayout{
	private Context context;
	
	private CheckBox checkBox;
	private TextView name;
	private TextView price;
	private TextView stock;
	private TextView divider;
	private ImageView image;
	private EditText amountEditText;
	
	public EditableFavoriteItem(Context c) {
		super(c);
		context = c;
		LayoutInflater.from(context).inflate(R.layout.item_editable_commoditylist, this, true);
		
		checkBox = (CheckBox) findViewById(R.id.item_editable_commoditylist_checkbox);
		
		name = (TextView) findViewById(R.id.item_editable_commoditylist_name);
		price = (TextView) findViewById(R.id.item_editable_commoditylist_price);
		stock = (TextView) findViewById(R.id.stock);
		divider = (TextView) findViewById(R.id.divider);
		
		name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		price.setSingleLine();
		price.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		stock.setSingleLine();
		stock.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		image = (ImageView) findViewById(R.id.item_editable_commoditylist_image);
		// The placeholder is a background, and setImage sets the foreground bitmap, so the
		// placeholder stays behind any image set later.
		image.setBackgroundResource(R.drawable.icon_empty);
		
		amountEditText = (EditText) findViewById(R.id.item_editable_commoditylist_amount);
		// Limits the soft keyboard to digits, which is what getAmount parses.
		amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setChecked(boolean checked){
		checkBox.setChecked(checked);
	}
	
	public boolean getChecked(){
		return checkBox.isChecked();
	}
	
	public void setName(String s){
		name.setText(s);
	}
	
	public void setPrice(String s){
		price.setText(s);
	}
	
	public void setStock(String s){
		stock.setText(s);
	}
	
	public void setImage(Bitmap bitmap){
		image.setImageBitmap(bitmap);
	}
	
	public void setAmount(String str){
		amountEditText.setText(str);
	}
	
	public float getAmount(){
		// Falls back to 1 when the text is not a number. For example, "" or "abc" throws
		// NumberFormatException and 1 is returned, while "3" gives 3.0.
		float amount=1;
		try{
			amount=Float.valueOf(amountEditText.getText().toString());
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return amount;
	}
	
	public void setDivider(int visibility){
		divider.setVisibility(visibility);
	}
	
}
