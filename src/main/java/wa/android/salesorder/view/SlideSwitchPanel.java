/*
 * Drives a three-column drill-down panel: each of the three RelativeLayout columns holds a
 * ListView and a mask TextView, and the columns are placed by absolute x positions.
 * startAnimation1 and startAnimation2 slide the columns one level to the left, startBackAnimation1
 * and startBackAnimation2 slide them back, and each call records the level reached in stage.
 * onAnimationEnd then matches the finished animation and the stage to one column. It drops the
 * fill-after transform, moves the column with absolute layout params and updates the adapters'
 * arrow and child-list state. Set the adapters before any animation or arrow call, because those
 * paths call methods on them.
 */
package wa.android.salesorder.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.saleorder.adapter.classSwitchlistAdapter;
import wa.android.salesorder.R;

/**
 * Listens to its own animations so that each end event can move the animated column to its final
 * spot.
 */
public class SlideSwitchPanel extends AbsoluteLayout implements Animation.AnimationListener {

    private Context context;

    private ListView list1;
    private ListView list2;
    private ListView list3;

    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;

    private TextView mask1;
    private TextView mask2;
    private TextView mask3;

    /**
     * Current drill-down level: 0 shows the first list, 1 comes after startAnimation1 and 2 after
     * startAnimation2. It is assigned right after the animations start, so onAnimationEnd reads
     * the new level.
     */
    private int stage = 0;

    private classSwitchlistAdapter adapter1;
    private classSwitchlistAdapter adapter2;
    private classSwitchlistAdapter adapter3;

    private Animation hideAnimation;
    private Animation showAnimation;
    private Animation leftInAnimation1;
    private Animation rightOutAnimation;
    private Animation rightInAnimation;
    private Animation leftOutAnimation1;
    private Animation leftOutAnimation2;
    private Animation leftInAnimation2;

    /**
     * Fallback width in pixels, which the one-argument constructor keeps. Every slide distance and
     * column position is a fraction of it, for example 0.45 * 720 = 324.
     */
    private float screenWidth = 720;

    /**
     * Arrow positions stored by preSetArrow1 and preSetArrow2; the adapters get them only when the
     * matching slide ends.
     */
    private int position1;
    private int position2;

