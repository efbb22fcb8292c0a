/*
 * Holds one order line as strings: name, code, prices, sums, tax rate, status, and the sent,
 * signed and returned counts with their shown forms. Every field starts empty, so a field reads
 * null only after an explicit null assignment.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class OrderLineDetail implements Serializable {
    public String name = "";
    public String code = "";
    public String taxprice = "";
    public String tshow = "";
    public String status = "";
    public String unit = "";
    public String accuracy = "";
    public String currency = "";
    public String price = "";
    public String priceshow = "";
    public String sum = "";
    public String sumshow = "";
    public String sumacc = "";
    public String countshow = "";
    public String countacc = "";
    public String sendshow = "";
    public String sendcount = "";
    public String signshow = "";
    public String signcount = "";
    public String backshow = "";
    public String backcount = "";
    public String taxrate = "";


}
