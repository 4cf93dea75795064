/*
 * Tests for Statistik's minute and SMS counts per network. Before each test a fixed tariff is
 * written to the default preferences: 60/60 steps, D1 limits, D2 flats, a weekend flat, a mailbox
 * number and a free number. Nine calls and three SMS are placed around the last Saturday.
 * mitZielnetzen inserts CONTACTS rows so the numbers have networks without a lookup; the other
 * tests leave them unknown. Most tests start the app, open Statistik and read its TextViews, and
 * some change tables or the period first.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatistikTest {

	Phone phone;
	long samstag;

	@Before
	public void tarifUndTelefon() {
		phone = new Phone();
		// Must run before the calls are added, since it sets the billing day that puts Saturday
		// inside the period.
		samstag = Phone.rechnungstag();
		SharedPreferences.Editor tarif = PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit();
		// 60/60 rounds each call up to whole minutes: 75 s gives 2 min and 45 s gives 1 min.
		tarif.putString("taktung", "60/60");
		// A limit of 1 minute for D1, so the 3 D1 minutes run over it.
		tarif.putString("D1", "1");
		tarif.putBoolean("FlatD2", true);
		tarif.putBoolean("CBwochenendflat", true);
		tarif.putBoolean("WeFlatEP", true);
		// the weekend flat from Friday 18:30: Saturday 10:00 lies within it
		tarif.putString("WeFlatStartTag", "Freitag");
		tarif.putString("WeFlatStartZeit", "1830");
		// Calls to this mailbox number and to the free number are not counted.
		tarif.putString("mobilboxnr", "0170 3333333");
		tarif.putString("kostenloseNummern", "01609999999");
		tarif.putString("D1Sms", "1");
		tarif.putBoolean("SmsFlatD2", true);
		tarif.commit();
		int out = CallLog.Calls.OUTGOING_TYPE;
		// Calls are one minute apart from Saturday 10:00 on, so their order is fixed.
		phone.call("0171 1234567", out, 75, samstag);
		phone.call("0172 1234567", out, 30, samstag + 60000);
		phone.call("0177 1234567", out, 200, samstag + 120000);
		phone.call("0170 3333333", out, 100, samstag + 180000);
		phone.call("01609999999", out, 100, samstag + 240000);
		phone.call("030 1234567", out, 61, samstag + 300000);
		phone.call("0171 1234567", CallLog.Calls.INCOMING_TYPE, 300, samstag + 360000);
		phone.call("0171 1234567", out, 45, samstag + 420000);
		// Ten days before the Saturday, so this call is outside the default period; the
		// date-picker test picks it alone.
		phone.call("0171 1234567", out, 130, samstag - 10 * 86400000L);
		// 200 characters count as two SMS, which takes D1 over its SMS limit of 1.
		phone.sentSms("+49 171 1234567", "x".repeat(200), samstag + 1000);
		phone.sentSms("0172 1234567", "hallo", samstag + 2000);
		phone.sentSms("0172 1234567", "tschuess", samstag + 3000);
	}

	/** Statistik opened from the started app, the numbers' networks known from the Zielnetz server. */
	Statistik mitZielnetzen() {
		MainActivity main = phone.start();
		// CONTACTS rows use the stored number form, 0049 for mobile numbers, and must exist before
		// Statistik opens.
		DatabaseHelper db = DatabaseHelper.getInstance();
		db.execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491711234567','D1','Telekom')");
		db.execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491721234567','D2','Vodafone')");
		db.execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491771234567','EP','E-Plus')");
		db.execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('0301234567','FN','')");
		return phone.statistik(main);
	}

	/**
	 * Throws ClassCastException if the id is no TextView.
	 */
	static String text(Statistik s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void callMinutesPerNetworkWithLimitsFlatsAndTaktung() {
		Statistik s = mitZielnetzen();
		// 75 s and 45 s in 60/60 steps: 3 min against a limit of 1, the 2 min over it count for "Alle"
		assertEquals("Min: 3 / 1", text(s, R.id.TextViewD1));
		ProgressBar d1 = (ProgressBar) s.findViewById(R.id.ProgressBarStatD1);
		// With a 1-minute limit both values are 60, so a limit that is overrun shows as a full bar
		// rather than past its end.
		assertEquals(60, d1.getMax());
		assertEquals(60, d1.getProgress());
		// 30 s rounds up to 1 min, marked as flat.
		assertEquals("Min: 1 (Flat)", text(s, R.id.TextViewD2));
		// weekend flat for E-Plus, free mailbox and free number: not counted
		assertEquals("Min: 0", text(s, R.id.TextViewEP));
		assertEquals("Min: 0", text(s, R.id.TextViewUN));
		// The 61 s landline call rounds up to 2 min.
		assertEquals("Min: 2", text(s, R.id.TextViewFN));
		// 4 is the 2 min over the D1 limit plus the 2 min of the 030 call; flat and free minutes
		// add nothing.
		assertEquals("Min: 4", text(s, R.id.TextViewGE));
	}

	/** A day at least the days given before the Saturday, on the 28th or earlier of its month. */
	static Calendar tagVorSamstag(int tage) {
		// Steps back past day 28 so the day is valid for the capped billing day: a 30th becomes
		// the 28th.
		Calendar tag = Phone.samstag();
		tag.add(Calendar.DATE, -tage);
		while (tag.get(Calendar.DAY_OF_MONTH) > 28)
			tag.add(Calendar.DATE, -1);
		return tag;
	}

	@Test
	public void anotherPeriodChosenWithTheDatePickers() {
		Statistik s = mitZielnetzen();
		Calendar von = tagVorSamstag(12);
		Calendar bis = tagVorSamstag(1);
		// Menu item 1 opens a date picker for the start. Confirming it opens the one for the end,
		// so the loop fills both in turn.
		Phone.menu(s, 1);
		for (Calendar tag : new Calendar[] { von, bis }) {
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tag.get(Calendar.YEAR), tag.get(Calendar.MONTH), tag.get(Calendar.DAY_OF_MONTH));
			Phone.tap(DialogInterface.BUTTON_POSITIVE);
		}
		// The period is shown as d.M.yyyy without zero padding, with months counted from 1 instead
		// of Calendar's 0.
		assertEquals(von.get(Calendar.DAY_OF_MONTH) + "." + (von.get(Calendar.MONTH) + 1) + "." + von.get(Calendar.YEAR) + "-" + bis.get(Calendar.DAY_OF_MONTH) + "." + (bis.get(Calendar.MONTH) + 1) + "." + bis.get(Calendar.YEAR), text(s, R.id.TextViewDatum));
		// only the call ten days before: 130 s are 3 min in 60/60 steps
		assertEquals("Min: 3 / 1", text(s, R.id.TextViewD1));
		assertEquals("Min: 0 (Flat)", text(s, R.id.TextViewD2));
		// 3 minutes against a D1 limit of 1 leave 2 min.
		assertEquals("Min: 2", text(s, R.id.TextViewGE));
		// No SMS falls in that period, so D1 shows 0 against its limit of 1.
		assertEquals("SMS: 0 / 1", text(s, R.id.TextViewD1SMS));
		// a period's end in February of a leap year
		assertEquals(29, s.correctCriticalDay(31, 2, 2028));
		assertEquals(28, s.correctCriticalDay(31, 2, 2100));
	}

	@Test
	public void neuEinlesenFillsCallsAndSmsAgain() {
		MainActivity main = phone.start();
		Statistik s = phone.statistik(main);
		// Without networks every counted call is in TextViewUN: 2 + 1 + 4 + 2 + 1 = 10 min,
		// leaving out the mailbox, the free number and the incoming call.
		assertEquals("Min: 10", text(s, R.id.TextViewUN));
		// Empties CALLS and removes the 200-character SMS, the only one stored with laenge 2.
		DatabaseHelper.getInstance().execSQL("DELETE FROM CALLS");
		DatabaseHelper.getInstance().execSQL("DELETE FROM SMS WHERE laenge = 2");
		// a call in the call log that no change notice reported
		phone.calls.rows.add(new Object[] { 10L, null, samstag + 480000, 600, "0151 7654321", CallLog.Calls.OUTGOING_TYPE });
		// Menu item 3 asks first, and the positive button starts the reread.
		Phone.menu(s, 3);
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		// 9 calls plus the added row make 10, and all 3 SMS are back.
		Phone.until(() -> Phone.count("CALLS") == 10 && Phone.count("SMS") == 3);
		// The added 600 s are 10 more minutes: 10 + 10 = 20.
		Phone.until(() -> text(s, R.id.TextViewUN).equals("Min: 20"));
		// the fill showed its progress and closed it
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !((ProgressDialog) d).isIndeterminate() && !d.isShowing()));
	}

	@Test
	public void aMissingCallsTableIsReadInAgainBehindAWaitDialog() {
		MainActivity main = phone.start();
		// The table is dropped before Statistik opens, so Statistik finds CALLS missing and fills
		// it again.
		DatabaseHelper.getInstance().execSQL("DROP TABLE CALLS");
		Statistik s = phone.statistik(main);
		Phone.until(() -> Phone.count("CALLS") == 9);
		// The fill ends by closing DatabaseHelper's wait dialog.
		Phone.until(() -> !DatabaseHelper.getInstance().dialog.isShowing());
	}

	@Test
	public void aPeriodWithCallsAndNoSmsShowsZeroSmsAndTheUnknownNumbers() {
		MainActivity main = phone.start();
		DatabaseHelper.getInstance().execSQL("DELETE FROM SMS");
		// a lookup that stored no network counts as unknown
		DatabaseHelper.getInstance().execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491711234567','null','')");
		Statistik s = phone.statistik(main);
		assertEquals("SMS: 0", text(s, R.id.TextViewGESMS));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("wurde(n) noch nicht auf ihr Zielnetz überprüft"));
	}

	@Test
	public void sentSmsPerNetworkWithLimitsAndFlats() {
		Statistik s = mitZielnetzen();
		// 200 characters are two SMS, over the D1 limit of one
		assertEquals("SMS: 2 / 1", text(s, R.id.TextViewD1SMS));
		// "hallo" and "tschuess" to the D2 number count as two, marked as flat.
		assertEquals("SMS: 2 (Flat)", text(s, R.id.TextViewD2SMS));
		assertEquals("SMS: 2", text(s, R.id.TextViewGESMS));
		assertEquals("SMS: 0", text(s, R.id.TextViewUNSMS));
	}
}
