/*
 * Inflates one calendar day cell with a date number, a highlight background and a marker dot.
 * Callers set the number and its colour and toggle the background. The dot can only be shown; no
 * method here hides it again.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class DayInCalendarView extends RelativeLayout {

    private Context context;
    private TextView number;
    private TextView background;
    private ImageView dot;

    public DayInCalendarView(Context c) {
        super(c);
        context = c;
        LayoutInflater.from(context).inflate(R.layout.layout_dayitem, this, true);
        number = (TextView) findViewById(R.id.layout_dayitem_date);
        background = (TextView) findViewById(R.id.layout_dayitem_background);
        dot = (ImageView) findViewById(R.id.layout_dayitem_dot);
    }

    public void setNumber(String s) {
        number.setText(s);

    }

    public void showDot() {
        dot.setVisibility(VISIBLE);
    }

    /**
     * The background and the number come from the same inflated cell, so toggling the background
     * leaves the number in place.
     */
    public void showBackground() {
        background.setVisibility(VISIBLE);
    }

    public void hideBackground() {
        background.setVisibility(GONE);
    }

    /**
     * Expects a resolved colour value, not a resource id.
     */
    public void setTextColor(int color) {
        number.setTextColor(color);
    }
}
