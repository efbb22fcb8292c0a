/*
 * Middle level of the credit tree, holding a pline string and an initially empty list of
 * cGroupCreditDetail.
 */
package wa.android.saleorder.data;

import java.util.ArrayList;
import java.util.List;

public class pLineCreditDetail {
	public String pline;
	public List<cGroupCreditDetail> groupList=new ArrayList<cGroupCreditDetail>();
}
