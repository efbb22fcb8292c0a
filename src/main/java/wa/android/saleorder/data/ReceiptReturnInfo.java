/*
 * A selectable id/value option whose isChosen flag starts false.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class ReceiptReturnInfo implements Serializable
{
	public String id;
	public String value;
	public boolean isChosen=false;
}
