/*
 * Holds a cmode string and an initially empty list of CreditDetail, the leaves of the credit tree.
 */
package wa.android.saleorder.data;

import java.util.ArrayList;
import java.util.List;

public class cGroupCreditDetail {
	public String cmode;
	public List<CreditDetail> creditList=new ArrayList<CreditDetail>();
}
