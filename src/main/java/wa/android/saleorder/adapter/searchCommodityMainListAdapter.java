/*
 * Shows searched commodities as prebuilt NormalCommodityItem rows and handles their add-to-cart
 * taps. setList replaces the data and addList appends to it; both store copies and then build
 * views only for rows that lack one, so dataList and viewList stay index-aligned, which removeAt
 * and the image setters rely on. Each row reads the stored shopping cart through ShoppingCart to
 * mark items already in it, and AddToCart reads, changes and writes back that same cart. The
 * context must be a BaseActivity for those cart calls.
 */
package wa.android.saleorder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.tools.ShoppingCart;
import wa.android.salesorder.view.NormalCommodityItem;

public class searchCommodityMainListAdapter extends BaseAdapter implements NormalCommodityItem.AddToCartListener{
	private Context context;	
	private List<CommodityDetail> dataList; //数据项list
	private List<NormalCommodityItem> viewList; //视图项list
	private float screenWidth; //屏幕宽度
	boolean buttonShow;//按钮显示与否的标志位
	public searchCommodityMainListAdapter(Context context, boolean canshow){
		this.dataList = new ArrayList<CommodityDetail>();
		this.buttonShow = canshow;
		this.context = context;
		WindowManager wMan = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		this.screenWidth = wMan.getDefaultDisplay().getWidth();
		this.viewList = new ArrayList<NormalCommodityItem>();
	}
	private void generateViewList(){	
		// Builds the rows that have no view yet: all of them after setList, the new ones after addList.
		for(int i = viewList.size(); i<dataList.size(); i++){
			dataList.get(i).deNull(); //预处理为null的内容
			NormalCommodityItem item = new NormalCommodityItem(context,i);
			// The name area is limited to 85% of the screen width, so 612 px on a 720 px screen.
			item.setName(dataList.get(i).name, (float)(screenWidth*0.85));
			//如果price为空的情况
			if(TextUtils.isEmpty(dataList.get(i).price))
			{
				item.setPrice(context.getResources().getString(R.string.noprice));
			}
			else
			{
				item.setPrice(dataList.get(i).currency+dataList.get(i).price+"/"+dataList.get(i).unit);
			}
			//显示库存  0:有无库存  其他：数字库存
			if(dataList.get(i).stocktype.equals("0"))
			{
				// Stock type 0 shows only yes or no: a stock above zero shows has, while zero, a
				// negative value or text that is not a number shows no; other types show the
				// amount grouped by Formatter with stockacc, followed by the unit.
				try {
					if (Float.valueOf(dataList.get(i).stock) <= 0) {
						item.setStock(context.getResources().getString(
								R.string.stock)
								+ context.getResources().getString(R.string.no));
					} else {
						item.setStock(context.getResources().getString(
								R.string.stock)
								+ context.getResources().getString(R.string.has));
					}
				} catch (Exception e) {
					// 如果返回的不是数字则默认无库存
					item.setStock(context.getResources().getString(
							R.string.stock)
							+ context.getResources().getString(R.string.no));

				}
			}else
			{
				item.setStock(context.getResources().getString(R.string.stock)+Formatter.thousandGroup(dataList.get(i).stock, dataList.get(i).stockacc)+dataList.get(i).unit);
			}
			if(buttonShow){
				item.setAddToCartListener(this);
			}else{
				item.showButton(false);
			}
			// The cart is read once per row. The flag only ever turns on, and setAddToCartImage
			// runs once for each cart item that has a code, so a row is left untouched when the
			// cart has no such item.
			List<CommodityDetail> list = ShoppingCart.readShoppingCart((BaseActivity)context);
            boolean isInShoppingCart = false;
            for(CommodityDetail cartItem : list){
            	if(cartItem.code!=null){
            		if(cartItem.code.equals(dataList.get(i).code)){
            			isInShoppingCart = true;
            		}

            		item.setAddToCartImage(isInShoppingCart);
            	}
            }
			viewList.add(item);		
		}
	}
	/**
	 * Removes the same index from both lists, and the rows after it report their new index. Indexes
	 * at or past the end are ignored, and a negative index throws IndexOutOfBoundsException.
	 */
	public void removeAt(int removeIndex){
		if(removeIndex < dataList.size()){
			dataList.remove(removeIndex);
			viewList.remove(removeIndex);
			for(int i = removeIndex; i < viewList.size(); i++){
				viewList.get(i).setPosition(i);
			}
		}
	}
	public void setList(List<CommodityDetail> l){
		dataList.clear();
		viewList.clear();
		for(CommodityDetail item:l){
			dataList.add(item.copy());
		}
		generateViewList();
	}
	
	/**
	 * Appends rows without rebuilding the existing ones, by the same rules as setList.
	 */
	public void addList(List<CommodityDetail> l){
		for(CommodityDetail item:l) {
			dataList.add(item.copy());
		}
		generateViewList();
	}
	
	public void setImage(Bitmap map,int position){
		viewList.get(position).setImage(map);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		return viewList.get(position);
	}

	/**
	 * bmpList must hold at least one bitmap per row, in row order.
	 */
	public void setImageList(List<Bitmap> bmpList){
		for(int i=0;i<viewList.size();i++){
			viewList.get(i).setImage(bmpList.get(i));
		}
	}

    @Override
    public boolean AddToCart(final int location) {
		// Items without a display price are refused with a toast, and the method returns false.
		if (TextUtils.isEmpty(dataList.get(location).priceshow)) {
			Toast.makeText(context, context.getString(R.string.less_price_and_faild_add_tocart), Toast.LENGTH_SHORT).show();
			return false;
		}else{
		//字符串转浮点数
		float stock = 0;
		try {
			// 商品库存
			stock = Float.valueOf(dataList.get(location).stock);

		} catch (Exception e) {
			e.printStackTrace();
		}
        
		boolean isInCart = false; //isInCart为true表示购物车内已有该商品
		boolean isCartOverflow = false;
        List<CommodityDetail> list = ShoppingCart.readShoppingCart((BaseActivity)context);

        // Cart entries match on id, and a matching entry has its count raised by one, so adding
        // the same item twice gives count 2 without a new entry.
        for(CommodityDetail cartItem : list){
        	if(cartItem.id != null){
        		if(cartItem.id.equals(dataList.get(location).id)){
        			isInCart = true;
        			cartItem.count += 1;
        		}
        	}
        }

        if(!isInCart){//没有重复商品，加入购物车
            // The cart holds at most 50 distinct items; a new item is refused at that size, while
            // items already in the cart can still be incremented.
            if(list.size()==50){
                Toast.makeText(this.context, this.context.getResources().getString(R.string.shoppingcart_full), Toast.LENGTH_SHORT).show(); //购物车中商品已到达上限
                return false;
            }
            CommodityDetail addCommodity = dataList.get(location).copy();
            addCommodity.count = 1; //新加入购物车的商品数量为1
            list.add(addCommodity);
        }

        // Once past the price and size checks the method returns true, and the success toast shows
        // only when writeShoppingCart reports success.
        if(ShoppingCart.writeShoppingCart((BaseActivity)this.context, list)){ //加入购物车成功
        	if(isCartOverflow){
				Toast.makeText(context, context.getResources().getString(R.string.less_productstocks_and_success_add_tocart),
						Toast.LENGTH_LONG).show();
        	}else{
        		Toast.makeText(context, context.getResources().getString(R.string.success_add_tocart), Toast.LENGTH_LONG).show();
        	}
        }
        return true;
        }
    }

}
