/*
 * Two int codes, 0 for commodity history and 1 for order history.
 */
package wa.android.salesorder.tools;

public class SearchHistoryUtil {
	public static final int COMMODITY_HISTORY = 0;
	public static final int ORDER_HISTORY = 1;
}
