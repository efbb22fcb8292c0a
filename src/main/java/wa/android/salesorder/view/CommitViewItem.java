/*
 * A row that shows a name, a price and a total in three text fields. Each is set to end with an
 * ellipsis when cut off, though single-line mode is not set here.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CommitViewItem extends RelativeLayout {
	private TextView name;
	private TextView price;
	private TextView total;

	public CommitViewItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_commitview, this,
				true);

		name = (TextView) findViewById(R.id.item_commitview_name);
		name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		price = (TextView) findViewById(R.id.item_commitview_price);
		price.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		total = (TextView) findViewById(R.id.item_commitview_total);
		total.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setPrice(String price) {
		this.price.setText(price);
	}

	public void setTotal(String total) {
		this.total.setText(total);
	}
}
