/*
 * A cell view that inflates item_bottomgrid into itself and keeps its text, image and dot views
 * for the setters. The cell is marked focused by setting the text and image selected, and unmarked
 * by clearFocus.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class BottomGridView extends RelativeLayout {
	public static enum ActivityEnimType {
		Home, Order, Cart, Collection, Set, Publish
	};

	public String btntoken;
	public int iconres;
	public String url;
	private Context context;
	public TextView name;
	private ImageView image;
	public ActivityEnimType enim;
	public TextView amount;

	public BottomGridView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_bottomgrid, this,
				true);
		name = (TextView) findViewById(R.id.item_bottomgrid_text);
		image = (ImageView) findViewById(R.id.item_bottomgrid_image);
		amount = (TextView) findViewById(R.id.item_bottomgrid_dot);
	}
	/**
	 * Only shows the dot; nothing here hides it again.
	 */
	public void showDot(){
		this.amount.setVisibility(View.VISIBLE);
	}
	public void setAmount(String str){
		this.amount.setText(str);
	}
	
	/**
	 * 设置成聚焦的状态
	 */
	public void setFocused() {
		this.name.setSelected(true);
		this.image.setSelected(true);
	}
	/**
	 * 恢复成正常的颜色状态
	 */
	@Override
	public void clearFocus() {
		this.name.setSelected(false);
		this.image.setSelected(false);
	}

	public void setText(String str) {
		this.name.setText(str);
	}

	/**
	 * Sets the image as background, not as the ImageView's content.
	 */
	public void setImage(int resid) {
		this.image.setBackgroundResource(resid);
	}
}
