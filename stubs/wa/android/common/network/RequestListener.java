package wa.android.common.network;

/**
 * Stand-in for the platform's request callback: exactly one of the two methods is called per
 * request, later and on the main thread.
 */
public interface RequestListener {
	void onRequested(WARequestVO requestVO);

	void onRequestFailed(int code);
}
