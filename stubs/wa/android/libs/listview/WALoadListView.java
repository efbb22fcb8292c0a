package wa.android.libs.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import wa.android.salesorder.R;

/**
 * Stand-in for the platform's pull-to-refresh list: one header row (position 0) that asks for a
 * refresh when pulled down, and one footer row that asks for the next page when the list is
 * scrolled to its end or pulled up there. Each request is made once, until onRefreshComplete.
 */
public class WALoadListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		void onUpRefresh();

		void onDownRefresh();
	}

	private static final int IDLE = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4;
	private final TextView headerState;
	private final TextView footerState;
	private final float threshold;
	private OnRefreshListener listener;
	private boolean canLoad = true;
	private int state = IDLE;
	private float downY;

	public WALoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.loadlistview_header, this, false);
		View footer = inflater.inflate(R.layout.loadlistview_footer, this, false);
		headerState = (TextView) header.findViewById(R.id.loadlistviewheader_stateTextView);
		footerState = (TextView) footer.findViewById(R.id.loadlistviewfooter_stateTextView);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		threshold = 60 * getResources().getDisplayMetrics().density;
		setOnScrollListener(this);
		setState(IDLE);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	/** Returns the header and footer to idle; safe to call at any time. */
	public void onRefreshComplete() {
		setState(IDLE);
	}

	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
		setState(state);
	}

	private void setState(int s) {
		state = s;
		headerState.setText(s == REFRESHING ? R.string.Refreshing
				: s == RELEASE_TO_REFRESH ? R.string.ReleaseToRefresh : R.string.PullToRefresh);
		footerState.setText(s == LOADING ? R.string.Loading : s == RELEASE_TO_LOAD ? R.string.ReleaseToLoad
				: canLoad ? R.string.ScrollUpToLoadMore : R.string.LatestData);
	}

	private boolean busy() {
		return state == REFRESHING || state == LOADING;
	}

	/** True when there are data rows and the last one is shown. */
	private boolean atEnd() {
		return getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}

	private void load() {
		if (canLoad && !busy() && listener != null) {
			setState(LOADING);
			listener.onDownRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!busy()) {
			float dy = ev.getY() - downY;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				setState(dy > threshold && getFirstVisiblePosition() == 0 ? RELEASE_TO_REFRESH
						: dy < -threshold && canLoad && atEnd() ? RELEASE_TO_LOAD : IDLE);
				break;
			case MotionEvent.ACTION_CANCEL:
				setState(IDLE);
				break;
			case MotionEvent.ACTION_UP:
				int pulled = state;
				setState(IDLE);
				if (pulled == RELEASE_TO_REFRESH && listener != null) {
					setState(REFRESHING);
					listener.onUpRefresh();
				} else if (pulled == RELEASE_TO_LOAD) {
					load();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && atEnd()) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
