/*
 * Drives the home page's two-group expandable list: group 0 holds one child, a grid of commodity
 * class tiles, and group 1 holds up to three recent orders. The caller fills the adapter through
 * setOrderList and setClassList, which copy their input. getChildView then builds a fresh grid
 * through genClasses, or a fresh OrderListItem, on every call. Taps on a class tile call back into
 * the hosting HomePageActivity to request either the class's commodities or its subclasses. The
 * last tile can open ClassificationTypeGridActivity with the full class list, and the group 1
 * header calls the OpenOrderListListener.
 */
package wa.android.saleorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wa.android.saleorder.data.CommodityClassDetail;
import wa.android.saleorder.data.OrderDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.activity.ClassificationTypeGridActivity;
import wa.android.salesorder.activity.HomePageActivity;
import wa.android.salesorder.tools.Formatter;
import wa.android.salesorder.view.OrderListItem;

public class homePageMainListAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<OrderDetail> orderList;
	private List<CommodityClassDetail> classlList;
	private float screenWidth;
	private HomePageActivity.OpenOrderListListener openOrderListListener;
	/**
	 * Tile backgrounds are applied in turn by class index modulo six, so the seventh class repeats
	 * the first color.
	 */
	private int background_images[]={
			R.drawable.selector_home_commc_bg_yellow,
			R.drawable.selector_home_commc_bg_orange,
			R.drawable.selector_home_commc_bg_cyan,
			R.drawable.selector_home_commc_bg_blue,
			R.drawable.selector_home_commc_bg_indigo,
			R.drawable.selector_home_commc_bg_red
	};
	
	/**
	 * The tile click handlers need the context to be a HomePageActivity, and here it must at least
	 * be an Activity, because the display width is read through its WindowManager.
	 */
	public homePageMainListAdapter(Context context,HomePageActivity.OpenOrderListListener openOrderListListener){
	    screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	    this.context=context;
	    orderList = new ArrayList<OrderDetail>();
	    classlList = new ArrayList<CommodityClassDetail>();
	    this.openOrderListListener=openOrderListListener;
	}
	
	/**
	 * Neither setter calls notifyDataSetChanged, so refreshing the list is left to the caller.
	 */
	public void setOrderList(List<OrderDetail> list){
		orderList.clear();
		for(OrderDetail od:list){
			orderList.add(od.copy());
		}
	}
	
	public void setClassList(List<CommodityClassDetail> list){
		classlList.clear();
		for(CommodityClassDetail c:list){
			classlList.add(c.copy());
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition){
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		return 0;
	}

	/*groupPosition=0,显示商品分类。groupPosition=1,显示订单列表*/
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent){
		// childPosition indexes orderList only in group 1, where getChildrenCount keeps it below both 3 and
		// orderList.size().
		View v;
		// Group 0 ignores convertView and rebuilds the whole grid each time the child is drawn.
		if(groupPosition==0){
			LayoutInflater inflater=LayoutInflater.from(context);
			v=genClasses(inflater);
		}else{
			OrderListItem orderListItem=new OrderListItem(context);
			v=orderListItem;
			orderListItem.setDate(orderList.get(childPosition).date);
			orderListItem.setTotal("合计:"+orderList.get(childPosition).currency+Formatter.thousandGroup(orderList.get(childPosition).total,orderList.get(childPosition).accuracy));
			orderListItem.setListtotal(orderList.get(childPosition).listtotal);
			orderListItem.setStatus(orderList.get(childPosition).status);
			orderListItem.setOrderno(orderList.get(childPosition).orderno);
			if(isLastChild){
				orderListItem.setDividerVisiable(View.GONE);			
			}
		}
		return v;	
	}

	/**
	 * Group 1 shows at most three orders, so five orders give 3 children and two orders give 2;
	 * group 0 always has exactly one child, the class grid.
	 */
	@Override
	public int getChildrenCount(int groupPosition){
		if(groupPosition==1){
			if(orderList.size()<=3){
				return orderList.size();
			}else{
				return 3;
			}
		}else{
			return 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition){
		return null;
	}

	/**
	 * Fixed at two groups, index 0 for the class grid and index 1 for the orders; getChildView and
	 * getGroupView treat every index other than 0 as the order group.
	 */
	@Override
	public int getGroupCount(){
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition){
		return 0;
	}

	/**
	 * Builds a new 24dp-high header each time, with the title padded 16dp from the left; at
	 * density 2.0 that is 48 px high with 32 px of padding.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent){
		RelativeLayout layout=new RelativeLayout(context);
		AbsListView.LayoutParams p=new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,((int) (24 * context.getResources().getDisplayMetrics().density)));
		layout.setLayoutParams(p);
		TextView textView=new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setBackgroundResource(R.drawable.cell_header_bg_plain);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		textView.setTextColor(Color.rgb(0x68, 0x8F, 0xDF));
		textView.setPadding((int)(16*context.getResources().getDisplayMetrics().density),0,0,0);
		if(groupPosition==0){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textView.setText(R.string.goods_kinds);
			layout.addView(textView,params);
		}else{
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textView.setText(R.string.current_order);	
			layout.addView(textView,params);
			// The more button appears once there are at least three orders; the click handler sits
			// on the title text, which spans the row width, and asks the listener to open the
			// order list.
			if(orderList.size()>2){
				TextView textView_more=new TextView(context);
				RelativeLayout.LayoutParams params_more=new RelativeLayout.LayoutParams(
						(int)(48*context.getResources().getDisplayMetrics().density),(int)(24*context.getResources().getDisplayMetrics().density));
				params_more.addRule(RelativeLayout.CENTER_VERTICAL);
				params_more.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layout.addView(textView_more,params_more);
				textView_more.setBackgroundResource(R.drawable.table_sectionheader_bt_more);
				textView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						openOrderListListener.openOrderList();
					}
					
				});
			}
		}
		return layout;
	}
	
	/*商品分类在此生成*/
	private View genClasses(LayoutInflater inflater){	
		//定义根LinearLayout
		LinearLayout root=new LinearLayout(context);
		// Lays the classes out in at most two rows of equal tiles sized to the screen width, with
		// the tile count per row found from the background image width. When there are more
		// classes than two full rows hold, the last slot becomes a more tile that opens
		// ClassificationTypeGridActivity; every other tile carries its class as the view tag for
		// its click handler.
		root.setOrientation(LinearLayout.VERTICAL);
		//设置背景
		root.setBackgroundColor(context.getResources().getColor(R.color.index_bkgrd));
		
		//分类列表为空时给出提示
		if (classlList.size() <= 0){
			// With no classes, only a toast is shown and the empty background layout is returned
			// as the child.
			Toast.makeText(context, R.string.dataError, Toast.LENGTH_SHORT).show();
		}
		else{
			//定义每行的LinearLayout
			LinearLayout classesRow = null;
			
			// The 4dp minimum gap is the smallest space allowed on each side of a tile while
			// counting how many tiles fit.
			int minPadding = dp2px(4);
			
			/** 计算分类大小、每行个数、内边距 **/
			// 获取屏幕宽度
			DisplayMetrics metric = context.getResources().getDisplayMetrics();
			int srceenWidth = metric.widthPixels;
			
			BitmapFactory.Options opts = new BitmapFactory.Options(); 
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_commc_bg_blue_norm, opts);
			// Tile width in pixels: the bounds-only decode returns no bitmap but fills outWidth. When
			// that is not known, the 68dp fallback is used, e.g. 136 px at density 2.0.
			int ccBgWidth = 0;
			if(opts.outWidth > 0)
				ccBgWidth = opts.outWidth;
			else
				ccBgWidth = dp2px(68);
			
			// 计算每行分类个数
			int ccArrange = 0;
			// Counts tiles per row: the loop stops at the first count whose tiles plus gaps no
			// longer fit inside the screen minus the outer gaps, and the decrement steps back to
			// the last count that fit. At density 2.0 with a 720 px screen and 136 px tiles, each
			// tile needs 152 px and the limit is 704, so the loop stops at 5 because 760 is not
			// below 704, leaving four tiles per row.
			while((ccBgWidth + 2 * minPadding) * ccArrange < srceenWidth - 2 * minPadding){
				ccArrange++;
			}
			ccArrange --; // 计算过多了一次，减去一次
			
			// Spreads the leftover width evenly: four tiles on 720 px leave 176 px, split into 10
			// parts of 17 px, one on each side of every tile plus the root's two outer edges; each
			// tile cell is then 136 + 34 = 170 px square.
			int padding = (srceenWidth - ccBgWidth * ccArrange) / ( 2 * ccArrange + 2);
			int ccMargin = ccBgWidth + padding*2;
			
			root.setPadding(padding, padding, padding, padding);
			//设置商品分类的内容
			if (classlList.size() < 2 * ccArrange){
				// Fewer classes than two full rows means every class gets a tile; seven classes at
				// four per row give rows of four and three, because a new row starts whenever the
				// index is a multiple of the row length.
				for(int i = 0,j = classlList.size(); i < j; i++){
					//确定当前分类的索引
					if(i % ccArrange == 0){
						classesRow = new LinearLayout(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						classesRow.setOrientation(LinearLayout.HORIZONTAL);
						classesRow.setLayoutParams(params);
						root.addView(classesRow);      	
					}
					//子项界面布局
					LinearLayout childClassItem=new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ccMargin, ccMargin);
					childClassItem.setGravity(Gravity.CENTER);
					childClassItem.setLayoutParams(params);
					//子项颜色背景区域布局
					LinearLayout childClassContent=new LinearLayout(context);
					childClassContent.setOrientation(LinearLayout.VERTICAL);
					childClassContent.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(ccBgWidth, ccBgWidth);
					childClassContent.setLayoutParams(contentParams);
					
					int index = i % 6;
					childClassContent.setBackgroundResource(background_images[index]);
					
					//子项文本
					TextView text;
					text=new TextView(context);
					text.setTextColor(context.getResources().getColor(R.color.nav_bkgrd));
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					text.setText(classlList.get(i).name);
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(dp2px(56),dp2px(32));
					textParams.setMargins(0, dp2px(32), 0, 0);
					text.setLayoutParams(textParams);
					
					// In this branch the count is below two full rows, so the more-tile test never
					// matches and every tile takes the named-class path.
					if(classlList.get(i) != null){
						//设置文本
						if (classlList.size() > 2 * ccArrange && i == 2 * ccArrange -1){
							text.setText(context.getText(R.string.more_classifications));
							childClassItem.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, ClassificationTypeGridActivity.class);
									intent.putExtra("classlList", (Serializable)classlList);
									context.startActivity(intent);
								}
							});
						}
						else{
							text.setText(classlList.get(i).name);
							// The class is stored as the tile's tag and read back from the clicked
							// view, so the handler needs no captured index.
							childClassItem.setTag(classlList.get(i));
							// 设置分类的单击事件
							childClassItem.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v) {
									CommodityClassDetail groupInfo = (CommodityClassDetail)v.getTag();
									// A final class, one whose isfinal is Y, asks the activity for
									// its commodity list and sets the list title to the class
									// name; any other class asks for its subclasses. In both cases
									// the chosen class is saved on the activity first.
									if(groupInfo != null){
										//保存当前点击的CommodityClassDetail对象
										((HomePageActivity)context).setGroupInfo(groupInfo);
										
										//判断isfinal，如果是“Y”，表示该组已经是最底层信息，直接请求对应商品列表
										if(groupInfo.isfinal.equals("Y")){
											//商品列表信息
											((HomePageActivity)context).sendCommodityListRequest(groupInfo.id);
											//设置显示类别，显示点击的类别名字
											((HomePageActivity)context).setCommodityListTitle(groupInfo.name);
										}else{
											//子类别信息
											((HomePageActivity)context).sendClassificationRequest(groupInfo.id);
										}
									}
									else {
										Toast.makeText(context, R.string.no_classified_info, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
					// Each tile nests the text inside a square the width of the background image,
					// and that square sits centred in a larger cell that includes the padding on
					// both sides.
					childClassContent.addView(text);
					childClassItem.addView(childClassContent);
					classesRow.addView(childClassItem);
				}
			}
			else{
				// Two full rows or more means only the first 2 * ccArrange classes get tiles: with
				// four per row, exactly eight classes show all eight by name, while nine or more
				// show seven classes and a more tile in the eighth slot.
				for(int i = 0,j = 2 * ccArrange; i < j; i++){
					//确定当前分类布局属于哪一个LinearLayout
					if(i % ccArrange == 0){
						classesRow = new LinearLayout(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						classesRow.setOrientation(LinearLayout.HORIZONTAL);
						classesRow.setLayoutParams(params);
						root.addView(classesRow);      	
					}
					//子项界面布局
					LinearLayout childClassItem=new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ccMargin, ccMargin);
					childClassItem.setGravity(Gravity.CENTER);
					childClassItem.setLayoutParams(params);
					//子项颜色背景区域布局
					LinearLayout childClassContent=new LinearLayout(context);
					childClassContent.setOrientation(LinearLayout.VERTICAL);
					childClassContent.setGravity(Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(ccBgWidth, ccBgWidth);
					childClassContent.setLayoutParams(contentParams);
					
					int index = i % 6;
					childClassContent.setBackgroundResource(background_images[index]);
					//子项文本
					TextView text;
					text=new TextView(context);
					text.setTextColor(context.getResources().getColor(R.color.nav_bkgrd));
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					text.setText(classlList.get(i).name);
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(dp2px(56),dp2px(32));
					textParams.setMargins(0, dp2px(32), 0, 0);
					text.setLayoutParams(textParams);
					//设置文本
					if(classlList.get(i) != null){
						// The more tile passes the whole copied class list, including classes that
						// have no tile, to ClassificationTypeGridActivity under the extra name
						// classlList.
						if (classlList.size() > 2 * ccArrange && i == 2 * ccArrange -1){
							text.setText(context.getText(R.string.more_classifications));
							childClassItem.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, ClassificationTypeGridActivity.class);
									intent.putExtra("classlList", (Serializable)classlList);
									context.startActivity(intent);
								}
							});
						}
						else{
							text.setText(classlList.get(i).name);
							childClassItem.setTag(classlList.get(i));
							// 设置分类的单击事件
							childClassItem.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v) {
									CommodityClassDetail groupInfo = (CommodityClassDetail)v.getTag();
									if(groupInfo != null){
										//保存当前点击的CommodityClassDetail对象
										((HomePageActivity)context).setGroupInfo(groupInfo);
										
										//判断isfinal，如果是“Y”，表示该组已经是最底层信息，直接请求对应商品列表
										if(groupInfo.isfinal.equals("Y")){
											//商品列表信息
											((HomePageActivity)context).sendCommodityListRequest(groupInfo.id);
											//设置显示类别，显示点击的类别名字
											((HomePageActivity)context).setCommodityListTitle(groupInfo.name);
										}else{
											//子类别信息
											((HomePageActivity)context).sendClassificationRequest(groupInfo.id);
										}
									}
									else {
										Toast.makeText(context, R.string.no_classified_info, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
					
					childClassContent.addView(text);
					childClassItem.addView(childClassContent);
					classesRow.addView(childClassItem);
				}
			}
		}
		return root;
	}
	
	/**
	 * Ids are reported as not stable, and getGroupId and getChildId return 0 for every position.
	 */
	@Override
	public boolean hasStableIds(){
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition){
		return true;
	}
	
	/**
	 * Converts dp to pixels by truncating the scaled value, so 4dp at density 1.5 gives 6 px and
	 * 68dp gives 102 px.
	 */
	private int dp2px(int dp){
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

}
