/*
 * Checks FormatFields output in two ways: the date-time field stays in UTC under a German default
 * zone and when called from four threads at once, and amounts are rounded to two decimals with
 * negatives shown as zero.
 */
package alvirex.util;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The payment fields. */
public class FormatFieldsTest {

	/**
	 * Initialised before the static block below, so it holds the machine's own zone, which zone()
	 * restores after the class.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	static {
		// a machine in Germany, before FormatFields is first used
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@AfterClass
	public static void zone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void dateTimeFieldIsUtcAlsoFromSeveralThreads() throws Exception {
		// Built in UTC so the expected text does not depend on the default zone set above.
		Calendar zeit = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		zeit.set(2026, Calendar.DECEMBER, 6, 9, 5, 3);
		assertEquals("2026-12-06T09:05:03Z", FormatFields.getDateTimeField(zeit.getTime()));

		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<Future<String>>();
		for (int t = 0; t < 4; t++) {
			// Thread t formats the same moment t days later, 86400000 ms per day.
			final long day = t * 86400000L;
			results.add(threads.submit(new Callable<String>() {
				public String call() {
					Date date = new Date(zeit.getTimeInMillis() + day);
					String first = FormatFields.getDateTimeField(date);
					// Any of the 20000 repeats that differs from the first result turns into a
					// marker string that fails the assertion below.
					for (int i = 0; i < 20000; i++)
						if (!FormatFields.getDateTimeField(date).equals(first))
							return "garbled after " + first;
					return first;
				}
			}));
		}
		for (int t = 0; t < 4; t++)
			assertEquals("2026-12-0" + (6 + t) + "T09:05:03Z", results.get(t).get());
		threads.shutdown();
	}

	@Test
	public void amountFieldsRoundAndNeverGoBelowZero() {
		assertEquals("3.46", FormatFields.getAmountField(3.456f));
		assertEquals("0.00", FormatFields.getAmountField(-0.5f));
		assertEquals("12.00", FormatFields.getAmountField(12));
		assertEquals("0.00", FormatFields.getAmountField(-3));
	}
}
