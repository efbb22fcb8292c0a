/*
 * A popup menu entry made of an icon and a label. Both constructors inflate the same layout into
 * this view, look up the icon and the label, and then call init, which sets the item's selector
 * background, the icon's background resource and the label text.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class MenuPopItem extends LinearLayout {
	
	private ImageView image;
	private TextView text;
	
	public MenuPopItem(Context context, int bgResId, String text, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pop_item, this);
		image = (ImageView)findViewById(R.id.pop_image);
		this.text = (TextView)findViewById(R.id.pop_txt);
		
		init(bgResId, text);
	}

	public MenuPopItem(Context context, int bgResId, String text) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pop_item, this);
		image = (ImageView)findViewById(R.id.pop_image);
		this.text = (TextView)findViewById(R.id.pop_txt);
		
		init(bgResId, text);
	}

	/**
	 * The text parameter shadows the field, so the label view is reached through this.text.
	 */
	private void init(int bgResId, String text){
		setBackgroundResource(R.drawable.popmenu_item_selector);
		image.setBackgroundResource(bgResId);
		this.text.setText(text);
	}
}
