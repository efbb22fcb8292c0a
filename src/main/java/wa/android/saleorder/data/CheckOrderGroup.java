/*
 * Groups the commodity lines of one order check with per-group strings such as name, org id,
 * currency and total price. The commodity list starts empty, never null.
 */
package wa.android.saleorder.data;

import java.util.ArrayList;
import java.util.List;

public class CheckOrderGroup {
	public List<CommodityDetail> commoditylist = new ArrayList<CommodityDetail>();
	
	public String totalprice;
	public String groupname;
	public String orgid;
	public String currencyid;
	public String accuracy;
	public String currency;
	public String tpshow;

}
