/*
 * Builds a list row in code that shows a category label with a right-aligned arrow, in one of two
 * styles chosen once in the constructor. The home style is a 48dp row with a single 16sp label
 * spanning the row. The other style is a 60dp row with a 14sp label centred vertically and a
 * smaller gray hint line pinned to the bottom-left. Callers create the row, then fill it with
 * settext and, for the non-home style only, sethinttext.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class CommodityClassItem extends RelativeLayout
{
    /**
     * Set at construction and never changed afterward; it decides which child views exist.
     */
    private boolean ishome = false;
    private Context context;
    private TextView textView;
    /**
     * Created only in the non-home branch, so it stays null for home rows.
     */
    private TextView hinTextView;

    /**
     * Scales dp by screen density and truncates toward zero, so 48dp at density 1.5 gives 72 and
     * 5dp at 1.5 gives 7 (7.5 cut down).
     */
    private int dp2px(int dp)
    {
        return (int) (dp * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * The row sets its own AbsListView layout params, so it expects to be placed directly in an
     * AbsListView such as a ListView.
     */
    public CommodityClassItem(Context c, boolean home, float screenWidth)
    {
        super(c);
        ishome = home;
        context = c;
        if (ishome)
        {
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(48));
            this.setLayoutParams(p);
            this.setBackgroundResource(R.drawable.list_item_common_selector);

            textView = new TextView(c);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            textView.setTextColor(context.getResources().getColor(R.color.list_text_black));
            // The label spans the whole row, and the margins keep its text 16dp from the left and
            // 8dp from the right, where the arrow is drawn over it.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(dp2px(16), 0, dp2px(8), 0);
            this.addView(textView, params);

            ImageView imageView = new ImageView(c);
            imageView.setBackgroundResource(R.drawable.cell_ic_arrow_norm);
            LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.setMargins(0, 0, dp2px(8), 0);
            this.addView(imageView, arrowParams);
        }
        else
        {
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(60));
            this.setLayoutParams(p);
            this.setBackgroundResource(R.drawable.list_item_common_selector);
            // Padding of 8dp at the top and 10dp at the bottom leaves 42dp of the 60dp height for
            // the label and hint.
            this.setPadding(0, dp2px(8), 0, dp2px(10));

            textView = new TextView(c);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(context.getResources().getColor(R.color.list_text_black));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(24));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(dp2px(16), 0, dp2px(8), 0);
            this.addView(textView, params);

            ImageView imageView = new ImageView(c);
            imageView.setBackgroundResource(R.drawable.cell_ic_arrow_norm);
            LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.setMargins(0, 0, dp2px(8), 0);
            this.addView(imageView, arrowParams);

            hinTextView = new TextView(c);
            LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(18));
            // Bottom alignment, together with the padding, puts the 18dp hint under the vertically
            // centred label.
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            hintParams.setMargins(dp2px(16), 0, 0, 0);
            hinTextView.setGravity(Gravity.CENTER_VERTICAL);
            hinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            hinTextView.setTextColor(context.getResources().getColor(R.color.list_text_gray_new));
            this.addView(hinTextView, hintParams);
        }
    }

    /**
     * Works only on non-home rows; on a home row hinTextView is null and this throws a
     * NullPointerException.
     */
    public void sethinttext(String s)
    {
        hinTextView.setText(s);
    }

    public void settext(String s)
    {
        textView.setText(s);
    }
}
