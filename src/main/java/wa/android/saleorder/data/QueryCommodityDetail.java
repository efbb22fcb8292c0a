/*
 * A commodity entry from a query, with every field a String that starts empty, including a
 * collected flag and brand, product line and org strings. deNULL restores empty strings after null
 * assignments.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class QueryCommodityDetail implements Serializable
{
	public String iconid = "";
	public String id = "";
	public String iscollected = "";
	public String name = "";
	public String code = "";
	public String currency = "";
	public String price = "";
	public String priceacc = "";
	public String unit = "";
	public String stdprice = "";
	public String stock = "";
	public String stockacc = "";
	public String brand = "";
	public String productline = "";
	public String org = "";
	public String stdpshow = "";
	public String stocktype = "";
	/**
	 * Sets each of the seventeen fields to an empty string if it is null and leaves non-null
	 * values alone. Running it again changes nothing.
	 */
	public void deNULL(){
		if (iconid == null)
			iconid = "";
		if (id == null)
			id = "";
		if (iscollected == null)
			iscollected = "";
		if (name == null)
			name = "";
		if (code == null)
			code = "";
		if (currency == null)
			currency = "";
		if (price == null)
			price = "";
		if (priceacc == null)
			priceacc = "";
		if (unit == null)
			unit = "";
		if (stdprice == null)
			stdprice = "";
		if (stock == null)
			stock = "";
		if (stockacc == null)
			stockacc = "";
		if (brand == null)
			brand = "";
		if (productline == null)
			productline = "";
		if (org == null)
			org = "";
		if (stdpshow == null)
			stdpshow = "";
		if (stocktype == null)
			stocktype = "";
	}
}
