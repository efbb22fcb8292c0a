/*
 * Holds a text view and an icon view for one list row.
 */
package wa.android.saleorder.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView info;
    ImageView icon;
}
