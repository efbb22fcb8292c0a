/*
 * Holds a single string constant whose value repeats its own name.
 */
package wa.android.salesorder.constants;

public class ComponentIds{
	public static final String WA00030 = "WA00030";
}
