/*
 * Provides a vertical scroll view whose content is split into three stacked bands, top, middle and
 * bottom, with sizes set through setHeight, and which snaps between them. Touches scroll the view
 * only after setScrollMode(true), and listener callbacks run only after setOnLongScrollListener.
 * On release the view reports moves and taps. autoRelocate, called repeatedly by the owner, nudges
 * the position one pixel per call toward a band edge, then fires onAutoLocationCompleted. isReady
 * makes most of these end callbacks fire once until setReady is called.
 */
package wa.android.salesorder.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ControllableScrollView extends ScrollView {
	private boolean enableScroll;
	private boolean isReady = true;
	private onLongScrollListener mListener;
	private boolean isListenerSet = false;
	private int top, middle, bottom, height;
	private int startY;
	private int lastY;
	private Context context;
	private Handler handler;
	private int year, month;

	public ControllableScrollView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		setVerticalScrollBarEnabled(false);

		// Bound to the constructing thread's looper, so the delayed onLongScroll calls posted from
		// worker threads run on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mListener.onLongScroll(true);
					break;
				case 1:
					mListener.onLongScroll(false);
					break;
				}
			}
		};

	}

	public void setScrollMode(boolean isScrollEnable) {
		enableScroll = isScrollEnable;
	}

	public void setOnLongScrollListener(onLongScrollListener listener) {
		mListener = listener;
		isListenerSet = true;
	}

	public void setHeight(int top, int middle, int bottom) {
		this.top = top;
		this.middle = middle;
		this.bottom = bottom;
		height = this.top + this.middle + this.bottom;
	}

	public void reLocate(boolean direction) {
		if (direction)
			scrollTo(0, getScrollY() + top);
		else
			scrollTo(0, top);
	}

	public void scrollTo(int Y) {
		scrollTo(0, Y);
	}

	/**
	 * With top 100 and middle 300: Y 30 steps to 29 toward 0, Y 180 steps to 179 toward 100, and Y
	 * 320 steps to 321 toward 400. At 0, or at 400 and beyond, it reports completion once, then
	 * calls onLongScroll after 20ms.
	 */
	public void autoRelocate() {
		final int Y = getScrollY();
		// 滑动完成，调整
		if (Y < top / 2) {// 如果小于高度的一半，那么就移动到0
			if (Y > 0) {
				scrollTo(0, Y - 1);
			} else {
				if (isReady) {
					isReady= false;
					mListener.onAutoLocationCompleted(top, 1);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
			
		} else if (Y >= top / 2 && Y < top + middle / 2) { // if is between
															// value from top/2
															// to top+mid/2 ,
															// then scroll to
															// top
			if (Y > top) {
				scrollTo(0, Y - 1);
			} else if (Y < top) {
				scrollTo(0, Y + 1);
			} else {
				scrollTo(0, top);
				// Unlike the two outer ends, this case is not gated by isReady, so it fires on
				// every call made while resting at top.
				mListener.onAutoLocationCompleted(middle, 2);
			}
		} else {
			if (Y < top + middle) {
				// lastY equal to Y means the last step did not move the view, for example when the
				// content ends before top + middle, so the view settles here.
				if (lastY != Y) {
					scrollTo(0, Y + 1);
					lastY = Y;
				} else {// 如果当前的Y位置滑动结束，则要进行Y加载等操作
					if (isReady) {
						isReady = false;
						mListener.onAutoLocationCompleted(bottom, 3);
						mListener.onLongScroll(false);

					}

				}
			} else {
			if (isReady) {
					isReady = false;
					mListener.onAutoLocationCompleted(bottom, 3);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(1);
						}
					}).start();

					

				}
			}
		}
		
	}

	public void setReady() {
		isReady = true;
	}

	public boolean onInterceptTouchEvent(MotionEvent mv) {
		return false;
	}

	public void fling(int velocityY) {
		// The velocity is discarded and fling(0) runs instead, so a release never coasts and
		// autoRelocate can take over from the release position.
		super.fling(0);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (enableScroll) {
			if (isListenerSet) {
				int actionType = event.getAction();
				if (actionType == MotionEvent.ACTION_DOWN) {
					startY = getScrollY();
				} else if (actionType == MotionEvent.ACTION_UP) {// picked up or
																	// pushed up
					if (startY != getScrollY()) {// moved
						mListener.onLocationChanged();
					}

					// A move under 10 pixels also counts as a tap, so a 5-pixel drag fires both
					// onLocationChanged and onAreaClick.
					if (Math.abs(startY-getScrollY())<10) {
						mListener.onAreaClick((int) event.getX(),
								(int) event.getY());
					}
				} else {
					int Y = getScrollY();
					
					// Reaching the bottom band during a drag only clears isReady, without any
					// callback.
					if (Y >= height - bottom) {
						if (isReady) {
							isReady = false;
						}
					} else if (Y == 0) {
						if (isReady) {
							isReady = false;
							mListener.onLongScroll(true);
						}
					}

				}
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	interface onLongScrollListener {
		void onAreaClick(int x, int y);

		/*
		 * 用于滚动回弹执行完成的回调
		 */
		void onAutoLocationCompleted(int offset,int currentLocation);
		
		void onLongScroll(boolean isUp);
		
		void onLocationChanged();
	}
}
