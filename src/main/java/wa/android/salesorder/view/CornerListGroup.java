/*
 * Stacks child views vertically on a group background. The group stays hidden until the first
 * child is added, and it inserts a 2-pixel separator, recorded in lines, before each later child.
 * removeLine drops one of those separators by index so that a caller can remove the line that went
 * with a child. The children themselves are never removed here.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.salesorder.R;

public class CornerListGroup extends LinearLayout {
    private Context context;
    private boolean isFirst;

    public CornerListGroup(Context c) {
        super(c);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = c;
		isFirst=true;
		lines=new ArrayList<TextView>();
        initView();
    }

    /*
     * set the background, hide the List and so on
     */
    private void initView() {
        // Starts hidden, so an empty group takes no space.
        this.setVisibility(View.GONE);
        this.setOrientation(VERTICAL);
        this.setBackgroundResource(R.drawable.wadetail_group_background);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    

    /*
     * add a childview vertically. If it is the first one in the group, don't add a separator line
     */
    public void addChildView(View v) {
        // The first child only makes the group visible. hide does not reset isFirst, so after hide
        // a later add leaves the group hidden.
        if (isFirst) {
            this.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {// add a line in touch the childview
            TextView textView = new TextView(context);
            textView.setBackgroundColor(context.getResources().getColor(R.color.groupview_separator));
			lines.add(textView);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2);
            this.addView(textView, p);
        }
        this.addView(v);
    }
    public void addChildView(View v,LayoutParams params) {
        if (isFirst) {
            this.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {// add a line in touch the childview
            TextView textView = new TextView(context);
            textView.setBackgroundColor(context.getResources().getColor(R.color.groupview_separator));
			lines.add(textView);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2);

            this.addView(textView, p);
        }
        this.addView(v, params);
    }

    /*
     * set the main list gone
     */
    public void hide() {
        this.setVisibility(View.GONE);

    }
	
	/**
	 * Separators in the order they were added; index i sits just before child i+1.
	 */
	List<TextView> lines;
	
	/**
	 * Removes the separator at location, or the one at location-1 if location is past the end.
	 * With three lines, 1 removes the second, 3 removes the last, and 5 removes nothing.
	 */
	public void removeLine(int location){
		if (location<lines.size()) {
			this.removeView(lines.get(location));
			lines.remove(location);
		}else if(location-1>-1 && location-1<lines.size()){
			this.removeView(lines.get(location-1));
			lines.remove(location-1);
		}
		
	}
}
