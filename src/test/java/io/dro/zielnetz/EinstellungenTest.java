package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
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

/** J11: the general settings screen and its five preferences. */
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
		preference.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static <T> T view(AlertDialog dialog, Class<T> type, String text) {
		return type.cast(LocationingTest.find(dialog.getWindow().getDecorView(), text));
	}

	@Test
	public void fotoNotizAndNummernBezeichnung() {
		PreferenceActivity screen = einstellungen(phone.start());
		assertTrue(screen.findPreference("kostenloseNummernAnzeige") instanceof KostenloseNummernAnzeigePreference);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);

		AlertDialog foto = oeffnen(screen, "foto");
		Button einfuegen = view(foto, Button.class, "(Einfügen)");
		assertFalse(einfuegen.isEnabled());
		view(foto, android.widget.RadioButton.class, "weiß").performClick();
		assertEquals("weiß", prefs.getString("NetzfarbeInPhoto", null));
		einfuegen.performClick();
		assertTrue(prefs.getBoolean("foto", false));
		assertFalse(einfuegen.isEnabled());
		assertTrue(view(foto, Button.class, "Wiederherstellen").isEnabled());
		foto.dismiss();

		AlertDialog notiz = oeffnen(screen, "notizen");
		view(notiz, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("notizen", true));

		AlertDialog bezeichnung = oeffnen(screen, "nummernbezeichnung");
		view(bezeichnung, CheckBox.class, "aktivieren").performClick();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("nummernbezeichnung", false));
	}

	@Test
	public void datenbankDropsATableAndTheRestartedAppFillsItAgain() {
		phone.sentSms("0171 1234567", "hallo", System.currentTimeMillis());
		MainActivity main = phone.start();
		PreferenceActivity screen = einstellungen(main);
		AlertDialog datenbank = oeffnen(screen, "datenbank");
		view(datenbank, Button.class, "SMS löschen").performClick();
		datenbank.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Phone.neuerProzess();
		Robolectric.buildActivity(MainActivity.class).setup();
		Phone.until(() -> Phone.count("SMS") == 1);
	}
}
