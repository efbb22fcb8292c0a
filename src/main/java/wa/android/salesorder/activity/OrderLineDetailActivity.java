/*
 * Shows a single order line received as an OrderLineDetail extra. Name, quantity, code and status
 * go into fixed text views, followed by a column of price, tax, total and delivery rows built in
 * code. The rows are ReceiptInfoItem views with their arrows hidden, added to one LinearLayout
 * with a one-density-pixel separator between neighbours. initData must run before initView, which
 * reads the detail's fields directly; the title's left button closes the screen.
 */
package wa.android.salesorder.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.common.activity.BaseActivity;
import wa.android.saleorder.data.OrderLineDetail;
import wa.android.salesorder.R;
import wa.android.salesorder.view.ReceiptInfoItem;

/**
 * 订单明细的详细信息界面
 * 
 * 
 */
public class OrderLineDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private OrderLineDetail orderLineDetail;
	private LinearLayout infoPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlinedetail);
		initData();
		initView();
	}

	private void initData() {
		// Must be present, because initView reads its fields with no null check.
		orderLineDetail = (OrderLineDetail) getIntent().getSerializableExtra("orderLineDetail");

	}

	private void initView() {
		Button leftButton = (Button) findViewById(R.id.title_leftbutton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getText(R.string.order_col_detail));
		TextView nameText = (TextView) findViewById(R.id.activity_orderlinedetail_name);
		nameText.setText(orderLineDetail.name);
		TextView countText = (TextView) findViewById(R.id.activity_orderlinedetail_amount);
		// Quantity is the display count with the unit appended directly, so a countshow of 12 and
		// a unit of box read as 12box after the label.
		countText.setText(getString(R.string.order_col_detail_count)
				+ orderLineDetail.countshow + orderLineDetail.unit);
		TextView codeText = (TextView) findViewById(R.id.activity_orderlinedetail_code);
		codeText.setText(getString(R.string.code) + orderLineDetail.code);
		TextView stateText = (TextView) findViewById(R.id.activity_orderlinedetail_status);
		stateText.setText(getString(R.string.order_col_detail_state)
				+ orderLineDetail.status);
		infoPanel = (LinearLayout) findViewById(R.id.activity_orderlinedetail_infopanel);

		ReceiptInfoItem itemGoodsPrice = new ReceiptInfoItem(this);
		itemGoodsPrice.setTitle(getResources().getString(R.string.price_included_tax));
		// Money rows put the currency string straight before the display value, so a currency of $
		// and a tshow of 10.00 show $10.00.
		itemGoodsPrice.setInfo(orderLineDetail.currency + orderLineDetail.tshow);
		itemGoodsPrice.showArrow(false);
		infoPanel.addView(itemGoodsPrice);
		View separatorTot = new View(this);
		separatorTot.setBackgroundColor(getResources().getColor(R.color.list_separator));
		// Each separator is full width and dp2px(1) tall; every row except the last is followed by
		// one.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorTot,lp);
		
		ReceiptInfoItem itemExchangePrice = new ReceiptInfoItem(this);
		itemExchangePrice.setTitle(getResources().getString(R.string.price_without_tax));
		itemExchangePrice.setInfo(orderLineDetail.currency + orderLineDetail.priceshow);
		itemExchangePrice.showArrow(false);
		infoPanel.addView(itemExchangePrice);
		View separatorEx = new View(this);
		separatorEx.setBackgroundColor(getResources().getColor(R.color.list_separator));
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorEx,lp2);
		
		ReceiptInfoItem itemTaxPercent = new ReceiptInfoItem(this);		
		itemTaxPercent.setTitle(getResources().getString(R.string.tax_persent));
		// The tax rate is shown exactly as sent, with no currency or unit added.
		itemTaxPercent.setInfo(orderLineDetail.taxrate);
		itemTaxPercent.showArrow(false);
		infoPanel.addView(itemTaxPercent);
		View separatorTax = new View(this);
		separatorTax.setBackgroundColor(getResources().getColor(R.color.list_separator));
		ViewGroup.LayoutParams lp3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorTax,lp3);
		
		ReceiptInfoItem itemTotalPrice = new ReceiptInfoItem(this);
		itemTotalPrice.setTitle(getResources().getString(R.string.price_count));
		itemTotalPrice.setInfo(orderLineDetail.currency + orderLineDetail.sumshow);
		itemTotalPrice.showArrow(false);
		infoPanel.addView(itemTotalPrice);
		View separatorTotP = new View(this);
		separatorTotP.setBackgroundColor(getResources().getColor(R.color.list_separator));
		ViewGroup.LayoutParams lp4 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorTotP,lp4);
		
		ReceiptInfoItem itemSended = new ReceiptInfoItem(this);
		itemSended.setTitle(getResources().getString(R.string.goods_sended));
		itemSended.setInfo(orderLineDetail.sendshow + orderLineDetail.unit);
		itemSended.showArrow(false);
		infoPanel.addView(itemSended);
		View separatorSended = new View(this);
		separatorSended.setBackgroundColor(getResources().getColor(R.color.list_separator));
		ViewGroup.LayoutParams lp5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorSended,lp5);


		ReceiptInfoItem itemChecked = new ReceiptInfoItem(this);
		itemChecked.setTitle(getResources().getString(R.string.goods_checked));
		itemChecked.setInfo(orderLineDetail.signshow + orderLineDetail.unit);
		itemChecked.showArrow(false);
		infoPanel.addView(itemChecked);

		// The return row is created here but added only after the separator, so the line still
		// falls between the checked row and the returned row.
		ReceiptInfoItem itemReturn = new ReceiptInfoItem(this);
		View separatorReturn = new View(this);
		separatorReturn.setBackgroundColor(getResources().getColor(R.color.list_separator));
		ViewGroup.LayoutParams lp6 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2px(1));
		infoPanel.addView(separatorReturn,lp6);
		
		itemReturn.setTitle(getResources().getString(R.string.goods_returned));
		itemReturn.setInfo(orderLineDetail.backshow + orderLineDetail.unit);
		itemReturn.showArrow(false);
		infoPanel.addView(itemReturn);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the left title button is given this listener, so it is the only id handled.
		if (R.id.title_leftbutton == id) {
			finish();
		}
	}
	/**将dp转为px
	 * @param dp dp
	 * @return px
	 */
	private int dp2px(int dp) {
		// Multiplies by the display density and truncates: at a density of 1.5, 1dp gives 1px, and
		// at 2.75 it gives 2px.
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		return (int) (dp * density);
	}
}
