/*
 * A product list row that shows name, price, stock and an image, with either an add-to-cart button
 * or an arrow icon. The constructor inflates the layout and wires the button to the
 * AddToCartListener, passing the row's current position. When the listener returns true, the
 * button switches to its selected cart image. A listener has to be set through
 * setAddToCartListener before the button is pressed. A row can be reused for another item through
 * setPosition and setAddToCartImage.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

//商品列表的Item。
//包括显示能否加入购物车
public class NormalCommodityItem extends RelativeLayout{
	private TextView name;
	private TextView price;
	private TextView stock;
	private ImageView icon;
	private AddToCartListener listener;
	private Button addToCart;
	private ImageView arrow;
	private int position;
	
	/**
	 * The click handler reports position, which starts as the position the row is built with and
	 * follows setPosition.
	 */
	public NormalCommodityItem(Context c,final int position) {
		super(c);
		this.position = position;
		
		LayoutInflater.from(c).inflate(R.layout.item_commoditylist, this, true);
		name = (TextView) findViewById(R.id.item_commodity_name);
		price = (TextView) findViewById(R.id.item_commodity_price);
		price.setSingleLine();
		stock = (TextView) findViewById(R.id.item_commodity_stock);
		icon = (ImageView) findViewById(R.id.item_commodity_image);
		icon.setBackgroundResource(R.drawable.icon_empty);
		addToCart = (Button) findViewById(R.id.item_commodity_addtpcart);
		arrow = (ImageView) findViewById(R.id.item_commodity_arrow);
		addToCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				boolean added=listener.AddToCart(NormalCommodityItem.this.position);
				// A false result leaves the button image as it was.
				if(added){
					addToCart.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_shoppingcart_selected);
				}
				
			}
		});
		
	}
	public void setPosition(int position){
		this.position = position;
	}
	public void setAddToCartImage(boolean isAddToCart){
		if(isAddToCart){
			addToCart.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_shoppingcart_selected);
		}else{
			addToCart.setBackgroundResource(R.drawable.tabbar_ic_dealerorder_shoppingcart_norm);
		}
		
	}

	public void setName(String s,float width){
		Paint paint=name.getPaint();
		// The paint is given the view's own text size, so the ellipsizing below measures the same
		// glyph widths that the view will draw.
		paint.setTextSize(name.getTextSize());
		
		// Cuts s to fit within width pixels and ends it with an ellipsis when it is too long.
		String temp=(String) TextUtils.ellipsize(s, (TextPaint)paint, width, TextUtils.TruncateAt.END);
		name.setText(temp);
	}
	
	public void setPrice(String s){
		price.setText(s);
	}
	
	public void setStock(String s){
		stock.setText(s);
	}
	
	public void setImage(Bitmap bitmap){
		// A null bitmap keeps the current background, which starts as the empty-icon drawable.
		if(bitmap != null){
			icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	////是否显示加入购物车的操作,没有显示一个图标
	public void showButton(boolean show){
		if(!show){
			//不显示操作按钮，显示图标
			addToCart.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}else{
			addToCart.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		}
	}
	
	public void setAddToCartListener(AddToCartListener listener){
		this.listener=listener;
	}
	/**
	 * Implemented by the list owner. The return value says whether the item at position was added,
	 * and it decides the button image.
	 */
	public static interface AddToCartListener{
		public boolean AddToCart(int position);
	}
	
}
