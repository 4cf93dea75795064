/*
 * Tests for ServiceController's monitors: a new sent SMS or a new call must land once in
 * ZIELNETZDB, even when the store reports changes repeatedly. Each test also counts the
 * ZielnetzWidget_UPDATE broadcasts sent after its starting point.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The running ServiceController: its SMS and call monitors. */
@RunWith(RobolectricTestRunner.class)
public class ServiceControllerTest {

	Phone phone = new Phone();

	/**
	 * Counts only broadcasts sent after index vorher, the list size taken before the change, so
	 * broadcasts from the start are left out.
	 */
	long neueUpdates(int vorher) {
		List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
		return sent.subList(vorher, sent.size()).stream().filter(i -> "ZielnetzWidget_UPDATE".equals(i.getAction())).count();
	}

	@Test
	public void aSentSmsLandsOnceInSms() {
		phone.sentSms("0171 1234567", "alt", System.currentTimeMillis() - 60000);
		MainActivity main = phone.start();
		// The service is built from the intent MainActivity started, and create registers its
		// monitors.
		Robolectric.buildService(ServiceController.class, shadowOf(main).getNextStartedService()).create();
		int vorher = shadowOf(Phone.app()).getBroadcastIntents().size();
		// 170 characters are stored with laenge 2. The number is stored as 00491717654321, with
		// separators removed and the leading 0 replaced by 0049.
		phone.sentSms("0171 765-4321", "x".repeat(170), System.currentTimeMillis());
		// further changes of the SMS store at the same moment add nothing twice
		for (int i = 0; i < 5; i++)
			Phone.app().getContentResolver().notifyChange(android.net.Uri.parse("content://sms"), null);
		Phone.until(() -> Phone.count("SMS") >= 2);
		// Waits one more second while running the looper, so that a late duplicate row would be
		// counted.
		long ende = System.currentTimeMillis() + 1000;
		Phone.until(() -> System.currentTimeMillis() > ende);
		assertEquals(2, Phone.count("SMS"));
		assertEquals(1, Phone.count("SMS WHERE nummer = '00491717654321' AND laenge = 2"));
		assertEquals(1, neueUpdates(vorher));
	}

	@Test
	public void aNewCallLandsOnceInCallsAndStatistikCountsIt() throws Exception {
		// Fixes the billing day so that calls dated on the last Saturday fall in the current
		// period.
		long samstag = Phone.rechnungstag();
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 60, samstag);
		Statistik s = phone.statistik(phone.start());
		int vorher = shadowOf(Phone.app()).getBroadcastIntents().size();
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 120, samstag + 60000);
		// 60 s and 120 s are 180 s, which TextViewUN shows as "Min: 3".
		Phone.until(() -> StatistikTest.text(s, R.id.TextViewUN).equals("Min: 3"));
		phone.call("030 1234567", CallLog.Calls.INCOMING_TYPE, 10, samstag + 120000);
		Phone.until(() -> Phone.count("CALLS") == 3);
		// Gives a duplicate insert time to happen. Two new calls must yield exactly two widget
		// updates.
		Thread.sleep(300);
		assertEquals(3, Phone.count("CALLS"));
		assertEquals(2, neueUpdates(vorher));
	}
}
