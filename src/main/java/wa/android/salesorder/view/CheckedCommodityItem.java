/*
 * A commodity row with name, price and amount texts, plus a checkbox and a right arrow. Callers
 * toggle those two between visible and gone, where gone takes up no layout space. The check state
 * is read and written straight through the checkbox, so it holds no state of its own.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CheckedCommodityItem extends RelativeLayout {

	private TextView name;

	private TextView price;

	private TextView amount;

	private CheckBox checkBox;

	private View rightArrow;

	public CheckedCommodityItem(Context context) {
		super(context);

		LayoutInflater.from(context)
				.inflate(R.layout.item_checkedcommodity, this, true);
		name = (TextView) findViewById(R.id.item_checkedcommodity_name);
		price = (TextView) findViewById(R.id.item_checkedcommodity_price);
		amount = (TextView) findViewById(R.id.item_checkedcommodity_amount);
		checkBox = (CheckBox) findViewById(R.id.item_checkedcommodity_checkbox);
		rightArrow = (View) findViewById(R.id.item_checkedcommodity_rightarrow);
	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setPrice(String price) {
		this.price.setText(price);
	}

	public void setAmount(String amount) {
		this.amount.setText(amount);
	}

	public void showCheckBox() {
		checkBox.setVisibility(View.VISIBLE);
	}

	public void hideCheckBox() {
		checkBox.setVisibility(View.GONE);
	}

	public void showRightArrow() {
		rightArrow.setVisibility(View.VISIBLE);
	}

	public void hideRightArrow() {
		rightArrow.setVisibility(View.GONE);
	}

	public boolean getChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean ischecked) {
		checkBox.setChecked(ischecked);
	}

}
