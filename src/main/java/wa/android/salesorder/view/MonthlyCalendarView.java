/*
 * Lays out one month as a grid of 42 day cells (6 rows of 7) with a 2-pixel black line along the
 * bottom, and tracks which day is chosen. The constructors build the cells once. setMonth then
 * numbers and shows the cells for a given year and month, stores the weekday column of the 1st in
 * startPosition and returns the grid's height. The setChosen overloads and clearChosen find the
 * highlighted cell from startPosition and day, so setMonth has to run before them.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//The view of all one month
public class MonthlyCalendarView extends RelativeLayout{
	private Context context;
	
	private int year;
	private int month;
	private int day;
	private int startPosition;
	
	/**
	 * unitY is the row height and unitX the column width, in pixels; every cell margin is a
	 * multiple of them.
	 */
	private float unitY;
	private float unitX;
	private int height;
	
	private List<DayInCalendarView> viewList;
	
	public MonthlyCalendarView(Context context, int unitY) {
		super(context);
		this.context = context;
		this.unitY  = unitY;
		this.unitX =(float)(unitY*1.4167);
	
		initData();
		initView();
	}
	
	public MonthlyCalendarView(Context context, AttributeSet attrs , int unitY) {
		super(context,attrs);
		this.context = context;
		this.unitY  = unitY;
		this.unitX =(float)(unitY*1.4167);
		
		initData();
		initView();
	}
	
	public int setMonth(int year, int month){
		this.year=year;
		this.month=month;
		
		Calendar calendar = Calendar.getInstance();
		// For the current month, today is highlighted. startPosition is computed first here
		// because setChosen indexes the cell list with it.
		if(year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)){
			clearChosen();
			int today = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Maps Calendar's Sunday=1..Saturday=7 to a Monday-first column, so Monday (2) gives 0
			// and Sunday (1) gives 6.
			startPosition = (calendar.get(Calendar.DAY_OF_WEEK)+7-2)%7;
			setChosen(today);
		}else{
			clearChosen();
		}
		
		calendar.set(year, month, 1);
		startPosition = (calendar.get(Calendar.DAY_OF_WEEK)+7-2)%7;
		int firstDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int endDayOfYear;
		if(month == 11){
			// December always has 31 days
			endDayOfYear = firstDayOfYear+31;
		}else{
			calendar.set(year, month+1, 1);
			endDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		}
		
		// The number of days is the gap between day-of-year values. For March 2024, day 61 to day
		// 92 gives 31.
		int daySum = endDayOfYear-firstDayOfYear;
		for(int i = 0; i < 42; i++){
			DayInCalendarView view = viewList.get(i);
			if(i < startPosition){
				view.setVisibility(View.GONE);
			}else if(i >= startPosition && i < daySum+startPosition){
				view.setNumber(String.valueOf(i-startPosition+1));
				// Columns 5 and 6 are Saturday and Sunday, and they get a translucent black text
				// color.
				if(i%7 == 5 || i%7 == 6){
					view.setTextColor(0x5F000000);
				}
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
		
		// The height is the number of week rows times unitY, plus a bottom margin of 0.2648 times
		// unitX. For example, startPosition 4 with 31 days fills 35 cells, which is exactly 5
		// rows.
		if((startPosition+daySum)%7 == 0){
			height = (startPosition+daySum)/7*(int)unitY+(int)(unitX*0.2648);
		}else{
			height = ((startPosition+daySum)/7+1)*(int)unitY+(int)(unitX*0.2648);
		}
		
		return height;
	}
	
	public int getYear(){
		return year;
	}
	
	public int getMonth(){
		return month;
	}
	
	public int getDay(){
		return day;
	}
	
	public int getMonthHeight(){
		return height;
	}
	public int getChosenY(){
		// Gives the top offset of the chosen day's row. Day 10 with startPosition 4 is cell 13,
		// which is row 1, so the result is one unitY.
		return (day-1+startPosition)/7*(int)unitY;
	}
	public void clearChosen(){
		// day starts at 0, which means no day has been chosen yet and there is no cell to
		// unhighlight.
		if(day > 0){
			viewList.get(startPosition+day-1).hideBackground();
		}
	}
	public void setChosen(int day){
		this.day = day;
		viewList.get(startPosition+day-1).showBackground();
	}
	
	/**
	 * Maps a touch point to a cell and returns its day number, or -1 when the point lies outside
	 * the grid's 7 columns and 6 rows (the bottom margin included).
	 */
	public int setChosen(int x, int y){
		int i;
		if(x<(int)unitX*7 && y<height && y<(int)unitY*6){
			x = x/(int)unitX;
			y = y/(int)unitY;
			if(day > 0){
				viewList.get(startPosition+day-1).hideBackground();
			}
			viewList.get(y*7+x).showBackground();
			// Turns the cell index back into a day number. Row 1, column 3 with startPosition 4 is
			// cell 10, which is day 7.
			day = y*7+x-startPosition+1;
			i = day;
		}else{
			i = -1;
		}
		return i;
	}
	
	private void initData() {
		viewList = new ArrayList<DayInCalendarView>();
	}
	
	private void initView(){
		
		for(int i = 0; i < 42; i++){
			DayInCalendarView itemCalendarView = new DayInCalendarView(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.leftMargin = (i%7)*(int)unitX;
			// startPosition is still 0 while the constructor runs, so cell i sits at row i/7 and
			// column i%7. setMonth only changes numbers and visibility, never these positions.
			params.topMargin = ((startPosition+i)/7)*(int)unitY;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
			addView(itemCalendarView, params);
		
			viewList.add(itemCalendarView);
		}
		
		TextView textView = new TextView(context);
		textView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(textView,params);
		
	}
}
