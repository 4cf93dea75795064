/*
 * One test starts MainActivity on a phone with two calls and one sent SMS. It checks that the
 * start creates and fills ZIELNETZDB, stores an AndId and starts ServiceController. It then checks
 * that the two buttons start Statistik and Einstellungen.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startFillsTheDatabaseAndOpensStatistikAndEinstellungen() {
		Phone phone = new Phone();
		// Dates lie shortly before now, so the entries are part of the call log and SMS store when
		// the app reads them.
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 75, System.currentTimeMillis() - 60000);
		phone.call("030 123456", CallLog.Calls.INCOMING_TYPE, 30, System.currentTimeMillis() - 30000);
		phone.sentSms("+491601234567", "hallo", System.currentTimeMillis() - 10000);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(Phone.app(), MainActivity.getAppContext());
		File db = Phone.app().getDatabasePath("ZIELNETZDB");
		assertTrue(db.exists());
		// The fill finishes only after MainActivity is set up, so the test polls while running the
		// main looper.
		Phone.until(() -> Phone.count("CALLS") == 2 && Phone.count("SMS") == 1);
		assertEquals(0, Phone.count("CONTACTS"));
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(main).getString("AndId", null));
		// The first service MainActivity starts is ServiceController.
		assertEquals(ServiceController.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		main.findViewById(R.id.buttonStatistik).performClick();
		assertEquals(Statistik.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonEinstellungen).performClick();
		assertEquals(Einstellungen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
