/*
 * Holds one commodity line of a sales order as strings, with count as the only numeric field.
 * Every String field except unitid starts as an empty string. copy produces an independent
 * duplicate. deNull brings fields back to empty strings after null assignments, so later String
 * method calls on them do not throw NullPointerException.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class CommodityDetail implements Serializable {
    public String id = "";
    public String iconid = "";
    public String name = "";
    public String code = "";
    public String currency = "";
    public String price = "";
    public String priceacc = "";
    public String unit = "";
    public String stock = "";
    public String stockacc = "";
    public String stdshow = "";
    public String sumshow = "";
    public String sum = "";
    public String sumacc = "";
    public String stdprice = "";
    public String accuracy = "";
    public String countacc = "";
    public String priceshow = "";
    public String countString = "";
    public String countshow = "";
    /**
     * The quantity as a float. countString and countshow are separate strings, and copy carries
     * all three across.
     */
    public float count = 0;
    public String taxrat = "";
    public String pricenotax = "";
    public String stdpricenotax = "";

    /**
     * Unlike the other strings, unitid has no initial value and deNull does not touch it, so it
     * can stay null.
     */
    public String unitid;
    public String stocktype = "";

    /**
     * Builds a new instance and assigns all 26 fields one by one. Since each field is a String or
     * a float, changing the copy never affects the original.
     */
    public CommodityDetail copy() {
        CommodityDetail c = new CommodityDetail();
        c.code = code;
        c.currency = currency;
        c.iconid = iconid;
        c.id = id;
        c.name = name;
        c.price = price;
        c.priceacc = priceacc;
        c.priceshow = priceshow;
        c.stock = stock;
        c.stockacc = stockacc;
        c.unit = unit;
        c.count = count;
        c.countString = countString;
        c.countacc = countacc;
        c.stdshow = stdshow;
        c.sumshow = sumshow;
        c.sum = sum;
        c.sumacc = sumacc;
        c.stdprice = stdprice;
        c.taxrat = taxrat;
        c.stdpricenotax = stdpricenotax;
        c.pricenotax = pricenotax;
        c.stocktype = stocktype;
        c.unitid = unitid;
        c.accuracy = accuracy;
        c.countshow = countshow;
        return c;
    }


    /**
     * Replaces each null String field with an empty string and leaves non-null values and the
     * float count unchanged. unitid is not checked. Calling it again changes nothing.
     */
    public void deNull() {
        if (id == null)
            id = "";
        if (iconid == null)
            iconid = "";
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
        if (stock == null)
            stock = "";
        if (stockacc == null)
            stockacc = "";
        if (stdshow == null)
            stdshow = "";
        if (sumshow == null)
            sumshow = "";
        if (sum == null)
            sum = "";
        if (sumacc == null)
            sumacc = "";
        if (stdprice == null)
            stdprice = "";
        if (accuracy == null)
            accuracy = "";
        if (countacc == null)
            countacc = "";
        if (priceshow == null)
            priceshow = "";
        if (countString == null)
            countString = "";
        if (countshow == null)
            countshow = "";
        if (taxrat == null)
            taxrat = "";
        if (stdpricenotax == null)
            stdpricenotax = "";
        if (pricenotax == null)
            pricenotax = "";
        if (stocktype == null)
            stocktype = "";
    }
}
