/*
 * Checks the three home-screen widgets and their settings screen against one fixed call log. The
 * @Before method records three outgoing calls and one SMS at the billing-day time, starts the app,
 * stores D1 and D2 as the networks of the two numbers, and keeps the shadow widget host and the
 * widgets' preference file in fields. minutesAndSmsPerNetwork runs one sequence for both the 4x1
 * and the 5x1 provider: counts per network, SMS mode, redraws on broadcasts, unknown networks, an
 * empty call table and cleanup on delete. The 3x1x3 test adds megabytes from
 * TrafficServiceTest.lauf, and the last test follows what the settings screen stores.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The three home-screen widgets and their settings screen, in the host's widget manager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	Phone phone;
	ShadowAppWidgetManager host;
	SharedPreferences widgetPrefs;

	@Before
	public void datenbankWieBeimStart() {
		phone = new Phone();
		long samstag = Phone.rechnungstag();
		// D1 allowance 1 min: 130 s and 100 s to D1, 70 s and 100 s of them past it count for "Alle";
		// a "taktung" without "/" counts as 60/1; the D2 call lies in the weekend flat from Friday 18:30
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("D1", "1").putString("taktung", "60")
				.putBoolean("CBwochenendflat", true).putBoolean("WeFlatD2", true).putString("WeFlatStartTag", "Freitag").putString("WeFlatStartZeit", "1830").commit();
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 130, samstag);
		phone.call("0171 1234567", CallLog.Calls.OUTGOING_TYPE, 100, samstag + 60000);
		phone.call("0172 1234567", CallLog.Calls.OUTGOING_TYPE, 100, samstag + 120000);
		phone.sentSms("0172 1234567", "hallo", samstag);
		phone.start();
		// The rows use the 0049 form, unlike the spaced form in the call log; with them both
		// numbers have a known network.
		DatabaseHelper.getInstance().execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491711234567','D1','Telekom')");
		DatabaseHelper.getInstance().execSQL("INSERT INTO CONTACTS (nummer, netz, anbieter) VALUES ('00491721234567','D2','Vodafone')");
		host = shadowOf(AppWidgetManager.getInstance(Phone.app()));
		// Per-widget settings live in this file under keys ending in the widget id, such as
		// PREF_SMSorMIN followed by the id.
		widgetPrefs = Phone.app().getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", 0);
	}

	String text(int widget, int id) {
		return ((TextView) host.getViewFor(widget).findViewById(id)).getText().toString();
	}

	/**
	 * Marks the sender in quelle and idles the main looper, so the receivers have redrawn before
	 * the caller asserts.
	 */
	static void broadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("quelle", "statistikRecreateStats");
		Phone.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Minutes, then SMS as its settings say, redrawn on an idle phone state and on the update broadcast. */
	void minutesAndSmsPerNetwork(Class<? extends AppWidgetProvider> provider, int layout) {
		int widget = host.createWidget(provider, layout);
		// Whole minutes with the remainder dropped: the 230 s to D1 show as 3 Min, and the 70 +
		// 100 = 170 s past the allowance as 2 Min under GE.
		assertEquals("3 Min", text(widget, R.id.TextViewD1));
		assertEquals("2 Min", text(widget, R.id.TextViewGE));
		assertEquals("0 Min", text(widget, R.id.TextViewD2));

		// Set to 6 shown networks and SMS mode; a phone-state broadcast on its own redraws, and
		// the one SMS counts under D2.
		widgetPrefs.edit().putInt("PREF_clickedNetze" + widget, 6).putString("PREF_SMSorMIN" + widget, "Sms").commit();
		broadcast("android.intent.action.PHONE_STATE");
		assertEquals("1 Sms", text(widget, R.id.TextViewD2));

		widgetPrefs.edit().putString("PREF_SMSorMIN" + widget, "Min").commit();
		broadcast("ZielnetzWidget_UPDATE");
		Phone.until(() -> text(widget, R.id.TextViewD1).equals("3 Min"));

		// numbers whose lookup stored "null" count as unknown: 230 s and 100 s
		DatabaseHelper.getInstance().execSQL("UPDATE CONTACTS SET netz = 'null'");
		broadcast("ZielnetzWidget_UPDATE");
		Phone.until(() -> text(widget, R.id.TextViewD1).equals("0 Min"));
		// 230 + 100 = 330 s, with the remainder dropped, gives 5 Min.
		assertEquals("5 Min", text(widget, R.id.TextViewGE));
		// the SMS flat for all networks never turns the total red
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("SmsFlatALL", true).putString("AlleSms", "1").commit();
		widgetPrefs.edit().putString("PREF_SMSorMIN" + widget, "Sms").commit();
		broadcast("ZielnetzWidget_UPDATE");
		Phone.until(() -> text(widget, R.id.TextViewGE).equals("1 Sms"));
		// D2 no longer has a known number, so it shows 0 while the total shows the one SMS.
		assertEquals("0 Sms", text(widget, R.id.TextViewD2));
		assertNotEquals(Color.RED, ((TextView) host.getViewFor(widget).findViewById(R.id.TextViewGE)).getCurrentTextColor());
		// a new period without calls shows 0
		DatabaseHelper.getInstance().execSQL("DELETE FROM CALLS");
		widgetPrefs.edit().putString("PREF_SMSorMIN" + widget, "Min").commit();
		broadcast("ZielnetzWidget_UPDATE");
		Phone.until(() -> text(widget, R.id.TextViewGE).equals("0 Min"));

		// The broadcast goes straight to the provider class with the widget id, and afterwards the
		// widget's PREF_clickedNetze key must be gone.
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(Phone.app(), provider);
		deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		Phone.app().sendBroadcast(deleted);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(widgetPrefs.contains("PREF_clickedNetze" + widget));
	}

	@Test
	public void widget4x1() {
		minutesAndSmsPerNetwork(ZielnetzWidget.class, R.layout.widget_neu);
	}

	@Test
	public void widget5x1() {
		minutesAndSmsPerNetwork(ZielnetzWidget5x1.class, R.layout.widget_layout);
	}

	/** The widget's settings screen, as the host opens it for a new widget. */
	static Activity einstellungen(int widget) {
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		// setup() runs the activity through create, start and resume, so its views are ready for
		// clicks.
		return Robolectric.buildActivity(AppWidgetConfigure.class, configure).setup().get();
	}

	@Test
	public void widget3x1x3AfterItsSettingsStepShowsMinutesSmsAndMegabytes() {
		// 3 MB of traffic exist before the widget is created, so its first drawing already shows
		// them.
		TrafficServiceTest.lauf(3 * TrafficServiceTest.MB, 0);
		int widget = host.createWidget(ZielnetzWidget_3x1x3.class, R.layout.widget_layout_3x1x3);
		// Saving from the settings screen and idling the looper gives the widget its texts: MIN
		// matches the 2 Min past the D1 allowance, and SMS the one message.
		einstellungen(widget).findViewById(R.id.save_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 Min", text(widget, R.id.TextViewMIN));
		assertEquals("1 Sms", text(widget, R.id.TextViewSMS));
		assertEquals("3 MB", text(widget, R.id.TextViewMB));

		// A service run followed by an idle looper is enough to redraw the megabytes as 5 MB.
		TrafficServiceTest.lauf(5 * TrafficServiceTest.MB, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5 MB", text(widget, R.id.TextViewMB));

		// numbers whose lookup stored "null" count as unknown; a new period without calls and SMS shows 0
		DatabaseHelper.getInstance().execSQL("UPDATE CONTACTS SET netz = 'null'");
		// This widget answers its own update action; with both numbers unknown, MIN shows 230 +
		// 100 s as 5 Min and the SMS still counts.
		broadcast("ZielnetzWidget_3x1x3_UPDATE");
		assertEquals("5 Min", text(widget, R.id.TextViewMIN));
		assertEquals("1 Sms", text(widget, R.id.TextViewSMS));
		DatabaseHelper.getInstance().execSQL("DELETE FROM CALLS");
		DatabaseHelper.getInstance().execSQL("DELETE FROM SMS");
		broadcast("ZielnetzWidget_3x1x3_UPDATE");
		assertEquals("0 Min", text(widget, R.id.TextViewMIN));
		assertEquals("0 Sms", text(widget, R.id.TextViewSMS));
	}

	@Test
	public void settingsScreenStoresUnderTheWidgetIdAndRedraws() {
		int widget = host.createWidget(ZielnetzWidget.class, R.layout.widget_neu);
		Activity config = einstellungen(widget);

		// The toast asking for at least two networks appears during these four clicks; the saved
		// values below hold three networks, the total off and D1 on.
		for (int box : new int[] { R.id.checkBoxGesamt, R.id.checkBoxD1, R.id.checkBoxEp, R.id.checkBoxO2 })
			config.findViewById(box).performClick();
		assertEquals("Bitte mindestens 2 Netz auswählen", ShadowToast.getTextOfLatestToast());
		config.findViewById(R.id.checkBoxD1).performClick();
		config.findViewById(R.id.radioSms).performClick();
		// Design L is stored as the "coloured" style and ButtonTransR as transparency 1.
		config.findViewById(R.id.buttonDesignL).performClick();
		config.findViewById(R.id.ButtonTransR).performClick();
		config.findViewById(R.id.save_button).performClick();

		assertEquals(3, widgetPrefs.getInt("PREF_clickedNetze" + widget, 0));
		assertFalse(widgetPrefs.getBoolean("PREF_CBgesamt" + widget, true));
		assertTrue(widgetPrefs.getBoolean("PREF_CBd1" + widget, false));
		assertEquals("Sms", widgetPrefs.getString("PREF_SMSorMIN" + widget, null));
		assertEquals("coloured", widgetPrefs.getString("PREF_Style" + widget, null));
		assertEquals(1, widgetPrefs.getInt("PREF_TransparencyStyle" + widget, 0));
		// With the total unchecked, its row in the widget is hidden.
		assertEquals(View.GONE, host.getViewFor(widget).findViewById(R.id.LinearLayoutGE).getVisibility());
		// Android places a new widget only when its configure screen finishes with RESULT_OK and
		// the widget id in the result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widget, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(config.isFinishing());
		assertFalse(((CheckBox) config.findViewById(R.id.checkBoxEp)).isChecked());

		// saved without networks, the screen opens again in the same process
		Activity ohneNetze = einstellungen(widget);
		for (int box : new int[] { R.id.checkBoxD1, R.id.checkBoxD2, R.id.checkBoxFestnetz })
			ohneNetze.findViewById(box).performClick();
		// A save with no network checked still goes through and stores 0.
		ohneNetze.findViewById(R.id.save_button).performClick();
		assertEquals(0, widgetPrefs.getInt("PREF_clickedNetze" + widget, -1));
		// A fresh screen for the same widget reads the stored choice back, so D1 starts unchecked.
		assertFalse(((CheckBox) einstellungen(widget).findViewById(R.id.checkBoxD1)).isChecked());
	}
}
