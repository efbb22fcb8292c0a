/*
 * A list row that shows an organisation name and a total price in two single-line text fields,
 * each cut with an ellipsis at the end when too long.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CheckOrderItem extends RelativeLayout {

	private TextView orgname;
	private TextView totalprice;
	private Context context;

	public CheckOrderItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(this.context)
				.inflate(R.layout.item_checkorder, this, true);
		orgname = (TextView) findViewById(R.id.item_checkorder_orgname);
		orgname.setSingleLine(true);
		orgname.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		totalprice = (TextView) findViewById(R.id.item_checkorder_totalprice);
		totalprice.setSingleLine(true);
		totalprice.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

	}

	public void setTotalprice(String totalprice) {
		this.totalprice.setText(totalprice);
	}

	public void setOrgname(String orgname) {
		this.orgname.setText(orgname);
	}

}
