/*
 * Robolectric tests for the tariff and data-limit preference screens that open from Statistik's
 * options menu. Each test starts a fresh Phone and opens Statistik through phone.start and
 * phone.statistik. The einstellungen helper then selects a tab and taps menu item 2 to build the
 * screen. Assertions read back the default shared preferences, TrafficService's preferences, the
 * alarm manager and the dialogs shown. views collects the spinners and time pickers of the weekend
 * window dialog so the test can set them directly.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The limits and tariff screens and the rules Statistik applies to what they store. */
@RunWith(RobolectricTestRunner.class)
public class LimitsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a Phone whose constructor resets
	 * the app's static state and registers empty stores.
	 */
	Phone phone = new Phone();

	/**
	 * The tab selected first decides which screen menu item 2 starts. The screen is built from the
	 * intent Statistik started, and asSubclass fails at once if the class given is no
	 * PreferenceActivity.
	 */
	PreferenceActivity einstellungen(Statistik s, int tab, Class<?> screen) {
		s.tabs.setCurrentTab(tab);
		Phone.menu(s, 2);
		return (PreferenceActivity) Robolectric.buildActivity(screen.asSubclass(PreferenceActivity.class), shadowOf(s).getNextStartedActivity()).setup().get();
	}

	@Test
	public void limitsScreenRules() {
		Statistik s = phone.statistik(phone.start());
		PreferenceActivity limits = einstellungen(s, 0, Statistik.Limitverwaltung.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		// Two network flats are set beforehand so that checking FlatALL has something to clear.
		prefs.edit().putBoolean("FlatD1", true).putBoolean("FlatO2", true).commit();

		((EditTextPreference) limits.findPreference("D1")).setText("");
		// An emptied limit is stored as "0", for call limits and SMS limits alike.
		assertEquals("0", prefs.getString("D1", null));
		((EditTextPreference) limits.findPreference("E+Sms")).setText("");
		assertEquals("0", prefs.getString("E+Sms", null));

		((CheckBoxPreference) limits.findPreference("FlatALL")).setChecked(true);
		// Checking the all-networks flat clears each single-network flat.
		assertFalse(prefs.getBoolean("FlatD1", true));
		assertFalse(prefs.getBoolean("FlatO2", true));
	}

	@Test
	public void datenScreenRulesAndTheTrafficAlarm() {
		Statistik s = phone.statistik(phone.start());
		PreferenceActivity daten = einstellungen(s, 1, Statistik.LimitverwaltungData.class);
		// The data screen shows its own dialog, titled "Daten".
		Dialog screen = ShadowDialog.getLatestDialog();
		assertEquals("Daten", shadowOf(screen).getTitle());
		// Counts root preferences keyed "Daten"; exactly one must exist, so the entry is not added
		// twice.
		int datenEintraege = 0;
		for (int i = 0; i < daten.getPreferenceScreen().getPreferenceCount(); i++)
			if ("Daten".equals(daten.getPreferenceScreen().getPreference(i).getKey()))
				datenEintraege++;
		assertEquals(1, datenEintraege);
		SharedPreferences traffic = s.getSharedPreferences(TrafficService.PREFS_NAME, 0);

		((EditTextPreference) daten.findPreference("datenlimit")).setText("2.000 MB");
		// "2.000 MB" is read with the dot as a thousands separator and stored in bytes: 2000 ×
		// 1024 × 1024 = 2097152000.
		assertEquals(2000L * 1024 * 1024, traffic.getLong("maxTrafficMBs", 0));
		((EditTextPreference) daten.findPreference("warnschwelle")).setText("90 %");
		// The percent sign is dropped, and 90 is stored as a plain number.
		assertEquals(90, traffic.getLong("alertTrafficMBs", 0));
		((ListPreference) daten.findPreference("Datenrechnungstag")).setValue("5");
		// phone.service was set by phone.statistik; the chosen day "5" comes back through the
		// service as 5.
		assertEquals(5, phone.service.loadKalenderResetDay());

		AlarmManager alarms = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
		((CheckBoxPreference) daten.findPreference("isTrafficCounterEnabled")).setChecked(true);
		// Enabling the counter schedules an alarm whose PendingIntent targets TrafficService; the
		// two shadowOf calls unwrap the alarm's saved intent.
		assertEquals(TrafficService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		((CheckBoxPreference) daten.findPreference("isTrafficCounterEnabled")).setChecked(false);
		// Disabling the counter cancels that alarm, so no alarm is left scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void limitsThatAreNoNumbersAreNamedInTheErrorDialogs() {
		// Both limits are written before the app starts, so Statistik meets them when it first
		// reads its limits.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("D1", "1.5").putString("D1Sms", "x").commit();
		// The call is dated on the last Saturday, inside the billing period that rechnungstag
		// sets.
		phone.call("0171 1234567", android.provider.CallLog.Calls.OUTGOING_TYPE, 60, Phone.rechnungstag());
		phone.statistik(phone.start());
		List<String> fehler = new ArrayList<String>();
		// Shown dialogs come back in the order they were opened, so the D1 message is expected
		// before the D1Sms one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if ("Fehler bei Limiteingabe".equals(String.valueOf(shadowOf(dialog).getTitle())))
				fehler.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		// The message quotes the stored text unchanged, so "1.5" shows up as it was stored.
		assertTrue(fehler.get(0).startsWith("Ihr eingegebenes Limit \"1.5\" ist fehlerhaft"));
		assertTrue(fehler.get(1).startsWith("Ihr eingegebenes Limit \"x\" ist fehlerhaft"));
	}

	/**
	 * Walks the view tree depth first, collecting spinners and time pickers in layout order. A
	 * TimePicker is itself a ViewGroup, so it is matched before the ViewGroup case and its inner
	 * views are not searched.
	 */
	static void views(View view, List<View> spinner, List<View> uhren) {
		if (view instanceof Spinner)
			spinner.add(view);
		else if (view instanceof TimePicker)
			uhren.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views(((ViewGroup) view).getChildAt(i), spinner, uhren);
	}

	@Test
	public void weekendWindowStoredByWeFlatZeitPreference() {
		Statistik s = phone.statistik(phone.start());
		PreferenceActivity limits = einstellungen(s, 0, Statistik.Limitverwaltung.class);
		((CheckBoxPreference) limits.findPreference("CBwochenendflat")).setChecked(true);
		limits.findPreference("WeFlatZeit").performClick(limits.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<View> spinner = new ArrayList<View>();
		List<View> uhren = new ArrayList<View>();
		// The first spinner is the start day; selection 0 is stored as "Freitag". The end day
		// keeps the dialog's preset, "Sonntag".
		views(dialog.getWindow().getDecorView(), spinner, uhren);
		((Spinner) spinner.get(0)).setSelection(0);
		((TimePicker) uhren.get(0)).setCurrentHour(18);
		((TimePicker) uhren.get(0)).setCurrentMinute(5);
		((TimePicker) uhren.get(1)).setCurrentHour(7);
		// Only the positive button writes the four values. Times are stored as zero-padded HHMM:
		// 18:05 gives "1805". The end minute is never set, so the 59 in "0759" is the dialog's
		// own.
		Phone.tap(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		assertEquals("Freitag", prefs.getString("WeFlatStartTag", null));
		assertEquals("1805", prefs.getString("WeFlatStartZeit", null));
		assertEquals("Sonntag", prefs.getString("WeFlatEndeTag", null));
		assertEquals("0759", prefs.getString("WeFlatEndeZeit", null));
	}
}
