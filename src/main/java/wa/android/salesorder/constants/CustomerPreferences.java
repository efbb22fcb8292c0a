/*
 * Two string keys; each value is its field name without the underscore.
 */
package wa.android.salesorder.constants;

public class CustomerPreferences {
	public static final String CUSTOMER_ID = "CUSTOMERID";
	public static final String CUSTOMER_NAME = "CUSTOMERNAME";
}
