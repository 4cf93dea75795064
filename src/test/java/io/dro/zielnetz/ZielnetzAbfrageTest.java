/*
 * Checks the lookup of unknown numbers' networks at a local ZielnetzServer, which the JVM's HTTP
 * proxy settings put in the path of every plain HTTP request. The @Before method logs three
 * outgoing calls, with numbers in three formats, and one SMS. The account is keyed by the AndId
 * preference and has no queries unless a test tops it up. One test pays for a lookup and checks
 * the stored networks and counts; the other has no queries and ends at the offer wall.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zielnetz.server.ZielnetzServer;

/** The unknown numbers looked up at the Zielnetz server (the stand-in, reached as a proxy). */
@RunWith(RobolectricTestRunner.class)
public class ZielnetzAbfrageTest {

	Phone phone;
	ZielnetzServer server;

	@Before
	public void unbekannteNummern() throws Exception {
		// Port 0 lets the system choose a free port, and getPort reads back the one in use.
		server = new ZielnetzServer(0);
		// The app's plain http URLs now go through this loopback address, so they reach the server
		// without being changed.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		phone = new Phone();
		long samstag = Phone.rechnungstag();
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 75, samstag);
		phone.call("030 1234567", CallLog.Calls.OUTGOING_TYPE, 61, samstag + 60000);
		phone.call("+43 664 1234567", CallLog.Calls.OUTGOING_TYPE, 30, samstag + 120000);
		phone.sentSms("0171 1234567", "hallo", samstag + 180000);
	}

	@After
	public void ohneProxy() {
		// Cleared after each test, so no later test sends its requests to the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** "Anzeigen" in the dialog that Statistik shows for unknown numbers. */
	static AlertDialog anzeigen() {
		// The positive button of the current dialog must read Anzeigen; the dialog returned is the
		// one that tapping it opens, the list of numbers.
		assertEquals("Anzeigen", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void zielnetzeAbrufenStoresTheNetworksAndTakesOneQuery() {
		MainActivity main = phone.start();
		String konto = PreferenceManager.getDefaultSharedPreferences(main).getString("AndId", null);
		// The server keys accounts by this id; 5 queries are enough for one lookup.
		server.giveQueries(konto, 5);
		Statistik s = phone.statistik(main);
		assertEquals("Min: 3", StatistikTest.text(s, R.id.TextViewUN));
		anzeigen();
		// Tapping the list dialog's positive button starts the lookup.
		Phone.tap(DialogInterface.BUTTON_POSITIVE);

		DatabaseHelper db = DatabaseHelper.getInstance();
		// The server places only German mobile prefixes and answers ER for anything else, yet the
		// other two numbers are stored as FN and IN.
		assertEquals("D1 Telekom", db.getNetzFromDB("0171 1234567", true));
		assertEquals("FN", db.getNetzFromDB("0301234567", false));
		assertEquals("IN", db.getNetzFromDB("+436641234567", false));
		// One query is taken for all three numbers: 5 - 1 = 4.
		assertEquals(4, server.queriesLeft(konto));
		assertEquals("Min: 1", StatistikTest.text(s, R.id.TextViewD1));
		assertEquals("Min: 0", StatistikTest.text(s, R.id.TextViewUN));
	}

	@Test
	public void accountWithoutQueriesOffersTheOfferWall() {
		MainActivity main = phone.start();
		Statistik s = phone.statistik(main);
		AlertDialog nummern = anzeigen();
		// Tapping a number opens the contacts editor to insert or edit it, filled in with that
		// number.
		shadowOf(nummern.getListView()).performItemClick(0);
		Intent editor = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
		assertEquals(s.unbekannteNummernArray.get(0), editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// Statistik opened again asks again
		s = phone.statistik(main);
		anzeigen();
		// With the account at 0 queries, the lookup ends in the balance dialog, and its positive
		// button opens the offer wall with AndId as the user id.
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		AlertDialog konto = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Zielnetz Kontostand!", shadowOf(konto).getTitle());
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		Intent offerWall = shadowOf(s).getNextStartedActivity();
		assertEquals(OfferWallActivity.class.getName(), offerWall.getComponent().getClassName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		assertEquals(prefs.getString("AndId", null), offerWall.getStringExtra(SponsorPayPublisher.EXTRA_USERID));
		// Nothing was looked up, so the number has no stored contact.
		assertFalse(DatabaseHelper.getInstance().contactIsInDB("0171 1234567"));
	}
}
