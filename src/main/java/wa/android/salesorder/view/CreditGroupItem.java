/*
 * Inflates a credit group header row that holds one name label, kept to one line and cut with an
 * ellipsis at the end.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CreditGroupItem extends RelativeLayout {
    private TextView name;

    public CreditGroupItem(Context context) {
        super(context);
        // Attaching to this row lets the lookup below find the label inside it.
        LayoutInflater.from(context).inflate(R.layout.item_credit_group, this, true);
        name = (TextView) findViewById(R.id.item_credit_group_name);
        name.setSingleLine();
        name.setEllipsize(TruncateAt.valueOf("END"));
    }

    public void setName(String s) {
        name.setText(s);
    }

}
