/*
 * Plain holder for one set of credit amounts, with its currency, display strings and an accuracy
 * string.
 */
package wa.android.saleorder.data;

public class CreditDetail {
	public String creditlast;
	public String creditsum;
	public String creditused;
	public String currency;
	public String lastshow;
	public String usedshow;
	public String accurancy;
}
