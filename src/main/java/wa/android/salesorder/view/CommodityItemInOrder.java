/*
 * Presents one commodity line of an order, inflated from a layout, with name, code, price, amount
 * and sum labels in either a read-only or an editing presentation. setEditable swaps the plain
 * amount label for an edit panel with a numeric field and a delete button. setAmount writes to
 * whichever of the two is current, so the mode has to be set before the amount. The row keeps its
 * list position in location and reports it through the onCommodityItemInOrderClick callback when
 * delete is pressed. The typed quantity is read back with getAmount.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import wa.android.salesorder.R;

public class CommodityItemInOrder extends RelativeLayout
{
    private TextView name;
    private TextView price;
    private TextView amount;
    private TextView sum;
    private TextView code;
    private EditText amountEditText;
    private Button deleteButton;
    private boolean isEditable;
    private Context context;
    private onCommodityItemInOrderClick onCommodityItemInOrderClickListener;
    private TextWatcher textWatcher;

    /**
     * The row starts read-only, and location is stored so that a delete press can report which row
     * it came from.
     */
    public CommodityItemInOrder(Context c, int location)
    {
        super(c);
        this.location = location;
        context = c;
        isEditable = false;
        // Attaching to this row makes the inflated views its children, which is why the
        // findViewById calls below search this.
        LayoutInflater.from(context).inflate(R.layout.item_commoditylist_inorder, this, true);

        name = (TextView) findViewById(R.id.item_commoditylist_inorder_name);
        price = (TextView) findViewById(R.id.item_commoditylist_inorder_price);
        amount = (TextView) findViewById(R.id.item_commoditylist_inorder_amount);
        sum = (TextView) findViewById(R.id.item_commoditylist_inorder_sum);
        code = (TextView) findViewById(R.id.iem_commoditylist_inorder_code);
        name.setSingleLine();
        // Each label stays on one line and is cut with an ellipsis at the end when it is too long.
        name.setEllipsize(TruncateAt.valueOf("END"));
        price.setSingleLine();
        price.setEllipsize(TruncateAt.valueOf("END"));
        amount.setSingleLine();
        amount.setEllipsize(TruncateAt.valueOf("END"));
        sum.setSingleLine();
        sum.setEllipsize(TruncateAt.valueOf("END"));
        code.setSingleLine();
        code.setEllipsize(TruncateAt.valueOf("END"));

        amountEditText = (EditText) findViewById(R.id.item_commoditylist_inorder_amountedit);
        amountEditText.setSingleLine();
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        deleteButton = (Button) findViewById(R.id.item_commoditylist_inorder_deletebutton);

        // A do-nothing default, so a delete press before setOnCommodityItemClickListener does not
        // reach a null listener.
        onCommodityItemInOrderClickListener = new onCommodityItemInOrderClick()
        {
            @Override
            public void OnCommodityItemInOrderClick(int position)
            {
            }
        };

        textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
    }

    /**
     * Null or empty price shows the noprice string. Otherwise the parts are joined as
     * currency + price + "/" + unit, so "$", "12.5" and "box" give "$12.5/box". A null currency or
     * unit is printed as "null".
     */
    public void setPrice(String currency, String price, String unit)
    {
        if (TextUtils.isEmpty(price))
            this.price.setText((getResources().getString(R.string.noprice)));
        else
            this.price.setText(currency + price + "/" + unit);
    }

    public void setCode(String s)
    {
        this.code.setText(s);
    }

    /**
     * Public, and read only when delete is pressed, so changing it after construction changes the
     * position the callback reports.
     */
    public int location;

    public void setName(String s)
    {
        this.name.setText(s);
    }

    public void setSum(String s)
    {
        this.sum.setText(s);
    }

    /**
     * Routes the value by the current mode: in edit mode it fills the edit field, otherwise it
     * fills the plain label, which is hidden during editing.
     */
    public void setAmount(String s)
    {
        if (isEditable)
            this.amountEditText.setText(s);
        else
            this.amount.setText(s);
    }

    public void setEditable(boolean b)
    {
        // The three panels are looked up again on every call instead of being cached.
        RelativeLayout editPanel = (RelativeLayout) findViewById(R.id.item_commoditylist_inorder_editpanel);
        TextView emptypanel = (TextView) findViewById(R.id.item_commoditylist_inorder_empty);
        RelativeLayout deletePanel = (RelativeLayout) findViewById(R.id.item_commoditylist_inorder_deletepanel);
        isEditable = b;
        if (b)
        {
            emptypanel.setVisibility(View.GONE);
            editPanel.setVisibility(View.VISIBLE);
            deletePanel.setVisibility(View.VISIBLE);
            amount.setVisibility(View.GONE);

            // Each switch into edit mode installs a new click listener, which replaces any earlier
            // one on the button.
            deleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCommodityItemInOrderClickListener.OnCommodityItemInOrderClick(location);
                }
            });
        } else
        {
            // Leaving edit mode hides the panels, but the button's click listener stays attached
            // and the edit field keeps its text.
            editPanel.setVisibility(View.GONE);
            amount.setVisibility(View.VISIBLE);
            emptypanel.setVisibility(View.VISIBLE);
            deletePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the no-op default; passing null would make a later delete press throw.
     */
    public void setOnCommodityItemClickListener(onCommodityItemInOrderClick l)
    {
        onCommodityItemInOrderClickListener = l;
    }

    /**
     * Returns the text of the edit field without thousands separators ("1,200" gives "1200"). It may
     * be empty and is not parsed. It reads the edit field even in read-only mode.
     */
    public String getAmount()
    {
        return amountEditText.getText().toString().replace(",", "");
    }

    public void setOnEditListener(OnEditorActionListener editlistener)
    {
        // Receives the keyboard action, such as Done, that is fired from the quantity field.
        amountEditText.setOnEditorActionListener(editlistener);
    }

    public void addTextChangedListener(TextWatcher textWatcher)
    {
        // Adds the given watcher to the quantity field; each call adds one more instead of
        // replacing the previous one.
        amountEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Delete callback; position is the row's location field at the moment of the press.
     */
    public static interface onCommodityItemInOrderClick
    {
        void OnCommodityItemInOrderClick(int position);
    }
}
