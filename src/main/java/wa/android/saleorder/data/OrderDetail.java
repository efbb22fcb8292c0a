/*
 * Summary row of an order, holding number, date, status and totals as strings.
 */
package wa.android.saleorder.data;

public class OrderDetail {

    public String orderno;
    public String date;
    public String status;
    public String total;
    public String totalshow;
    public String accuracy;
    public String currency;
    public String id;

    public String listtotal;


    /**
     * Copies all nine fields into a new instance.
     */
    public OrderDetail copy() {
        OrderDetail c = new OrderDetail();
        c.total = this.total;
        c.accuracy = this.accuracy;
        c.currency = this.currency;
        c.date = this.date;
        c.id = this.id;
        c.listtotal = this.listtotal;
        c.status = this.status;
	  	c.orderno=this.orderno;
        c.totalshow = this.totalshow;
        return c;
    }

}
