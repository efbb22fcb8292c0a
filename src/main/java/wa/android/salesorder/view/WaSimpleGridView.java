/*
 * A LinearLayout subclass that records an item width and a minimum padding from its constructor,
 * holds an adapter field and adds no child views.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class WaSimpleGridView extends LinearLayout {
    private BaseAdapter mAdapter;

    private int itemWidth;

    private int minPadding;

    public WaSimpleGridView(Context context, int itemWidth, int minPadding) {
        super(context);
        this.itemWidth = itemWidth;
        this.minPadding = minPadding;
    }

    private void initViews() {

    }
}
