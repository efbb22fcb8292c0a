/*
 * Inflates a commodity row showing name, code, price and an amount that is either typed into a
 * numeric field or shown as plain text. setEditable picks the mode. In read-only mode it hides the
 * field and the delete button and looks up the amount label. setAmount writes to whichever view
 * the mode uses, so setEditable has to run first. getAmount parses the field back into a float.
 * The caller hooks up the delete button and the text watchers.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.R;

public class EditableCommodityItem extends RelativeLayout {
    private TextView name;
    private TextView price;
    private TextView amount;
    private TextView code;
    private EditText amountEditText;
    private ImageView button;
    private ImageView detail_arrow;
    private boolean isEditable;
    private Context context;
    /**
     * Public holder for the commodity this row shows; nothing in this class reads or writes it.
     */
    public CommodityDetail data;

    private int location;

    public EditableCommodityItem(Context c) {
        super(c);
        context = c;
        LayoutInflater.from(context).inflate(R.layout.item_commodityselected, this, true);
        name = (TextView) findViewById(R.id.item_commodityselected_name_text);
        price = (TextView) findViewById(R.id.item_commodityselected_price_text);
        code = (TextView) findViewById(R.id.item_commodityselected_code_text);
        detail_arrow = (ImageView)findViewById(R.id.item_commodityselected_arrow);
        // Unlike the other labels, the name may wrap over several lines.
        name.setSingleLine(false);
        name.setEllipsize(TruncateAt.valueOf("END"));
        price.setSingleLine();
        price.setEllipsize(TruncateAt.valueOf("END"));
        code.setSingleLine();
        code.setEllipsize(TruncateAt.valueOf("END"));
        amountEditText = (EditText) findViewById(R.id.item_commodityselected_amount_edittext);
        // The number input type shows the digit keyboard for the quantity, which getAmount later
        // parses.
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        button = (ImageView) findViewById(R.id.item_commodityselected_delete_button);

    }

    /**
     * In editable mode the empty panel is removed and the arrow is made invisible, which keeps its
     * space. The field and the delete button keep the visibility the layout gives them.
     */
    public void setEditable(boolean b) {
        isEditable = b;
        if (isEditable) {
            TextView emptyTextView = (TextView) findViewById(R.id.item_commodityselected_emptypanel);
            emptyTextView.setVisibility(GONE);
            detail_arrow.setVisibility(INVISIBLE);
        } else {
            button.setVisibility(GONE);
            amountEditText.setVisibility(GONE);
            // The amount label is looked up only here, so a row must go through setEditable(false)
            // before setAmount can write to it in read-only mode.
            amount = (TextView) findViewById(R.id.item_commodityselected_amount_text);
        }
    }

    public void setName(String s) {
        name.setText(s);
    }

    public void setCode(String s) {
        code.setText(s);
    }

    /**
     * Empty or null price shows noprice. Otherwise it shows currency + price + "/" + unit, so "$",
     * "3" and "kg" give "$3/kg".
     */
    public void setPrice(String currency, String price, String unit) {
        if (TextUtils.isEmpty(price))
            this.price.setText((getResources().getString(R.string.noprice)));
        else
            this.price.setText(currency + price + "/" + unit);
    }

    public void setAmount(String s) {
        if (isEditable)
            amountEditText.setText(s);
        else
            amount.setText(s);
    }

    /**
     * Parses the edit field whatever the mode, skipping thousands separators. Empty or non-numeric
     * text returns 0 after printing the stack trace. For example, "1,200" gives 1200.0 and "" gives 0.
     */
    public float getAmount() {
        float value = 0;
        try {
            value = Float.valueOf(amountEditText.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The delete button is an ImageView that takes a plain click listener; the handler decides
     * what to remove.
     */
    public void setOnDeleteClickListener(OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
    }

    /**
     * Each call adds another watcher to the amount field instead of replacing the previous one.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        amountEditText.addTextChangedListener(textWatcher);
    }
}
