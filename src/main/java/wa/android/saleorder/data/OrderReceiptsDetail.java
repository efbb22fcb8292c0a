/*
 * Receipt and delivery details of an order, such as address, invoice heading, remark and date. All
 * fields are uninitialised nullable strings.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class OrderReceiptsDetail implements Serializable
{

	public String addressid;
	public String invoiceid;
	public String tid;
	public String aareaid;
	public String sname;
	public String total;
	public String customername;
	public String addressname;
	public String sid;
	public String invoicehead;
	public String tname;
	public String date;
	public String remark;

}
