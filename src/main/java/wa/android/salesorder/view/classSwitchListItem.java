/*
 * Builds one list row in code: a fixed-height row with a vertical separator, a right arrow, a name
 * line on top and a smaller child line below it. Positions come from fractions of the display
 * width and dp values converted by dp2px. The public methods switch the row's look: selected
 * background, hidden separator, a shrunk or full text width with the arrow hidden or shown, and a
 * single centred name when the child text is empty.
 */
package wa.android.salesorder.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.salesorder.R;

public class classSwitchListItem extends RelativeLayout {
    private Context context;

    private ImageView rightArrow;
    private TextView name;
    private TextView child;
    private TextView separator;

    private float screenWidth = 720;

   /**
    * Needs an Activity context, because the width is read through its window manager. isFirstStage
    * picks the arrow's right margin: 8 dp, or 0.475 of the width (342 px at 720).
    */
   public classSwitchListItem(Context context, boolean isFirstStage){
       super(context);
       this.context = context;
       screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();

       // The row is 58 dp tall, which fits the name line above the child line: 8 top margin + 24 +
       // 18 + 8 bottom margin = 58.
       AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, dp2px(58));//CPD-OFF
       this.setLayoutParams(p);
       this.setBackgroundResource(R.drawable.list_item_common_selectorwithpress);

       //分割线
       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);//CPD-OFF
       params.addRule(RelativeLayout.CENTER_VERTICAL);
       params.setMargins((int)(screenWidth*0.425),0,0,0);
       separator = new TextView(context);
       separator.setBackgroundResource(R.drawable.cell_tree_separation_norm);
       separator.setVisibility(INVISIBLE);
       RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);//CPD-OFF
       params1.addRule(RelativeLayout.CENTER_VERTICAL);
       // The separator sits 0.425 of the width from the left (306 px at 720) and is visible from
       // the start.
       params1.setMargins((int)(screenWidth*0.425),0,0,0);
       separator.setVisibility(VISIBLE);
       this.addView(separator, params1);

       //展开动画箭头
       rightArrow = new ImageView(context);
       rightArrow.setBackgroundResource(R.drawable.cell_ic_arrow_norm);
       RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//CPD-OFF
       params2.addRule(RelativeLayout.CENTER_VERTICAL);
       params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       if(isFirstStage) {
           params2.setMargins(0, 0, dp2px(8), 0);
       }
       else

            params2.setMargins(0,0,(int)(screenWidth * 0.475),0);
            // The else has no braces, so it covers only the margin call, and this line runs for
            // both stages.
            rightArrow.setVisibility(VISIBLE);
       this.addView(rightArrow, params2);

       //显示姓名栏
       name = new TextView(context);
       name.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
       name.setSingleLine();
       name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
       name.setPadding(dp2px(16),0,0,0);
       name.setTextColor(context.getResources().getColor(R.color.list_text_black));
       name.setGravity(Gravity.CENTER_VERTICAL);
       RelativeLayout.LayoutParams params3 =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , dp2px(24));//CPD-OFF
       params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
       params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
       params3.setMargins(0,dp2px(8),0,0);
       name.setLayoutParams(params3);
       this.addView(name);

       //显示节点名称，如特殊名称
       child = new TextView(context);
       child.setTextColor(context.getResources().getColor(R.color.list_text_gray_new));
       child.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
       child.setSingleLine();
       child.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
       child.setPadding(dp2px(16),0,0,0);
       child.setGravity(Gravity.CENTER_VERTICAL);
       // The variable params2 is reused; rightArrow keeps the object it was added with, so these
       // params affect only child.
       params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(18));//CPD-OFF
       params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
       params2.setMargins(0,0,0,dp2px(8));
       child.setLayoutParams(params2);
       this.addView(child);
    }

    /**
     * Caps the width at 0.4 of the screen (288 px at 720) so that long text ends in an ellipsis.
     * It needs layout params already present, which the constructor sets for both name and child.
     */
    private void compressTextView(TextView v){
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int)(screenWidth*0.4);
        invalidate();
    }

    /**
     * Undoes compressTextView by setting the width back to WRAP_CONTENT.
     */
    private void restoreTextView(TextView v){
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT; //CPD-OFF
        invalidate();
    }

    public void setName(String s){
        name.setText(s);
    }

    /**
     * A null or empty value hides the child line and gives name new, vertically centred params at
     * 16 sp, dropping its top alignment and 8 dp margin. A non-empty value only sets the text and
     * does not undo an earlier collapse.
     */
    public void setChild(String s){
        child.setText(s);
        if(s == null || s.equals("")){
            child.setVisibility(GONE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            name.setLayoutParams(params);
            invalidate();
        }
    }


    /**
     * Marks the row as selected with a solid background and hides the separator. hideArrow
     * restores the selector background but leaves the separator hidden.
     */
    public void showArrow(){
        setBackgroundColor(getResources().getColor(R.color.list_item_selected_bkgrd));
        separator.setVisibility(GONE);
    }

    /**
     * Hides the arrow and shrinks name and child to 0.4 of the width; showChild reverses both.
     */
    public void hideChild(){
        rightArrow.setVisibility(INVISIBLE);
        compressTextView(name);
        compressTextView(child);
    }

    public void showChild(){
        rightArrow.setVisibility(VISIBLE);
        restoreTextView(name);
        restoreTextView(child);
    }

    public void hideArrow(){
        setBackgroundResource(R.drawable.list_item_common_selectorwithpress);
    }

    /**
     * Has the same effect as hideSeparator.
     */
    public void hideAll(){
        separator.setVisibility(GONE);
    }

    public void hideSeparator(){
        separator.setVisibility(GONE);

    }
    /**
     * The cast truncates: 58 dp at density 1.5 gives 87 px, and 8 dp gives 12 px.
     */
    private int dp2px(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

}
