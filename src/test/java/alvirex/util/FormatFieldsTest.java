package alvirex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** J21: the payment fields. */
public class FormatFieldsTest {

	@Test
	public void dateTimeField() {
		Calendar zeit = Calendar.getInstance();
		zeit.set(2026, Calendar.DECEMBER, 6, 9, 5, 3);
		assertEquals("2026-12-06T09:05:03Z", FormatFields.getDateTimeField(zeit.getTime()));
	}

	@Test
	public void amountFieldsRoundAndNeverGoBelowZero() {
		assertEquals("3.46", FormatFields.getAmountField(3.456f));
		assertEquals("0.00", FormatFields.getAmountField(-0.5f));
		assertEquals("12.00", FormatFields.getAmountField(12));
		assertEquals("0.00", FormatFields.getAmountField(-3));
	}
}