    /**
     * Keeps screenWidth at 720 instead of reading the display.
     */
    public SlideSwitchPanel(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_slideswitchpanel, this, true);
        initView();
    }

    /**
     * Casts the context to Activity to read the display width, so any other context throws
     * ClassCastException. The width must be read before initView, because the slide distances are
     * computed there.
     */
    public SlideSwitchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        LayoutInflater.from(this.context).inflate(R.layout.layout_slideswitchpanel, this, true);
        initView();
    }

    /**
     * Looks up the nine child views of the inflated layout and builds the eight shared animations,
     * whose pixel distances are fixed from screenWidth at this point.
     */
    private void initView(){

        layout1 = (RelativeLayout) this.findViewById(R.id.layout_slideswitch_layout1);
        layout2 = (RelativeLayout) this.findViewById(R.id.layout_slideswitch_layout2);
        layout3 = (RelativeLayout) this.findViewById(R.id.layout_slideswitch_layout3);
        list1 = (ListView) this.findViewById(R.id.layout_slideswitch_list1);
        list2 = (ListView) this.findViewById(R.id.layout_slideswitch_list2);
        list3 = (ListView) this.findViewById(R.id.layout_slideswitch_list3);
        mask1 = (TextView) this.findViewById(R.id.layout_slideswitch_layout1_mask);
        mask2 = (TextView) this.findViewById(R.id.layout_slideswitch_layout2_mask);
        mask3 = (TextView) this.findViewById(R.id.layout_slideswitch_layout3_mask);

        // Only the first column's mask starts visible, which matches stage 0.
        mask1.setVisibility(VISIBLE);
        mask2.setVisibility(INVISIBLE);
        mask3.setVisibility(INVISIBLE);

        // A zero-distance, zero-duration translation moves nothing; it exists so that
        // onAnimationEnd runs and repositions layout1.
        hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        hideAnimation.setDuration(0);
        hideAnimation.setFillBefore(false);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(this);

        showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        showAnimation.setDuration(0);
        showAnimation.setFillBefore(false);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(this);

        // The four-argument form takes plain pixel deltas, all zero here, so leftOutAnimation1 and
        // leftInAnimation1 also act only as end-event triggers for layout1.
        leftOutAnimation1 = new TranslateAnimation(0,0,0,0);
        leftOutAnimation1.setDuration(0);
        leftOutAnimation1.setFillBefore(false);
        leftOutAnimation1.setFillAfter(true);
        leftOutAnimation1.setAnimationListener(this);

        leftInAnimation1 = new TranslateAnimation(0,0,0,0);
        leftInAnimation1.setDuration(0);
        leftInAnimation1.setFillBefore(false);
        leftInAnimation1.setFillAfter(true);
        leftInAnimation1.setAnimationListener(this);

        // Slides left by 0.55 of the width. At 720 px, a column parked at x = 720 ends at 720 -
        // 396 = 324, the same x that onAnimationEnd then sets, so clearing the transform causes no
        // jump.
        rightInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -(int)(screenWidth*0.55), Animation.ABSOLUTE ,0.0f, Animation.ABSOLUTE,0.0f);
        rightInAnimation.setDuration(500);
        rightInAnimation.setFillBefore(false);
        rightInAnimation.setFillAfter(true);
        rightInAnimation.setAnimationListener(this);

        // Reverse of rightInAnimation: a column at 324 slides back to 720, where onAnimationEnd
        // parks it.
        rightOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (int)(screenWidth*0.55), Animation.ABSOLUTE ,0.0f, Animation.ABSOLUTE,0.0f);
        rightOutAnimation.setDuration(500);
        rightOutAnimation.setFillBefore(false);
        rightOutAnimation.setFillAfter(true);
        rightOutAnimation.setAnimationListener(this);

        // Moves layout2 from x = 324 by -324 to x = 0, the first column's spot.
        leftOutAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -(int)(screenWidth*0.45), Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        leftOutAnimation2.setDuration(500);
        leftOutAnimation2.setFillBefore(false);
        leftOutAnimation2.setFillAfter(true);
        leftOutAnimation2.setAnimationListener(this);

        // Moves layout2 back from 0 to 324.
        leftInAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (int)(screenWidth*0.45), Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        leftInAnimation2.setDuration(500);
        leftInAnimation2.setFillBefore(false);
        leftInAnimation2.setFillAfter(true);
        leftInAnimation2.setAnimationListener(this);
    }

    /**
     * Each numbered setter targets the list in the column with the same number.
     */
    public void setItemClickListener1(AdapterView.OnItemClickListener listener){
        list1.setOnItemClickListener(listener);
    }

    public void setItemClickListener2(AdapterView.OnItemClickListener listener){
        list2.setOnItemClickListener(listener);
    }
    public void setItemClickListener3(AdapterView.OnItemClickListener listener){
        list3.setOnItemClickListener(listener);
    }

    /**
     * The adapter is kept as well, so that arrow, refresh and child-list calls can reach it.
     */
    public void setAdapter1(classSwitchlistAdapter adapter){
        adapter1 = adapter;
        list1.setAdapter(adapter1);
    }

    public void setAdapter2(classSwitchlistAdapter adapter){
        adapter2 = adapter;
        list2.setAdapter(adapter2);
    }

    public void setAdapter3(classSwitchlistAdapter adapter){
        adapter3 = adapter;
        list3.setAdapter(adapter3);
    }

    /**
     * Applies the arrow at once. preSetArrow1, by contrast, only stores the position until the
     * second column has finished sliding in.
     */
    public void setArrow1(int location){
        adapter1.setArrow(location);
    }

    public void preSetArrow1(int location){
        position1 = location;
    }

    /**
     * Stored for the second list and applied when layout2 reaches x = 0 in stage 2.
     */
    public void preSetArrow2(int location){
        position2 = location;
    }

    public void setArrow2(int location){
        adapter2.setArrow(location);
    }

    /**
     * Level 0 to 1: layout1 is pinned at the left edge while layout2 slides in from the right.
     */
    public void startAnimation1(){
        layout1.startAnimation(hideAnimation);
        layout2.startAnimation(rightInAnimation);
        stage = 1;
    }

    /**
     * Level 1 to 2: layout1 jumps out to the left, layout2 slides to x = 0 and layout3 slides in
     * to 0.45 of the width.
     */
    public void startAnimation2(){
        layout1.startAnimation(leftOutAnimation1);
        layout2.startAnimation(leftOutAnimation2);
        layout3.startAnimation(rightInAnimation);
        stage = 2;
    }

    /**
     * Acts only from level 1, so a back call at any other level does nothing. adapter1.hideAll
     * runs at once, before the slide finishes.
     */
    public void startBackAnimation1(){
        if(stage == 1) {
            layout1.startAnimation(showAnimation);
            layout2.startAnimation(rightOutAnimation);
            adapter1.hideAll();
            stage = 0;
        }
    }

    /**
     * Acts only from level 2 and returns to level 1 by reversing each move of startAnimation2.
     */
    public void startBackAnimation2(){
        if(stage == 2) {
            layout1.startAnimation(leftInAnimation1);
            layout2.startAnimation(leftInAnimation2);
            layout3.startAnimation(rightOutAnimation);
            stage = 1;
            adapter2.hideAll();
        }
    }

    /**
     * Indexes 1 to 3 pick the column; any other value does nothing.
     */
    public void refresh(int index){
        if(index == 1)
            adapter1.notifyDataSetChanged();
        else if(index == 2)
            adapter2.notifyDataSetChanged();
        else if(index == 3)
            adapter3.notifyDataSetChanged();
    }


    /**
     * Shared animations such as rightInAnimation and rightOutAnimation are told apart by stage.
     * Each branch clears the filled-after animation, then sets absolute params at the same spot,
     * so the view's real bounds match what was drawn. Masks are reset on every end event: stage 1
     * shows mask2, stage 2 shows mask3, stage 0 shows mask1 as at the start.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(stage == 1){
            mask1.setVisibility(INVISIBLE);
            mask2.setVisibility(VISIBLE);
            mask3.setVisibility(INVISIBLE);
            // End of startAnimation1 for layout1: the column is fixed at x = 0.
            if(animation.equals(hideAnimation)) {
                layout1.clearAnimation();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0); //CPD-OFF
                layout1.setLayoutParams(lp);
            }
            else if(animation.equals(rightInAnimation)) {
                layout2.clearAnimation();
                // 324 at 720 px, which is where the 0.55 slide left layout2.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, (int)(screenWidth*0.45), 0); //CPD-OFF
                layout2.setLayoutParams(lp);
                // The arrow stored by preSetArrow1 is shown only now, once layout2 is in place,
                // and the first list's child parts are hidden.
                adapter1.setArrow(position1);
                adapter1.hideChildLists();
            }
            else if(animation.equals(leftInAnimation1)) {
                layout1.clearAnimation();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0); //CPD-OFF
                layout1.setLayoutParams(lp);
            }
            else if(animation.equals(leftInAnimation2)) {
                layout2.clearAnimation();
                // Return from level 2: layout2 goes back to 0.45 of the width. The first list gets
                // its level 1 look again, and the second list shows its child parts before hideAll
                // is called on it.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, (int)(screenWidth*0.45), 0); //CPD-OFF
                layout2.setLayoutParams(lp);
                adapter1.setArrow(position1);
                adapter1.hideChildLists();
                adapter2.showChildLists();
                adapter2.hideAll();
            }
            else if(animation.equals(rightOutAnimation)){
                // At level 1, rightOutAnimation can only come from startBackAnimation2, so layout3
                // is the column parked off the right edge.
                layout3.clearAnimation();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, (int)screenWidth, 0); //CPD-OFF
                layout3.setLayoutParams(lp);
            }
        }else if(stage==0){
            mask1.setVisibility(VISIBLE);
            mask2.setVisibility(INVISIBLE);
            mask3.setVisibility(INVISIBLE);
            if(animation.equals(rightOutAnimation)){
                layout2.clearAnimation();
                // End of startBackAnimation1: layout2 is parked at x = screenWidth, ready for the
                // next startAnimation1.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, (int) screenWidth, 0); //CPD-OFF
                layout2.setLayoutParams(lp);
            }else if(animation.equals(showAnimation)){
                layout1.clearAnimation();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0); //CPD-OFF
                layout1.setLayoutParams(lp);
                // The first list's child parts come back once layout1 is at x = 0.
                adapter1.showChildLists();
            }
        }else{
            mask1.setVisibility(INVISIBLE);
            mask2.setVisibility(INVISIBLE);
            mask3.setVisibility(VISIBLE);
            if(animation.equals(leftOutAnimation2)){
                layout2.clearAnimation();
                // 324 - 324 = 0 at 720 px: layout2 takes layout1's old spot, and the stored
                // position2 arrow is applied.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0); //CPD-OFF
                layout2.setLayoutParams(lp);
                adapter2.setArrow(position2);
            }else if(animation.equals(rightInAnimation)){
                layout3.clearAnimation();
                // 720 - 396 = 324 at 720 px: layout3 sits where layout2 stood at level 1, and the
                // second list's child parts are hidden.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, (int)(screenWidth*0.45), 0); //CPD-OFF
                layout3.setLayoutParams(lp);
                adapter2.hideChildLists();
            }else if(animation.equals(leftOutAnimation1)){
                layout1.clearAnimation();
                // Parks layout1 a full width to the left, so it is out of view at level 2.
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.FILL_PARENT, -(int)(screenWidth), 0); //CPD-OFF
                layout1.setLayoutParams(lp);
            }
        }
    }

    /**
     * Start and repeat events need no handling; all work happens when an animation ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
