package alvirex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatFields {

	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// the 'Z' suffix says UTC, so the time is written in UTC
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	// synchronized: SimpleDateFormat is not thread-safe and this one is shared
	public static synchronized String getDateTimeField(Date dateTime) {
		return dateTimeFormat.format(dateTime);
	}
	
	/**
	 * Negative amounts become "0.00"; Locale.US keeps the dot, e.g. 3.456f gives "3.46".
	 */
	public static String getAmountField(float amount) {
		return (amount < 0)? "0.00" : String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * Whole units only: 12 gives "12.00", and negatives give "0.00".
	 */
	public static String getAmountField(int amount) {
		return (amount < 0)? "0.00" : String.format("%d.00", amount);
	}
}
