/*
 * Robolectric tests of the Einstellungen screen opened from MainActivity. The first test drives
 * the contact settings end to end. It seeds contacts and a CONTACTS row, lets a
 * ServiceController's background passes write notes, photo symbols and labels, and uses the
 * settings dialogs to switch each pass, awaiting every result with Phone.until. The second test
 * drops the calls table from the database dialog and checks that the restarted MainActivity fills
 * it again from the call log.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.RadioButton;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.robolectric.annotation.GraphicsMode;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The general settings screen and its five preferences. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {

	Phone phone = new Phone();

	PreferenceActivity einstellungen(MainActivity main) {
		main.findViewById(R.id.buttonEinstellungen).performClick();
		return Robolectric.buildActivity(Einstellungen.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Opens a preference's dialog as a tap on it does. */
	static AlertDialog oeffnen(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		// Clicking and then idling the main looper lets the dialog show before the latest dialog
		// is fetched.
		preference.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static <T> T view(AlertDialog dialog, Class<T> type, String text) {
		// Finds a view in the dialog by its text and casts it to the requested type.
		return type.cast(LocationingTest.find(dialog.getWindow().getDecorView(), text));
	}

	static byte[] png(Bitmap bild) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fotoNotizAndNummernBezeichnungWriteTheContacts() {
		// A plain blue 64 by 64 photo, kept as PNG bytes to compare after the restore.
		Bitmap original = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		original.eraseColor(Color.BLUE);
		byte[] originalFoto = png(original);
		int mobil = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		phone.kontakt(1, "0171 1234567", mobil, originalFoto);
		phone.kontakt(2, "0800 1234567", mobil, null);
		MainActivity main = phone.start();
		// Added after start because starting creates the database; this row gives contact 1's
		// number its network, while the assertions expect contact 2 to stay without note, photo
		// symbol or label.
		DatabaseHelper.getInstance().execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491711234567','D1','Congstar')");
		// Creating the service runs schreiben(null) on a background thread, hence the polling with
		// Phone.until below.
		Robolectric.buildService(ServiceController.class, shadowOf(main).getNextStartedService()).create();
		PreferenceActivity screen = einstellungen(main);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		String note = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;
		String foto = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
		String nummer = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

		// the note is on unless switched off
		Phone.until(() -> "Zielnetz: 0171 1234567 D1 Congstar".equals(phone.kontaktDaten(1, note, "data1")));
		// data1 holds the note text for the note mime type.
		assertNull(phone.kontaktDaten(2, note, "data1"));
		AlertDialog notiz = oeffnen(screen, "notizen");
		view(notiz, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("notizen", true));
		// With the app line as the only text, switching off deletes the note row.
		Phone.until(() -> phone.kontaktDaten(1, note, "data1") == null);

		AlertDialog fotoDialog = oeffnen(screen, "foto");
		Button einfuegen = view(fotoDialog, Button.class, "(Einfügen)");
		// Einfügen stays disabled until a colour is chosen.
		assertFalse(einfuegen.isEnabled());
		view(fotoDialog, RadioButton.class, "farbig").performClick();
		einfuegen.performClick();
		Phone.until(() -> prefs.contains("Fotosfertig"));
		// Waits for the end marker of the photo pass and for the progress dialog to close.
		Phone.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		byte[] fotoMitSymbol = (byte[]) phone.kontaktDaten(1, foto, "data15");
		Bitmap mitSymbol = BitmapFactory.decodeByteArray(fotoMitSymbol, 0, fotoMitSymbol.length);
		int d1 = BitmapFactory.decodeResource(screen.getResources(), R.drawable.d1_32px).getPixel(16, 16);
		// The 32 px symbol sits bottom left in the 64 px photo, so photo pixel (16, 48) is the
		// symbol's (16, 16), while the top right stays blue.
		assertEquals(d1, mitSymbol.getPixel(16, 48));
		assertEquals(Color.BLUE, mitSymbol.getPixel(48, 16));
		assertNull(phone.kontaktDaten(2, foto, "data15"));
		view(fotoDialog, Button.class, "Wiederherstellen").performClick();
		// Restore writes the saved original back byte for byte.
		Phone.until(() -> Arrays.equals(originalFoto, (byte[]) phone.kontaktDaten(1, foto, "data15")));

		AlertDialog bezeichnung = oeffnen(screen, "nummernbezeichnung");
		view(bezeichnung, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		// data3 is the label and data2 the type, 0 being TYPE_CUSTOM.
		Phone.until(() -> "(D1 Congstar) Mobil".equals(phone.kontaktDaten(1, nummer, "data3")));
		assertEquals("0", phone.kontaktDaten(1, nummer, "data2"));
		assertNull(phone.kontaktDaten(2, nummer, "data3"));
		bezeichnung = oeffnen(screen, "nummernbezeichnung");
		view(bezeichnung, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		// Switching off again clears the label and returns the type to mobile.
		Phone.until(() -> phone.kontaktDaten(1, nummer, "data3") == null);
		assertEquals(String.valueOf(mobil), phone.kontaktDaten(1, nummer, "data2"));

		// "Kostenlose Nummern" stores its own choice and leaves the note setting as it is
		AlertDialog kostenlos = oeffnen(screen, "kostenloseNummernAnzeige");
		view(kostenlos, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("kostenloseNummernAnzeige", true));
		assertFalse(prefs.getBoolean("notizen", true));
	}

	@Test
	public void datenbankDropsATableAndBeendenFillsItAgain() {
		// One outgoing call in the log, so the refilled CALLS table must have exactly one row.
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 60, System.currentTimeMillis());
		MainActivity main = phone.start();
		PreferenceActivity screen = einstellungen(main);
		AlertDialog datenbank = oeffnen(screen, "datenbank");
		view(datenbank, Button.class, "Anrufe löschen").performClick();
		// The database dialog is cancelled and the following dialog confirmed, which starts
		// MainActivity again.
		datenbank.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		Intent neustart = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), neustart.getComponent().getClassName());
		// Setting up the restarted activity must bring CALLS back to one row.
		Robolectric.buildActivity(MainActivity.class, neustart).setup();
		Phone.until(() -> Phone.count("CALLS") == 1);
	}
}
