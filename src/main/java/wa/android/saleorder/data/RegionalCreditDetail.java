/*
 * Root of the credit tree, holding two name strings and an initially empty list of
 * pLineCreditDetail.
 */
package wa.android.saleorder.data;

import java.util.ArrayList;
import java.util.List;

public class RegionalCreditDetail {
public String ssname;
public String crgname;
public List<pLineCreditDetail> lineList=new ArrayList<pLineCreditDetail>();
}
