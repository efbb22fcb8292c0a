/*
 * Nests a six-value enum; BottomGridView declares a separate enum with equal names.
 */
package wa.android.salesorder.constants;

public class ActivityEnim {

	public static enum ActivityEnimList {
		Home, Order, Cart, Collection, Set, Publish
	};

}
