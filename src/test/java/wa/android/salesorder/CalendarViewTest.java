/*
 * Drives a CalendarView placed alone in a plain activity and checks which day each month view
 * marks, what its listener hears from taps and scrolls, and that its timer thread ends once the
 * view leaves the screen. A second test builds three commodity adapters and a grid with no host
 * screen. Month views are looked up by the id year*13+month, with months zero-based as in
 * java.util.Calendar.
 */
package wa.android.salesorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import wa.android.saleorder.adapter.EditableCommidityAdapter;
import wa.android.saleorder.adapter.OrderCommodityListAdapter;
import wa.android.saleorder.adapter.commoditySelectedAdapter;
import wa.android.saleorder.data.CommodityDetail;
import wa.android.salesorder.view.CalendarView;
import wa.android.salesorder.view.MonthlyCalendarView;
import wa.android.salesorder.view.WaSimpleGridView;

/** J23 calendar view, and the module's other unused public parts. */
public class CalendarViewTest extends AppTestBase {

	/** The chosen day numbers of a month view. */
	private static String chosen(View month) {
		// A day counts as chosen when its background mark is visible; each chosen date is appended
		// with a trailing space, so one mark on the 14th reads "14 ".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) month).getChildCount(); i++) {
			View day = ((ViewGroup) month).getChildAt(i);
			View mark = day.findViewById(R.id.layout_dayitem_background);
			if (mark != null && mark.getVisibility() == View.VISIBLE) {
				s.append(((TextView) day.findViewById(R.id.layout_dayitem_date)).getText()).append(' ');
			}
		}
		return s.toString();
	}

	private static void tap(View scroll, float x, float y) {
		// A down and an up at the same point 50 ms apart, with no move between them, so the scroll
		// panel takes it as a tap rather than a scroll.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void calendarShowsTheMonthSetAndReportsTheDayTapped() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The threads alive before the view exists: the one named Timer- that appears after the
		// constructor is the view's timer, kept so the end of the test can check that it stops.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		CalendarView calendar = new CalendarView(activity);
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
		activity.setContentView(calendar);
		// Lets the posted layout and scroll work run before the month views are looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Calendar today = Calendar.getInstance();
		// Today's month view; e.g. May 2025 would have id 2025*13+4 = 26329. With no date set it
		// marks only today.
		View thisMonth = calendar.findViewById(today.get(Calendar.YEAR) * 13 + today.get(Calendar.MONTH));
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + " ", chosen(thisMonth));

		List<Integer> tapped = new ArrayList<Integer>();
		List<String> months = new ArrayList<String>();
		calendar.setOnCalendarItemClickListener(new CalendarView.onCalenderItemClickListener() {
			@Override
			public void onCalenderItemClick(int day) {
				tapped.add(day);
			}

			@Override
			public void onMonthNow(int year, int month) {
				months.add(year + "/" + month);
			}
		});
		// Month 4 is May, zero-based.
		calendar.setDate(2025, 4, 14);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		MonthlyCalendarView may = (MonthlyCalendarView) calendar.findViewById(2025 * 13 + 4);
		View scroll = calendar.findViewById(R.id.layout_calendarview_calendar_scrollpanel);
		// setDate scrolls its month to the top of the panel, so the month's own coordinates match
		// the panel's visible ones for the taps below.
		assertEquals(scroll.getScrollY(), may.getTop());
		assertEquals("14 ", chosen(may));

		// May 2025 starts on a Thursday: Tuesday the 20th is in the fourth row, second column.
		View cell = ((ViewGroup) may).getChildAt(3 + 19);
		// Index 22 is 3 blank cells before Thursday plus 19 days; 22/7 = 3 gives the row and 22%7
		// = 1 the column.
		tap(scroll, cell.getLeft() + 5, cell.getTop() + 5);
		assertEquals("[20]", tapped.toString());
		assertEquals("20 ", chosen(may));

		// August 2026 starts on a Saturday and fills six rows: a tap in its bottom margin, or in its
		// last row just past the seventh column, is outside the grid.
		calendar.setDate(2026, 7, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		MonthlyCalendarView august = (MonthlyCalendarView) calendar.findViewById(2026 * 13 + 7);
		// The 1st at index 5 (Saturday) puts the 31st at 5+30 = 35, the first cell of the sixth
		// row.
		View monday31 = ((ViewGroup) august).getChildAt(35);
		// One pixel above the month's bottom edge, below the last row: reported as -1.
		tap(scroll, 5, august.getMonthHeight() - 1);
		// Column 6 starts at 6 cell widths, so getLeft()/6*7 is 7 widths; one pixel more is past
		// the grid's right edge on the row of the 31st, also reported as -1.
		tap(scroll, ((ViewGroup) august).getChildAt(6).getLeft() / 6 * 7 + 1, monday31.getTop() + 5);
		assertEquals("[20, -1, -1]", tapped.toString());

		// Scrolled down from November 2026 (the path its scroll view calls): December, then January 2027.
		calendar.setDate(2026, 10, 1);
		months.clear();
		// Each call moves one month down and reports the new month: 10 gives 11, then 11 wraps to
		// 0 of the next year.
		calendar.onLongScroll(false);
		calendar.onLongScroll(false);
		assertEquals("[2026/11, 2027/0]", months.toString());

		// Taken off the screen, the view stops its timer.
		activity.setContentView(new View(activity));
		// Replacing the content view detaches the calendar; the join waits up to 10 s for the
		// timer thread to end.
		timer.join(10000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void unusedAdaptersAndGridInflateTheirRows() {
		// These views need only a context, so a bare activity hosts them.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommodityDetail c = new CommodityDetail();
		c.name = "山泉饮用天然水 350ml";
		List<CommodityDetail> list = Collections.singletonList(c);
		commoditySelectedAdapter selected = new commoditySelectedAdapter(activity, true);
		selected.setList(list);
		EditableCommidityAdapter editable = new EditableCommidityAdapter(activity);
		editable.setList(list);
		OrderCommodityListAdapter inOrder = new OrderCommodityListAdapter(activity, false);
		inOrder.setList(list);
		// The name view id of each adapter's row, in the same order as the adapters array.
		int[] names = { R.id.item_commodityselected_name_text, R.id.item_editable_commoditylist_name, R.id.item_commoditylist_inorder_name };
		BaseAdapter[] adapters = { selected, editable, inOrder };
		for (int i = 0; i < adapters.length; i++) {
			assertEquals(1, adapters[i].getCount());
			// A null convertView makes each adapter inflate a new row for position 0.
			assertEquals(c.name, ((TextView) adapters[i].getView(0, null, null).findViewById(names[i])).getText().toString());
		}
		// Built with just these arguments the grid has no children.
		assertEquals(0, new WaSimpleGridView(activity, 80, 8).getChildCount());
	}
}
