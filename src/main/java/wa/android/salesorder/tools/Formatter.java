/*
 * Formats a number, given as text or as a double, with comma groups of three and a fixed count of
 * fraction digits. Each overload appends one "0" per digit to the pattern "###,###0.", so 1234.5
 * at precision 2 gives "1,234.50". Text that fails to parse prints its trace and becomes 0.0, and
 * the String acc overloads default to precision 2.
 */
package wa.android.salesorder.tools;

import java.text.DecimalFormat;

public class Formatter {
	public static String thousandGroup(String value, int decimalPrecision) {

		String fractionPattern = ".";
		for (int i = 0; i < decimalPrecision; i++) {
			fractionPattern += "0";
		}
		double v = 0.0;
		try {
			v = Double.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DecimalFormat decimalFormat = new DecimalFormat("###,###0" + fractionPattern);
		// The pattern's last group "###0" is four digits wide, which DecimalFormat would take as
		// the grouping size; this resets it to three.
		decimalFormat.setGroupingSize(3);
		decimalFormat.setMaximumFractionDigits(decimalPrecision);
		return decimalFormat.format(v);
	}
	public static String thousandGroup(String value, String acc) {
		int decimalPrecision = 2;
		if (acc != null && !acc.equals("")) {
			String s = acc;
			// Only a dot after the first character cuts the text, so "3.00" gives 3, while ".5"
			// stays whole, fails to parse and leaves 2.
			if (acc.indexOf(".") >0) {
				s = acc.substring(0, acc.indexOf("."));
			}
			try {
				decimalPrecision = Integer.valueOf(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String fractionPattern = ".";
		for (int i = 0; i < decimalPrecision; i++) {
			fractionPattern += "0";
		}
		double v = 0.0;
		if (value != null && !value.equals("")) {
			try {
				v = Double.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		DecimalFormat decimalFormat = new DecimalFormat("###,###0" + fractionPattern);
		decimalFormat.setGroupingSize(3);
		decimalFormat.setMaximumFractionDigits(decimalPrecision);
		String formatted = decimalFormat.format(v);
		// At precision 0 the pattern ends in a bare dot, which DecimalFormat then always prints,
		// so "1,235." is cut to "1,235".
		if (formatted.endsWith(".")) {
			formatted = formatted.substring(0, formatted.indexOf("."));
		}
		return formatted;
	}

	public static String thousandGroup(double value, int decimalPrecision) {

		String fractionPattern = ".";
		for (int i = 0; i < decimalPrecision; i++) {
			fractionPattern += "0";
		}
		DecimalFormat decimalFormat = new DecimalFormat("###,###0" + fractionPattern);
		decimalFormat.setGroupingSize(3);
		decimalFormat.setMaximumFractionDigits(decimalPrecision);
		String formatted = decimalFormat.format(value);
		if (formatted.endsWith(".")) {
			formatted = formatted.substring(0, formatted.indexOf("."));
		}
		return formatted;
	}

	public static String thousandGroup(double value, String acc) {
		// Precision defaults to 2. An acc such as "3.0" gives 3.
		int decimalPrecision = 2;
		try {
			// The cast truncates, so "2.9" gives 2; a null or unparsable acc throws inside the try
			// and keeps 2.
			decimalPrecision = (int) Double.parseDouble(acc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String fractionPattern = ".";
		for (int i = 0; i < decimalPrecision; i++) {
			fractionPattern += "0";
		}
		DecimalFormat decimalFormat = new DecimalFormat("###,###0" + fractionPattern);
		decimalFormat.setGroupingSize(3);
		decimalFormat.setMaximumFractionDigits(decimalPrecision);
		String formatted = decimalFormat.format(value);
		if (formatted.endsWith(".")) {
			formatted = formatted.substring(0, formatted.indexOf("."));
		}
		return formatted;
	}
}
