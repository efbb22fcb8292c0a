/*
 * Hosts a collapsible month calendar above a schedule area and keeps three adjacent months stacked
 * in a scroll view. A Timer ticking every millisecond posts messages to a Handler, which grows or
 * shrinks the calendar panel by one pixel per message and triggers scroll relocation. Touch drags
 * resize the panel directly, and releasing the finger starts the timed animation to fully shown or
 * fully hidden. When the scroll view reports a long scroll, the month views are rotated and the
 * outer one is refilled with a new month. The listener is told about the centred month and about
 * taps on days.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import wa.android.salesorder.R;

public class CalendarView extends LinearLayout implements View.OnTouchListener,
		ControllableScrollView.onLongScrollListener {

	/**
	 * onCalenderItemClick receives the day value returned by the middle month's setChosen.
	 * onMonthNow receives the year and month of the middle view whenever it becomes the centred
	 * month.
	 */
	public interface onCalenderItemClickListener {
		abstract public void onCalenderItemClick(int day);

		abstract public void onMonthNow(int year, int month);
	}

	private RelativeLayout calendarPanel;
	private RelativeLayout schedulePanel;

	private ControllableScrollView calendarContentScrollView;
	private RelativeLayout calendarContent;
	private MonthlyCalendarView topMonthView;
	private MonthlyCalendarView middleMonthView;
	private MonthlyCalendarView bottomMonthView;
	/**
	 * Height of the month above the current one. It is also the scroll offset that puts the middle
	 * month at the top of the content.
	 */
	private int topMonthHeight;

	private int day;
	private int month;
	private int year;
	private Context context;

	private ControllableScrollView scheduleContentScrollView;
	public LinearLayout scheduleContent;

	/**
	 * Let the calendarPanle remain the show height or hide height
	 */
	private boolean isShow = true;
	/**
	 * isShowing = true when the calendarPanel is changing from hide to show
	 */
	private boolean isShowing = true;

	/**
	 * Scroll the scrollview when locationChanged==true
	 */
	private boolean locationChanged = false;

	@SuppressWarnings("unused")
	private boolean locationChangeComplete = true;

	/**
	 * fire when the calendarpanel change its showing mode from hide to show
	 */
	private boolean scrollStart = false;

	/**
	 * Set once in initData as fractions of the display width, so the layout scales with screen
	 * width rather than density.
	 */
	private int BOTTOMEMPTY_HEIGHT;
	private int UNIT_HEIGHT;
	private int UNIT_WIDTH;

	/**
	 * Target panel height when shown. onAutoLocationCompleted can change it later to the week row
	 * height plus the reported local top.
	 */
	private int HEADER_HEIGHT_SHOW;
	private int HEADER_HEIGHT_HIDE;
	private int WEEKTEXT_HEIGHT;
	private int calendarPanelHeight;

	/**
	 * if calendarPanel wanna changed its showing mode from hide to show Timer
	 * will perform handler defined in it
	 */
	private boolean timerPaused = true;
	private onCalenderItemClickListener mListener;
	private Timer timer;
	private TimerTask oneMilSec;
	private LinearLayout.LayoutParams params;
	private Handler handler;
	private float resolutionWidth;

	/**
	 * Scroll pixels per pixel of panel height change. It is the chosen day's Y divided by (show
	 * height - hide height), so a fully hidden panel scrolls the chosen row to the top.
	 */
	private float pace;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(
				R.layout.layout_calendarview, this, true);
		initData();
		initView();
	}

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(this.context).inflate(
				R.layout.layout_calendarview, this, true);
		initData();
		initView();
	}

	public void setOnCalendarItemClickListener(
			onCalenderItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the stacked months with the month before, the given month and the month after, and
	 * marks the given day in the middle month.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		calendarContent.removeAllViews();
		generateCalendar();
	}

	@Override
	public void onLongScroll(boolean locateUpper) {
		int topYear;
		int topMonth;
		MonthlyCalendarView tempView;
		int tempYear;
		int tempMonth;
		RelativeLayout.LayoutParams tempParams;
		int tempID;
		if (locateUpper) {
			topYear = topMonthView.getYear();
			topMonth = topMonthView.getMonth();

			tempView = bottomMonthView;
			bottomMonthView = middleMonthView;
			middleMonthView = topMonthView;
			topMonthView = tempView;

			calendarContent.removeView(tempView);

			// Month 0 wraps to month 11 of the previous year. The view ID is year * 13 + month, so
			// January 2024 gives a previous month of December 2023 with ID 26310.
			if (topMonth == 0) {
				tempView.setMonth(topYear - 1, 11);
				tempID = (topYear - 1) * 13 + 11;
			} else {
				tempView.setMonth(topYear, topMonth - 1);
				tempID = topYear * 13 + topMonth - 1;
			}

			tempParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, tempView.getMonthHeight());
			tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tempView.setId(tempID);
			calendarContent.addView(tempView, tempParams);

			tempParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, middleMonthView.getMonthHeight());

			// The new bottom view keeps its old BELOW rule, which still names this view's ID, so
			// only this view needs re-anchoring.
			tempParams.addRule(RelativeLayout.BELOW, tempID);
			middleMonthView.setLayoutParams(tempParams);

			topMonthHeight = topMonthView.getMonthHeight();

			mListener.onMonthNow(middleMonthView.getYear(),
					middleMonthView.getMonth());
			calendarContentScrollView.setHeight(topMonthView.getMonthHeight(),
					middleMonthView.getMonthHeight(),
					bottomMonthView.getMonthHeight());
			calendarContentScrollView.reLocate(true);
			calendarContentScrollView.setReady();
		} else {
			topYear = bottomMonthView.getYear();
			topMonth = bottomMonthView.getMonth();

			tempView = topMonthView;
			topMonthView = middleMonthView;
			middleMonthView = bottomMonthView;
			bottomMonthView = tempView;

			calendarContent.removeView(tempView);

			tempParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					topMonthView.getMonthHeight());
			tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topMonthView.setLayoutParams(tempParams);

			if (topMonth == 11) {
				tempView.setMonth(topYear + 1, 0);
				tempID = (topYear + 1) * 13 + 0;
			} else {
				tempView.setMonth(topYear, topMonth + 1);
				tempID = topYear * 13 + topMonth + 1;
			}
			tempParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, tempView.getMonthHeight());

			// topYear * 13 + topMonth is the ID of the old bottom view, now the middle one, so the
			// refilled view chains below it.
			tempParams.addRule(RelativeLayout.BELOW, topYear * 13 + topMonth);
			tempView.setId(tempID);
			calendarContent.addView(tempView, tempParams);

			topMonthHeight = topMonthView.getMonthHeight();

			mListener.onMonthNow(middleMonthView.getYear(),
					middleMonthView.getMonth());
			calendarContentScrollView.setHeight(topMonthView.getMonthHeight(),
					middleMonthView.getMonthHeight(),
					bottomMonthView.getMonthHeight());
			calendarContentScrollView.reLocate(false);
			calendarContentScrollView.setReady();
		}
	}

	@Override
	public void onLocationChanged() {
		locationChanged = true;
	}

	@Override
	public void onAutoLocationCompleted(int localTop, int mode) {
		locationChanged = false;
		if (mode == 2) {
			mListener.onMonthNow(middleMonthView.getYear(),
					middleMonthView.getMonth());
		}
		isShowing = true;

		if (HEADER_HEIGHT_SHOW != WEEKTEXT_HEIGHT + localTop) {
			HEADER_HEIGHT_SHOW = WEEKTEXT_HEIGHT + localTop;
			timerPaused = false;
			float tempY = middleMonthView.getChosenY();
			float y = HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE;
			pace = tempY / y;
			scrollStart = true;
		}

	}

	@Override
	public void onAreaClick(int tempX, int tempY) {
		middleMonthView.clearChosen();
		mListener.onCalenderItemClick(middleMonthView.setChosen(tempX, tempY));
	}

	private void initData() {

		// With a 720 px wide display: show 432, hide 144, unit width 102, unit height 72, week row
		// 45 and bottom gap 27.
		resolutionWidth = ((WindowManager) (context
				.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()
				.getWidth();

		HEADER_HEIGHT_SHOW = (int) (resolutionWidth * 0.6);
		HEADER_HEIGHT_HIDE = (int) (resolutionWidth * 0.2);
		UNIT_WIDTH = (int) (resolutionWidth / 7f);
		UNIT_HEIGHT = (int) (resolutionWidth * 0.10);
		WEEKTEXT_HEIGHT = (int) (resolutionWidth * 0.0625);
		BOTTOMEMPTY_HEIGHT = (int) (resolutionWidth * 0.0375);

		calendarPanelHeight = HEADER_HEIGHT_SHOW;

		Calendar calendar = Calendar.getInstance();
		// A no-op default, so listener calls never need a null check before
		// setOnCalendarItemClickListener is called.
		mListener = new onCalenderItemClickListener() {
			@Override
			public void onMonthNow(int year, int month) {
			}

			@Override
			public void onCalenderItemClick(int day) {
			}
		};
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				HEADER_HEIGHT_SHOW);

		// Created on the constructing thread's looper, so view changes asked for by the timer
		// thread run there. What 0 steps the panel height one pixel toward its target. What 1 asks
		// the calendar scroll view to relocate.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (isShowing) {
						if (calendarPanelHeight <= HEADER_HEIGHT_SHOW) {
							increaseCalendarPanelHeight();
						} else {
							decreaseCalenderPanelHeight();
						}
					} else {
						decreaseCalenderPanelHeight();
					}
					break;

				case 1:
					calendarContentScrollView.autoRelocate();
					break;
				}
			}
		};

		// Runs on the Timer's thread and only posts messages. timerPaused gates the height
		// animation, and locationChanged gates relocation.
		oneMilSec = new TimerTask() {
			@Override
			public void run() {
				if (!timerPaused) {
					handler.sendEmptyMessage(0);
				}
				if (locationChanged) {
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer = new Timer();
		// Ticks every 1 ms while the view is attached: onDetachedFromWindow cancels it and
		// onAttachedToWindow starts it again. It only posts work while an animation or relocation
		// flag is set.
		timer.scheduleAtFixedRate(oneMilSec, 0, 1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					oneMilSec.run();
				}
			}, 0, 1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		timer = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Adds seven weekday headers starting from Monday across the top of the calendar panel. It
	 * wires both panels' touches to onTouch and starts with the calendar scrolling and the
	 * schedule not scrolling.
	 */
	private void initView() {
		calendarPanel = (RelativeLayout) findViewById(R.id.layout_calendarview_calendar_panel);
		TextView week;
		RelativeLayout.LayoutParams tempParams;
		for (int i = 0; i < 7; i++) {
			week = new TextView(context);
			week.setGravity(Gravity.CENTER);
			switch (i) {
			case 0:
				week.setText("周一");
				break;
			case 1:
				week.setText("周二");
				break;
			case 2:
				week.setText("周三");
				break;
			case 3:
				week.setText("周四");
				break;
			case 4:
				week.setText("周五");
				break;
			case 5:
				week.setText("周六");
				break;
			case 6:
				week.setText("周天");
				break;
			}
			week.setTextSize(14);
			week.setTextColor(0xaf000000);
			tempParams = new RelativeLayout.LayoutParams(UNIT_WIDTH,
					WEEKTEXT_HEIGHT);

			tempParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			// Each header sits one unit width further right. With the 720 px example, the fourth
			// column starts at 306.
			tempParams.leftMargin = UNIT_WIDTH * i;
			calendarPanel.addView(week, tempParams);
		}
		calendarPanel.setOnTouchListener(this);
		schedulePanel = (RelativeLayout) findViewById(R.id.layout_calendarview_schedule_panel);

		schedulePanel.setOnTouchListener(this);
		calendarContentScrollView = (ControllableScrollView) findViewById(R.id.layout_calendarview_calendar_scrollpanel);

		scheduleContentScrollView = (ControllableScrollView) findViewById(R.id.layout_calendarview_schedule_scrollpanel);

		calendarContentScrollView.setScrollMode(true);
		calendarContentScrollView.setOnLongScrollListener(this);
		scheduleContentScrollView.setScrollMode(false);
		calendarContent = (RelativeLayout) findViewById(R.id.layout_calendarview_calendardetail);
		scheduleContent = (LinearLayout) findViewById(R.id.layout_calendarview_scheduledetail);

		generateCalendar();
	}

	/**
	 * Builds the previous, current and next month views. Each is anchored below the previous one's
	 * ID, so the RelativeLayout stacks them. The scroll is posted so it runs after layout; it
	 * scrolls down by the top month's height to show the current month first.
	 */
	private void generateCalendar() {
		final MonthlyCalendarView topMonth = new MonthlyCalendarView(context,
				UNIT_HEIGHT);
		int tempHeight;
		int tempID;
		// December and January wrap across years. For month 11 of 2024, the bottom view is month 0
		// of 2025 with ID 26325.
		if (month != 0) {
			tempHeight = topMonth.setMonth(year, month - 1);
			tempID = year * 13 + month - 1;
			topMonth.setId(tempID);
		} else {
			tempID = (year - 1) * 13 + 11;
			tempHeight = topMonth.setMonth(year - 1, 11);
			topMonth.setId(tempID);
		}
		topMonthHeight = tempHeight;
		topMonthView = topMonth;
		RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tempHeight);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		calendarContent.addView(topMonth, tempParams);

		MonthlyCalendarView middleMonth = new MonthlyCalendarView(context,
				UNIT_HEIGHT);
		middleMonth.setId(year * 13 + month);
		int middleHeight = middleMonth.setMonth(year, month);
		middleMonth.clearChosen();
		middleMonth.setChosen(day);
		middleMonthView = middleMonth;
		tempParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				middleHeight);
		tempParams.addRule(RelativeLayout.BELOW, tempID);
		calendarContent.addView(middleMonth, tempParams);

		final MonthlyCalendarView bottomMonth = new MonthlyCalendarView(context,
				UNIT_HEIGHT);
		if (month != 11) {
			tempID = year * 13 + month + 1;
			tempHeight = bottomMonth.setMonth(year, month + 1);
			bottomMonth.setId(tempID);
		} else {
			tempID = (year + 1) * 13 + 0;
			tempHeight = bottomMonth.setMonth(year + 1, 0);
			bottomMonth.setId(tempID);
		}
		bottomMonthView = bottomMonth;
		tempParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				tempHeight);
		tempParams.addRule(RelativeLayout.BELOW, year * 13 + month);
		calendarContent.addView(bottomMonth, tempParams);

		calendarContentScrollView.setHeight(topMonthHeight,
				middleHeight,
				tempHeight);

		final int scrollY = topMonthHeight;
		calendarContentScrollView.post(new Runnable() {
			public void run() {
				calendarContentScrollView.scrollTo(0, scrollY);
			}
		});

		// Example: chosen Y 216 with show 432 and hide 144 gives pace 216 / 288 = 0.75.
		float tempY = middleMonthView.getChosenY();
		float y = HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE;
		pace = tempY / y;
	}

	private void setCalendarPanelHeight(int tempHeight) {
		// Requests 200 px or more away from the current height are ignored. Otherwise the panel is
		// resized and the content scrolls by pace per pixel collapsed. With pace 0.75, a 288 px
		// panel scrolls to topMonthHeight + 144 * 0.75 = topMonthHeight + 108.
		if (Math.abs(calendarPanelHeight - tempHeight) < 200) {
			calendarPanelHeight = tempHeight;
			params.height = tempHeight;
			calendarPanel.setLayoutParams(params);
			calendarContentScrollView.scrollTo((int) (topMonthHeight + (HEADER_HEIGHT_SHOW - tempHeight)
					* pace));
		}
	}

	/**
	 * Same 200 px guard, but without scrolling. It is used while scrollStart marks a
	 * relocation-driven resize.
	 */
	private void setCalendarPanelHeightWithOutScroll(int tempHeight) {
		if (Math.abs(tempHeight - calendarPanelHeight) < 200) {
			calendarPanelHeight = tempHeight;
			params.height = tempHeight;
			calendarPanel.setLayoutParams(params);
		}
	}

	/**
	 * Called once per timer message, so a full open from hide to show takes (show - hide)
	 * messages.
	 */
	private void increaseCalendarPanelHeight() {
		if (calendarPanelHeight < HEADER_HEIGHT_SHOW) {
			if (scrollStart) {
				setCalendarPanelHeightWithOutScroll(calendarPanelHeight + 1);
			} else {
				setCalendarPanelHeight(calendarPanelHeight + 1);
			}
		} else {
			// Fully shown: the calendar content scrolls and the schedule does not, and any
			// relocation-driven resize ends here.
			calendarContentScrollView.setScrollMode(true);
			scheduleContentScrollView.setScrollMode(false);
			isShow = true;
			scrollStart = false;
			timerPaused = true;
		}
	}

	private void decreaseCalenderPanelHeight() {
		if (calendarPanelHeight > HEADER_HEIGHT_HIDE) {
			if (scrollStart) {
				setCalendarPanelHeightWithOutScroll(calendarPanelHeight - 1);
			} else {
				setCalendarPanelHeight(calendarPanelHeight - 1);
			}
		} else {
			// Fully hidden: the schedule scrolls and the calendar does not.
			calendarContentScrollView.setScrollMode(false);
			scheduleContentScrollView.setScrollMode(true);
			isShow = false;
			if (scrollStart) {
				scrollStart = false;
			}
			timerPaused = true;
		}
	}

	/**
	 * Pace is recomputed from the current chosen row before the timer starts animating toward the
	 * show height.
	 */
	private void showAllCalender() {
		isShowing = true;
		float tempY = middleMonthView.getChosenY();
		float y = HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE;
		pace = tempY / y;
		timerPaused = false;
	}

	private void hideAllCalender() {
		isShowing = false;
		float tempY = middleMonthView.getChosenY();
		float y = HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE;
		pace = tempY / y;
		timerPaused = false;
	}

	private int rawPointY = 0;
	private boolean doNotMove = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			rawPointY = (int) event.getRawY();
			if (v.getId() == R.id.layout_calendarview_calendar_panel) {
				if (isShow == true) {
					doNotMove = true;
				} else {
					doNotMove = false;
					consumed = true;
				}
			} else if (v.getId() == R.id.layout_calendarview_schedule_panel) {
				if (isShow == true) {
					consumed = true;
					doNotMove = false;
				} else {
					doNotMove = true;
				}
			} else {
				consumed = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (v.getId() == R.id.layout_calendarview_calendar_panel) {
				// A drag on the calendar panel starts from the hide height and one on the schedule
				// starts from the show height. The finger's travel is added and the result is
				// clamped to that range.
				int tempY = (int) event.getRawY() + HEADER_HEIGHT_HIDE
						- rawPointY;
				if (tempY > HEADER_HEIGHT_HIDE && tempY < HEADER_HEIGHT_SHOW) {
					setCalendarPanelHeight(tempY);
				} else if (tempY <= HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(HEADER_HEIGHT_HIDE);
				} else {
					setCalendarPanelHeight(HEADER_HEIGHT_SHOW);
				}
				consumed = true;
			} else if (v.getId() == R.id.layout_calendarview_schedule_panel) {

				int tempY = (int) event.getRawY() + HEADER_HEIGHT_SHOW
						- rawPointY;
				if (tempY < HEADER_HEIGHT_SHOW && tempY > HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(tempY);
				} else if (tempY <= HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(HEADER_HEIGHT_HIDE);
				} else {
					setCalendarPanelHeight(HEADER_HEIGHT_SHOW);
				}
				consumed = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!doNotMove) {
				if (isShow) {
					// Releasing settles the panel with a 50 px threshold. When shown, lifting 80
					// px above the down point hides it, and anything less springs back to shown;
					// the hidden case mirrors this downward.
					if (rawPointY - event.getRawY() > 50) {
						hideAllCalender();
					} else {
						showAllCalender();
					}
				} else {
					if (event.getRawY() - rawPointY > 50) {
						showAllCalender();
					} else {
						hideAllCalender();
					}
				}
			}
			consumed = true;
		}
		return consumed;
	}
}
