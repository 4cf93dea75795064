/*
 * Keeps a home-screen widget showing how much of the current billing period has been used, either
 * as call minutes or as SMS counts, per network label and in total. onUpdate reloads the tariff
 * settings from the default shared preferences into fields. Then, for each widget id, it either
 * deletes the id or rebuilds the widget with recreateStats or recreateStatsSMS2, chosen by that
 * widget's PREF_SMSorMIN value. Both rebuilders start from getRemoteView, which applies the
 * widget's own layout, width, visibility and icon settings; they then sum the DatabaseHelper rows
 * since the period start per label and push the texts and bars through the AppWidgetManager.
 * onReceive reruns onUpdate when a phone-state broadcast arrives while the call state is idle, or
 * when a refresh broadcast carries the matching "quelle" extra, and onDeleted clears the
 * per-widget keys. The static context, and the fields that onUpdate sets, must be in place before
 * the rebuilders and getRemoteView run.
 */
package io.dro.zielnetz;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * Also registered as a preference listener in onUpdate, but its callback does nothing, so changed
 * settings only show after the next onUpdate.
 */
public class ZielnetzWidget extends AppWidgetProvider implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final boolean D = false;
	public static final String URI_SCHEME = "zielnetz_widget";

	String MY_DB_NAME = "ZIELNETZDB";
	/**
	 * Table names are concatenated straight into the SQL built by recreateStats and
	 * recreateStatsSMS2.
	 */
	String MY_DB_TABLE_CALLS = "CALLS";
	String MY_DB_TABLE_SMS = "SMS";
	String MY_DB_TABLE_CONTACTS = "CONTACTS";
	String mobilboxnr;
	Boolean mobilboxKostenlos;
	SharedPreferences _sharedPreferences;
	/**
	 * Per-network minute limits, parsed in recreateStats and compared against seconds as limit *
	 * 60; 0 means no limit is set.
	 */
	int limitD1;
	int limitD2;
	int limitEP;
	int limitO2;
	int limitFN;
	int limitAL;

	int appWidgetConfigId;
	/**
	 * Billing increments read from the "taktung" preference: takt1 is the first block in seconds
	 * and takt2 each later step, used by genaueDauer.
	 */
	int takt1;
	int takt2;
	Boolean isFirstWidgetEnabler = false;
	int ersterRechnungsTag;
	/**
	 * Bounds of the current billing period, recomputed on each rebuild from the Rechnungstag
	 * preference.
	 */
	Date start;
	Date ende;
	int startMonat;
	int startJahr;
	int startTag;
	int endeMonat;
	int endeTag;
	int endeJahr;
	/**
	 * Free numbers as one string; a call is skipped when its normalized number occurs anywhere
	 * inside the normalized string.
	 */
	String kostenloseNummern;
	ArrayList<String> unbekannteNummernArray = new ArrayList<String>();
	int anzahlUnbekannte = 0;
	ProgressDialog myProgressDialogDB;

	/**
	 * Flat flags per network; a flat network never adds to alleSekunden and gets an empty 0/0 bar.
	 */
	boolean FlatAll;
	boolean FlatD1;
	boolean FlatD2;
	boolean FlatEP;
	boolean FlatO2;
	boolean FlatFN;

	/**
	 * Running sums in seconds of rounded call durations, reset at the start of each recreateStats
	 * call.
	 */
	int alleSekunden;
	int d1Sekunden;
	int d2Sekunden;
	int epSekunden;
	int o2Sekunden;
	int fnSekunden;
	int unSekunden;

	boolean WeFlatALL;
	boolean WeFlatD1;
	boolean WeFlatD2;
	boolean WeFlatEP;
	boolean WeFlatO2;
	boolean WeFlatFN;
	String WeFlatStartTag;
	/**
	 * Day index counted from Monday as 0, so Freitag is 4, Samstag 5 and Sonntag 6, matching the
	 * minute count in isWochenende.
	 */
	int WeFlatStartTagInt;
	String WeFlatStartZeit;
	int WeFlatStartZeitStunde;
	int WeFlatStartZeitMinute;
	String WeFlatEndeTag;
	int WeFlatEndeTagInt;
	String WeFlatEndeZeit;
	int WeFlatEndeZeitStunde;
	int WeFlatEndeZeitMinute;
	boolean Wochenendflatrate;

	/**
	 * SMS sums for the current period, reset at the start of recreateStatsSMS2.
	 */
	int d1Sms;
	int d2Sms;
	int epSms;
	int o2Sms;
	int fnSms;
	int unSms;
	int alleSms;

	/**
	 * Per-network SMS limits as plain counts, read after the SMS totals have been drawn.
	 */
	int limitALSms;
	int limitD1Sms;
	int limitD2Sms;
	int limitEPSms;
	int limitO2Sms;
	int limitFNSms;

	AppWidgetManager appWidgetManager;
	/**
	 * Static so that the static getRemoteView and the TelephonyManager lookup in recreateStats can
	 * reach it; onUpdate sets it, so it is null until onUpdate has run in this process.
	 */
	static Context context;
	ComponentName thisWidget;

	@Override
	public void onEnabled(Context context) {
		
		// Called when the first widget instance is enabled; the handler is registered before the
		// default handling runs.
		ExceptionHandler.register(context, "http://trace.example/Zielnetz/trace.php"); 
		
		super.onEnabled(context);
	}

	/**
	 * Every rebuild depends on the fields set here: the flat flags, the weekend window, the shared
	 * preferences and appWidgetManager must be loaded before recreateStats or recreateStatsSMS2
	 * reads them.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		ZielnetzWidget.context = context;
		this.appWidgetManager = appWidgetManager;

		_sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The listener callback is empty, so this registration has no effect on the display.
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		FlatAll = _sharedPreferences.getBoolean("FlatALL", false);
		FlatD1  = _sharedPreferences.getBoolean("FlatD1", false);
		FlatD2  = _sharedPreferences.getBoolean("FlatD2", false);
		FlatEP  = _sharedPreferences.getBoolean("FlatEP", false);
		FlatO2  = _sharedPreferences.getBoolean("FlatO2", false);
		FlatFN  = _sharedPreferences.getBoolean("FlatFN", false);

		// Weekend flat settings, consumed by isWochenende and by the skip test in recreateStats.
		Wochenendflatrate = _sharedPreferences.getBoolean("CBwochenendflat",
				false);
		WeFlatALL = _sharedPreferences.getBoolean("WeFlatALL", false);
		WeFlatD1  = _sharedPreferences.getBoolean("WeFlatD1", false);
		WeFlatD2  = _sharedPreferences.getBoolean("WeFlatD2", false);
		WeFlatEP  = _sharedPreferences.getBoolean("WeFlatEP", false);
		WeFlatO2  = _sharedPreferences.getBoolean("WeFlatO2", false);
		WeFlatFN  = _sharedPreferences.getBoolean("WeFlatFN", false);

		WeFlatStartTag  = _sharedPreferences.getString("WeFlatStartTag",
		"Samstag");
		WeFlatStartZeit = _sharedPreferences.getString("WeFlatStartZeit", "0000");
		WeFlatEndeTag   = _sharedPreferences.getString("WeFlatEndeTag", "Sonntag");
		WeFlatEndeZeit  = _sharedPreferences.getString("WeFlatEndeZeit", "2359");

		// Any day name other than these three leaves the previous int value, which is 0 (Monday)
		// on a fresh instance.
		if (WeFlatStartTag.equals("Freitag")) {
			WeFlatStartTagInt = 4;
		} else if (WeFlatStartTag.equals("Samstag")) {
			WeFlatStartTagInt = 5;
		} else if (WeFlatStartTag.equals("Sonntag")) {
			WeFlatStartTagInt = 6;
		}

		if (WeFlatEndeTag.equals("Freitag")) {
			WeFlatEndeTagInt = 4;
		} else if (WeFlatEndeTag.equals("Samstag")) {
			WeFlatEndeTagInt = 5;
		} else if (WeFlatEndeTag.equals("Sonntag")) {
			WeFlatEndeTagInt = 6;
		}

		// Times are stored as four digits "HHMM", so "1830" gives hour 18 and minute 30; a value
		// shorter than four characters throws here and aborts the update.
		WeFlatStartZeitStunde = Integer.valueOf(WeFlatStartZeit.substring(0, 2));
		WeFlatStartZeitMinute = Integer.valueOf(WeFlatStartZeit.substring(2, 4));
		WeFlatEndeZeitStunde = Integer.valueOf(WeFlatEndeZeit.substring(0, 2));
		WeFlatEndeZeitMinute = Integer.valueOf(WeFlatEndeZeit.substring(2, 4));

		thisWidget = new ComponentName(context, ZielnetzWidget.class);

		final int NumberOfAppWidgets = appWidgetIds.length;
		float heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		if (String.valueOf(960 / heightPixels).equals("1.5")) {

		}

		// Per-widget settings live in a separate preference file, keyed by name plus widget id,
		// such as PREF_SMSorMIN42.
		SharedPreferences prefsWidget = context
				.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider",
				Context.MODE_PRIVATE);
		// Each widget id is handled independently; the stats are rebuilt once per id, even though
		// they are the same data.
		for (int i = 0; i < NumberOfAppWidgets; ++i) {
			int appWidgetId = appWidgetIds[i];

			Log.e("ZielnetzWidget.onUpdate ID:", String.valueOf(appWidgetId));

			Intent intent = new Intent(context, Statistik.class);

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			Uri data = Uri.withAppendedPath(
					Uri.parse(ZielnetzWidget.URI_SCHEME + "://widget/id/"),
					String.valueOf(appWidgetId));
			intent.setData(data);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_neu);

			views.setOnClickPendingIntent(R.id.statwidget, pendingIntent);

			// HIER DIE CONFIG
			String ACTION_WIDGET_CONFIGURE = "WIDGET_CONFIG_CHANGED";
			Intent configIntent = new Intent(context,
					AppWidgetConfigure.class);
			configIntent.setAction(ACTION_WIDGET_CONFIGURE);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIntent.setData(Uri.withAppendedPath(
					Uri.parse(ZielnetzWidget.URI_SCHEME + "://widget/id/"),
					String.valueOf(appWidgetId)));
			PendingIntent configPendingIntent = PendingIntent.getActivity(context,
					0, configIntent, 0);
			views.setOnClickPendingIntent(R.id.BTpreferences, configPendingIntent);

			// An id is deleted only when more than one id is updated and its PREF_clickedNetze
			// value is missing (read as 0). Otherwise the mode defaults to "Min", and any mode
			// value other than "Min" or "Sms" leaves that widget untouched.
			if (appWidgetIds.length != 1 && isZombiWidget(appWidgetId)) {
				Log.e("ZielnetzWidget isZombi ID:", String.valueOf(appWidgetId));
				deleteZombiWidget(context, appWidgetId);
			} else if (prefsWidget.getString("PREF_SMSorMIN" + appWidgetId, "Min")
					.equals("Min")) {
				recreateStats(appWidgetId);
			} else if (prefsWidget.getString("PREF_SMSorMIN" + appWidgetId, "Min")
					.equals("Sms")) {
				recreateStatsSMS2(appWidgetId);
			}

		}
	}

	/**
	 * Returns true when the widget has no stored PREF_clickedNetze value, because the default 0 is
	 * returned then; it uses the static context set in onUpdate.
	 */
	Boolean isZombiWidget(int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		int clickedNetze = prefs.getInt("PREF_clickedNetze" + appWidgetId, 0);
		return clickedNetze == 0 ? true : false;
	}

	/**
	 * A host is created with the widget id as its host id, and that id is then released through
	 * it.
	 */
	void deleteZombiWidget(Context context, int appWidgetId) {
		AppWidgetHost host = new AppWidgetHost(context, appWidgetId);
		host.deleteAppWidgetId(appWidgetId);
	}

	/**
	 * Three triggers: the enabled action sets a flag, an idle phone-state broadcast refreshes
	 * synchronously, and a refresh broadcast from the statistics screen refreshes on a background
	 * thread.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
		Log.e("WidgetonReceive", intent.getAction());

		if (intent.getAction().equals("android.appwidget.action.APPWIDGET_ENABLED")) {
			isFirstWidgetEnabler = true;
		}

		TelephonyManager manager = (TelephonyManager) context
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);

		// A refresh runs only when the call state is idle, so the counters reflect a finished call
		// rather than one that is in progress.
		if (manager.getCallState() == TelephonyManager.CALL_STATE_IDLE
				&& intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			Log.e("WidgetonReceive WILL ON UPDATE", intent.getAction());

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
					ZielnetzWidget.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);

		}

		// Both action names are accepted, but only when the "quelle" extra equals
		// "statistikRecreateStats"; without that extra the whole check is false.
		if (intent.hasExtra("quelle")
				&& (intent.getAction().equals("WIDGET_Config_UPDATE") || intent
						.getAction().equals("ZielnetzWidget_UPDATE"))
				&& intent.getExtras().getString("quelle")
						.equals("statistikRecreateStats")) {

			final Context thiscontext = context;
			final Intent thisintent = intent;

			// onUpdate runs the database queries, so this path moves the work off the receiver's
			// thread; the widget ids are fetched again inside the thread.
			new Thread() {
				public void run() {

					Log.e("WidgetonReceive EXTRA", thisintent.getExtras()
							.getString("quelle"));

					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(thiscontext);
					ComponentName thisAppWidget = new ComponentName(
							thiscontext.getPackageName(), ZielnetzWidget.class.getName());
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
					onUpdate(thiscontext, appWidgetManager, appWidgetIds);

				}
			}.start();

		}

		super.onReceive(context, intent);

	}

	/**
	 * Keys of deleted widgets are removed so that a later widget reusing an id starts from the
	 * defaults in getRemoteView.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		SharedPreferences prefs = context.getSharedPreferences(
				"io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		// Removes the per-widget keys of every deleted id.
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Each removal opens its own editor and commits it at once, so every key is written
			// before the next one is removed.
			prefs.edit().remove("PREF_clickedNetze" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBgesamt" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBd1" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBd2" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBep" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBo2" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBfn" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_CBfn" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_Style" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_TransparencyStyle" + appWidgetIds[i]).commit();
			prefs.edit().remove("PREF_SMSorMIN" + appWidgetIds[i]).commit();
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Builds only the layout state from getRemoteView without any counts, and it needs
	 * ZielnetzWidget.context to have been set by an earlier onUpdate.
	 */
	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		Log.e("ZielnetzWidget.updateAppWidget", "ID: " + String.valueOf(appWidgetId));

		appWidgetManager.updateAppWidget(appWidgetId, getRemoteView(appWidgetId));
	}

	/***** RECREATE STATS MIN **********/
	private void recreateStats(int appWidgetId) {

		// Minute mode: sums the outgoing calls of the current period into per-label seconds and a
		// total, then writes the texts and bars into the views built by getRemoteView and pushes
		// them for this widget.
		Log.e("ZielnetzWidget.recreateStats", "ID:" + String.valueOf(appWidgetId));

		RemoteViews views = getRemoteView(appWidgetId);

		// mobilboxZaehlen defaults to true, and when it is true the voicemail calls are skipped
		// altogether rather than counted.
		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen",
				true);
		kostenloseNummern = _sharedPreferences.getString("kostenloseNummern",
				"");

		// Counters are fields, so they must be reset here or they would carry over from the
		// previous widget or run.
		alleSekunden = 0;
		d1Sekunden = 0;
		d2Sekunden = 0;
		epSekunden = 0;
		o2Sekunden = 0;
		fnSekunden = 0;
		unSekunden = 0;

		// Spaces and commas are stripped first, so "1,000" and "1 000" both give 1000. A parse
		// failure stops at that key and leaves it and all later limits at their previous values.
		try {
			limitD1 = Integer.valueOf(_sharedPreferences.getString("D1", "0")
					.replace(" ", "").replace(",", ""));
			limitD2 = Integer.valueOf(_sharedPreferences.getString("D2", "0")
					.replace(" ", "").replace(",", ""));
			limitEP = Integer.valueOf(_sharedPreferences.getString("E+", "0")
					.replace(" ", "").replace(",", ""));
			limitO2 = Integer.valueOf(_sharedPreferences.getString("O2", "0")
					.replace(" ", "").replace(",", ""));
			limitFN = Integer.valueOf(_sharedPreferences.getString("Festnetz",
					"0").replace(" ", "").replace(",", ""));
			limitAL = Integer.valueOf(_sharedPreferences.getString("Alle", "0")
					.replace(" ", "").replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The period runs from Rechnungstag 00:00 to the day before Rechnungstag 23:59. With
		// Rechnungstag 15 and today 20 March, it is 15 March to 14 April; with today 10 March, it
		// is 15 February to 14 March.
		start = new Date();
		ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString(
				"Rechnungstag", "1"));
		startTag = ersterRechnungsTag;
		// Month indices are 0-based, and an out-of-range month such as -1 or 12 is normalized by
		// the Date constructor into the previous or next year.
		if (ersterRechnungsTag <= start.getDate()) {
			startMonat = start.getMonth();
			endeMonat = start.getMonth() + 1;
		} else {
			startMonat = start.getMonth() - 1;
			endeMonat = start.getMonth();
		}

		startJahr = start.getYear() + 1900;
		// With Rechnungstag 1 this is day 0, which the Date constructor turns into the last day of
		// the preceding month; for example, April day 0 becomes 31 March.
		endeTag = ersterRechnungsTag - 1;
		endeJahr = start.getYear() + 1900;

		// ende must be built before start is overwritten, because start still holds today's date
		// until this point.
		ende = new Date(endeJahr - 1900, endeMonat, endeTag, 23, 59);
		start = new Date(startJahr - 1900, startMonat, startTag, 0, 0);

		// "taktung" has the form "first/step", for example "60/1" gives takt1 = 60 and takt2 = 1.
		// If the value cannot be parsed, the preference is rewritten to "60/1" and the takt fields
		// take those values.
		try {
			takt1 = Integer.valueOf(_sharedPreferences.getString("taktung",
					"60/1").substring(
					0,
					_sharedPreferences.getString("taktung", "60/1").indexOf("/")));
			takt2 = Integer.valueOf(_sharedPreferences.getString("taktung",
					"60/1").substring(
					_sharedPreferences.getString("taktung", "60/1").indexOf("/") + 1));
		} catch (Exception e) {
			_sharedPreferences.edit().putString("taktung", "60/1").commit();
			takt1 = 60;
			takt2 = 1;
		}

		// SQL limits only the lower bound and zero-length calls; the upper bound ende is checked
		// per row inside the loop. If the query throws, the cursor stays null and nothing is
		// drawn.
		Cursor callDbCursor = null;
		try {
			callDbCursor = DatabaseHelper
					.getInstance()
					.query(
							"SELECT * FROM " + MY_DB_TABLE_CALLS
									+ " WHERE dauer > '0'"
									+ " AND "
									+ "datum >= " + start.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Without rows (a new period without calls) the counters stay 0 and are drawn as well, so
		// the widget does not keep the previous period's minutes.
		if (callDbCursor != null) {
			if (callDbCursor.moveToFirst() || callDbCursor.getCount() == 0) {
				if (callDbCursor.getCount() > 0) do {
					// Columns are read by position: 1 number, 2 call type, 3 duration in seconds,
					// 4 date in milliseconds.
					String callerPhoneNumber = callDbCursor.getString(1);
					long callDate = callDbCursor.getLong(4);
					Date date = new Date(callDate);
					int callType = callDbCursor.getInt(2);
					int dauer = callDbCursor.getInt(3);
					// The network label comes from DatabaseHelper; the values handled below are
					// "null", "UN", "IN", "er" and labels containing D1, D2, EP, O2 or FN.
					String label = DatabaseHelper.getInstance().getNetzFromDB(
							callerPhoneNumber, false);

					// Only outgoing calls are counted; every other call type is ignored.
					switch (callType) {
					case CallLog.Calls.OUTGOING_TYPE:
						// Wochenendflatrate: Anruf wird nicht gezaehlt
						if (Wochenendflatrate
								&& isWochenende(date)
								&& (WeFlatALL
										&& (label.equals("FN")
												|| label.equals("D1")
												|| label.equals("D2")
												|| label.equals("EP") || label
													.equals("O2")) || (WeFlatD1
										&& label.equals("D1") || WeFlatD2
										&& label.equals("D2") || WeFlatEP
										&& label.equals("EP") || WeFlatO2
										&& label.equals("O2") || WeFlatFN
										&& label.equals("FN"))))
							break;

						// The voicemail number is compared after mapping +49 and 0049 to 0 and
						// removing spaces, so "+49 171 123" and "0171123" match.
						if (callerPhoneNumber.replace("+49", "0")
								.replace("0049", "0").replace(" ", "")
								.equals(mobilboxnr.replace("+49", "0")
										.replace("0049", "0")
										.replace(" ", ""))) {

							TelephonyManager tm = (TelephonyManager) ZielnetzWidget.context
									.getSystemService(Context.TELEPHONY_SERVICE);
							// When voicemail calls are counted, the label is replaced by one
							// chosen from the SIM operator code, so the call is billed to the
							// phone's own network label; a code outside the listed values keeps
							// the database label.
							String simOperator = tm.getSimOperator();

							if (mobilboxKostenlos) {
								break;
							}
							if (simOperator.equals(String.valueOf(26207))
									|| simOperator.equals(String
											.valueOf(26208))
									|| simOperator.equals(String
											.valueOf(26211))) { // O2
								label = "O2";
							}
							if (simOperator.equals(String.valueOf(26201))
									|| simOperator.equals(String
											.valueOf(26206))) { // D1
								label = "D1";
							}
							if (simOperator.equals(String.valueOf(26202))
									|| simOperator.equals(String
											.valueOf(26204))
									|| simOperator.equals(String
											.valueOf(26209))) { // D2
								label = "D2";
							}
							if (simOperator.equals(String.valueOf(26203))
									|| simOperator.equals(String
											.valueOf(26205))
									|| simOperator.equals(String
											.valueOf(26277))) { // E+
								label = "EP";
							}
						}
						// A match here skips the call entirely, so it adds to no counter,
						// including unknown and total.
						if (kostenloseNummern
								.replace("+49", "0")
								.replace("0049", "0")
								.replace(" ", "")
								.contains(
										callerPhoneNumber.replace("+49", "0")
												.replace("0049", "0")
												.replace(" ", ""))) {
							break;
						} else if (start == null || ende == null || date == null
								|| start.compareTo(date) <= 0
								&& ende.compareTo(date) >= 0) {
							// no network stored: unknown
							if (label.equals("null")) {
								label = "UN";
							}
							// Unknown labels go to unSekunden and to the total in full, with no
							// limit or flat applied, and the break ends this row.
							if (label.equals("UN")) {
								unSekunden += genaueDauer(dauer);
								alleSekunden += genaueDauer(dauer);
								break;
							} else if (label.equals("IN")) {
								unSekunden += genaueDauer(dauer);
								alleSekunden += genaueDauer(dauer);
								break;
							} else if (label.equals("er")) {
								unSekunden += genaueDauer(dauer);
								alleSekunden += genaueDauer(dauer);
								break;
							}

							// contains is used rather than equals, so a label holding more than
							// one of these names adds the call to each of those counters.
							if (label.contains("D1")) {
								d1Sekunden += genaueDauer(dauer);
							}
							if (label.contains("D2")) {
								d2Sekunden += genaueDauer(dauer);
							}
							if (label.contains("EP")) {
								epSekunden += genaueDauer(dauer);
							}
							if (label.contains("O2")) {
								o2Sekunden += genaueDauer(dauer);
							}
							// A label containing FN counts as landline only when isFestnetz
							// agrees; otherwise the row falls through to the mobile checks below,
							// and with no mobile name in the label it is counted nowhere.
							if (label.contains("FN")
									&& isFestnetz(callerPhoneNumber)) {
								fnSekunden += genaueDauer(dauer);
								// When the landline running total in seconds exceeds limitFN
								// minutes times 60, the part of the call beyond the limit, never
								// more than the call itself, is added to the total. With a flat,
								// nothing is added.
								if (!FlatFN
										&& limitFN * 60 - fnSekunden < 0) {
									alleSekunden += Math.min(genaueDauer(dauer), fnSekunden - limitFN * 60);
								}
								break;
							}

							// Same rule for each mobile network. A network without a flat feeds
							// the total only once its own running seconds exceed its limit times
							// 60, and only by the seconds beyond it.
							if (label.contains("D1") && !FlatD1
									&& limitD1 * 60 - d1Sekunden < 0) {
								// With limitD1 100 (6000 s), d1Sekunden 5970 before a 120 s call,
								// it becomes 6090, and min(120, 90) adds 90 s. With limit 0 and no
								// flat, each call adds in full, because the overshoot equals the
								// running sum.
								alleSekunden += Math.min(genaueDauer(dauer), d1Sekunden - limitD1 * 60);
							}
							if (label.contains("D2") && !FlatD2
									&& limitD2 * 60 - d2Sekunden < 0) {
								alleSekunden += Math.min(genaueDauer(dauer), d2Sekunden - limitD2 * 60);
							}
							if (label.contains("EP") && !FlatEP
									&& limitEP * 60 - epSekunden < 0) {
								alleSekunden += Math.min(genaueDauer(dauer), epSekunden - limitEP * 60);
							}
							if (label.contains("O2") && !FlatO2
									&& limitO2 * 60 - o2Sekunden < 0) {
								alleSekunden += Math.min(genaueDauer(dauer), o2Sekunden - limitO2 * 60);
							}

						}
						break;
					default:
						break;
					}
				} while (callDbCursor.moveToNext());

				// Seconds are shown as whole minutes with integer division, so 119 s shows as "1
				// Min".
				views.setTextViewText(R.id.TextViewGE,
						String.valueOf(alleSekunden / 60) + " Min");
				views.setTextViewText(R.id.TextViewD1,
						String.valueOf(d1Sekunden / 60) + " Min");
				views.setTextViewText(R.id.TextViewD2,
						String.valueOf(d2Sekunden / 60) + " Min");
				views.setTextViewText(R.id.TextViewEP,
						String.valueOf(epSekunden / 60) + " Min");
				views.setTextViewText(R.id.TextViewO2,
						String.valueOf(o2Sekunden / 60) + " Min");
				views.setTextViewText(R.id.TextViewFN,
						String.valueOf(fnSekunden / 60) + " Min");

				// The total bar runs against limitAL minutes in seconds; with limitAL 0, the
				// maximum is 0.
				views.setProgressBar(R.id.ProgressBarWidgetGE, limitAL * 60,
						alleSekunden, false);

				// Network bars: a flat gives an empty 0/0 bar, a limit gives limit * 60 as
				// maximum, and without a limit the bar shows the network's share of the total
				// seconds.
				if (FlatD1) {
					views.setProgressBar(R.id.ProgressBarWidgetD1, 0, 0, false);
				} else if (limitD1 != 0) {
					views.setProgressBar(R.id.ProgressBarWidgetD1, limitD1 * 60,
							d1Sekunden, false);
				} else {
					views.setProgressBar(R.id.ProgressBarWidgetD1, alleSekunden,
							d1Sekunden, false);
				}

				if (FlatD2) {
					views.setProgressBar(R.id.ProgressBarWidgetD2, 0, 0, false);
				} else if (limitD2 != 0) {
					views.setProgressBar(R.id.ProgressBarWidgetD2, limitD2 * 60,
							d2Sekunden, false);
				} else {
					views.setProgressBar(R.id.ProgressBarWidgetD2, alleSekunden,
							d2Sekunden, false);
				}

				if (FlatEP) {
					views.setProgressBar(R.id.ProgressBarWidgetEP, 0, 0, false);
				} else if (limitEP != 0) {
					views.setProgressBar(R.id.ProgressBarWidgetEP, limitEP * 60,
							epSekunden, false);
				} else {
					views.setProgressBar(R.id.ProgressBarWidgetEP, alleSekunden,
							epSekunden, false);
				}

				if (FlatO2) {
					views.setProgressBar(R.id.ProgressBarWidgetO2, 0, 0, false);
				} else if (limitO2 != 0) {
					views.setProgressBar(R.id.ProgressBarWidgetO2, limitO2 * 60,
							o2Sekunden, false);
				} else {
					views.setProgressBar(R.id.ProgressBarWidgetO2, alleSekunden,
							o2Sekunden, false);
				}

				if (FlatFN) {
					views.setProgressBar(R.id.ProgressBarWidgetFN, 0, 0, false);
				} else if (limitFN != 0) {
					views.setProgressBar(R.id.ProgressBarWidgetFN, limitFN * 60,
							fnSekunden, false);
				} else {
					views.setProgressBar(R.id.ProgressBarWidgetFN, alleSekunden,
							fnSekunden, false);
				}

				// Uses the appWidgetManager field stored by onUpdate.
				appWidgetManager.updateAppWidget(appWidgetId, views);

			}
			// Closed on every path that had a cursor, including an empty result.
			callDbCursor.close();
		}
	}

	/**
	 * Left empty; preference changes reach the widget only through the next onUpdate.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	/**
	 * Returns the base views for one widget from its own preference file: the layout variant, the
	 * text widths, which network columns show, the icon set and the two click intents. Counts and
	 * bars are added by the callers.
	 */
	private static RemoteViews getRemoteView(int appWidgetId) {

		Log.e("ZielnetzWidget.RemoteViews.getRemoteView",
				String.valueOf(appWidgetId));

		SharedPreferences prefs = context.getSharedPreferences(
				"io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_neu);

		// Defaults differ from isZombiWidget: here a missing PREF_clickedNetze means 6 columns,
		// and all columns are shown with the "coloured" icons.
		int clickedNetze = prefs.getInt(
				"PREF_clickedNetze" + appWidgetId, 6);
		Boolean CBgesamt = prefs
				.getBoolean("PREF_CBgesamt" + appWidgetId, true);
		Boolean CBd1 = prefs.getBoolean("PREF_CBd1" + appWidgetId, true);
		Boolean CBd2 = prefs.getBoolean("PREF_CBd2" + appWidgetId, true);
		Boolean CBep = prefs.getBoolean("PREF_CBep" + appWidgetId, true);
		Boolean CBo2 = prefs.getBoolean("PREF_CBo2" + appWidgetId, true);
		Boolean CBfn = prefs.getBoolean("PREF_CBfn" + appWidgetId, true);
		String Style = prefs.getString("PREF_Style" + appWidgetId, "coloured");
		int Transparency = prefs.getInt("PREF_TransparencyStyle" + appWidgetId,
				0);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float heightPixels = dm.heightPixels;
		if (String.valueOf(960 / heightPixels).equals("1.5")) {

		}

		// Only 3 to 6 columns get a layout choice and fixed text widths; any other value keeps the
		// plain widget_neu layout and ignores the transparency setting.
		switch (clickedNetze) {
		case 3:
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_neu);
			// Transparency 0 keeps widget_neu, 1 or -1 selects widget_neu_trans, and 2 or -2
			// selects widget_neu_leer with hidden separators.
			if (Transparency == 1 || Transparency == -1) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_trans);
			}
			if (Transparency == 2 || Transparency == -2) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_leer);

				// INVISIBLE, not GONE, so the separators keep their space.
				views.setViewVisibility(R.id.TrennerD1, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerD2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerEP, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerO2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerFN, View.INVISIBLE);

			}

			// Screen width minus 20 px, shared by the columns: a 480 px wide screen with 3 columns
			// gives 153 px per text view.
			int minTextWidth3 = (dm.widthPixels - 20) / clickedNetze;
			// Some device models, matched by Build.MODEL, get fixed widths instead of the computed
			// one.
			if (android.os.Build.MODEL.equals("GT-N7000")) {
				minTextWidth3 = 118;
			}
			if (android.os.Build.MODEL.equals("GT-I9250")
					|| android.os.Build.MODEL.equals("Galaxy Nexus")) {
				minTextWidth3 = 199;
			}

			views.setInt(R.id.TextViewGE, "setWidth", minTextWidth3);
			views.setInt(R.id.TextViewD1, "setWidth", minTextWidth3);
			views.setInt(R.id.TextViewD2, "setWidth", minTextWidth3);
			views.setInt(R.id.TextViewEP, "setWidth", minTextWidth3);
			views.setInt(R.id.TextViewO2, "setWidth", minTextWidth3);
			views.setInt(R.id.TextViewFN, "setWidth", minTextWidth3);
			break;
		case 4:
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_neu);
			if (Transparency == 1 || Transparency == -1) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_trans);
			}
			if (Transparency == 2 || Transparency == -2) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_leer);

				views.setViewVisibility(R.id.TrennerD1, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerD2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerEP, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerO2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerFN, View.INVISIBLE);

			}

			int minTextWidth4 = (dm.widthPixels - 20) / clickedNetze;
			if (android.os.Build.MODEL.equals("GT-I9250")
					|| android.os.Build.MODEL.equals("Galaxy Nexus")) {
				minTextWidth4 = 149;
			}

			views.setInt(R.id.TextViewGE, "setWidth", minTextWidth4);
			views.setInt(R.id.TextViewD1, "setWidth", minTextWidth4);
			views.setInt(R.id.TextViewD2, "setWidth", minTextWidth4);
			views.setInt(R.id.TextViewEP, "setWidth", minTextWidth4);
			views.setInt(R.id.TextViewO2, "setWidth", minTextWidth4);
			views.setInt(R.id.TextViewFN, "setWidth", minTextWidth4);
			break;
		case 5:
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_neu);
			if (Transparency == 1 || Transparency == -1) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_trans);
			}
			if (Transparency == 2 || Transparency == -2) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_leer);

				views.setViewVisibility(R.id.TrennerD1, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerD2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerEP, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerO2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerFN, View.INVISIBLE);

			}

			int minTextWidth5 = (dm.widthPixels - 20) / clickedNetze;
			if (android.os.Build.MODEL.equals("GT-N7000")) {
				minTextWidth5 = 124;
			}
			if (android.os.Build.MODEL.equals("GT-I9250")
					|| android.os.Build.MODEL.equals("Galaxy Nexus")) {
				minTextWidth5 = 119;
			}

			Log.e("minTextWidth5", String.valueOf(minTextWidth5));

			views.setInt(R.id.TextViewGE, "setWidth", minTextWidth5);
			views.setInt(R.id.TextViewD1, "setWidth", minTextWidth5);
			views.setInt(R.id.TextViewD2, "setWidth", minTextWidth5);
			views.setInt(R.id.TextViewEP, "setWidth", minTextWidth5);
			views.setInt(R.id.TextViewO2, "setWidth", minTextWidth5);
			views.setInt(R.id.TextViewFN, "setWidth", minTextWidth5);

			break;
		case 6:
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_neu);
			if (Transparency == 1 || Transparency == -1) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_trans);
			}
			if (Transparency == 2 || Transparency == -2) {
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_neu_leer);

				views.setViewVisibility(R.id.TrennerD1, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerD2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerEP, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerO2, View.INVISIBLE);
				views.setViewVisibility(R.id.TrennerFN, View.INVISIBLE);

			}

			int minTextWidth = (dm.widthPixels - 20) / clickedNetze;
			if (android.os.Build.MODEL.equals("GT-N7000")) {
				minTextWidth = 100;
			}
			if (android.os.Build.MODEL.equals("GT-I9250")
					|| android.os.Build.MODEL.equals("Galaxy Nexus")) {
				minTextWidth = 100;
			}

			Log.e("Layout:",
					"Model=" + android.os.Build.MODEL + " density=" + dm.density
							+ " widtPixel=" + dm.widthPixels + " DensityDPI="
							+ dm.densityDpi + " minTextWidth="
							+ String.valueOf(minTextWidth));

			views.setInt(R.id.TextViewGE, "setWidth", minTextWidth);
			views.setInt(R.id.TextViewD1, "setWidth", minTextWidth);
			views.setInt(R.id.TextViewD2, "setWidth", minTextWidth);
			views.setInt(R.id.TextViewEP, "setWidth", minTextWidth);
			views.setInt(R.id.TextViewO2, "setWidth", minTextWidth);
			views.setInt(R.id.TextViewFN, "setWidth", minTextWidth);
			break;
		// Other counts return the default layout without width changes.
		default:
			break;
		}

		// Each column is shown or hidden by its own check box, independent of the column count
		// used for the width.
		if (CBgesamt != true) {
			views.setViewVisibility(R.id.LinearLayoutGE, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutGE, View.VISIBLE);
		}

		if (CBd1 != true) {
			views.setViewVisibility(R.id.LinearLayoutD1, View.GONE);
			// A hidden network also hides its separator with GONE; a visible one leaves the
			// separator's state from the layout branch unchanged.
			views.setViewVisibility(R.id.TrennerD1, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutD1, View.VISIBLE);
		}
		if (CBd2 != true) {
			views.setViewVisibility(R.id.LinearLayoutD2, View.GONE);
			views.setViewVisibility(R.id.TrennerD2, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutD2, View.VISIBLE);
		}
		if (CBep != true) {
			views.setViewVisibility(R.id.LinearLayoutEP, View.GONE);
			views.setViewVisibility(R.id.TrennerEP, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutEP, View.VISIBLE);
		}
		if (CBo2 != true) {
			views.setViewVisibility(R.id.LinearLayoutO2, View.GONE);
			views.setViewVisibility(R.id.TrennerO2, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutO2, View.VISIBLE);
		}
		if (CBfn != true) {
			views.setViewVisibility(R.id.LinearLayoutFN, View.GONE);
			views.setViewVisibility(R.id.TrennerFN, View.GONE);
		} else {
			views.setViewVisibility(R.id.LinearLayoutFN, View.VISIBLE);
		}

		// Only "white" and "coloured" change the icons; any other style keeps the icons defined in
		// the layout.
		if (Style.equals("white")) {
			views.setImageViewResource(R.id.ImageViewGE, R.drawable.sum_white);
			views.setImageViewResource(R.id.ImageViewD1,
					R.drawable.d1_white_30px);
			views.setImageViewResource(R.id.ImageViewD2,
					R.drawable.d2_white_30px);
			views.setImageViewResource(R.id.ImageViewEP,
					R.drawable.ep_white_30px);
			views.setImageViewResource(R.id.ImageViewO2,
					R.drawable.o2_white_30px);
			views.setImageViewResource(R.id.ImageViewFN,
					R.drawable.festnetz_white_32px);
		} else if (Style.equals("coloured")) {
			views.setImageViewResource(R.id.ImageViewGE, R.drawable.sum);
			views.setImageViewResource(R.id.ImageViewD1, R.drawable.d1_32px);
			views.setImageViewResource(R.id.ImageViewD2, R.drawable.d2_32px);
			views.setImageViewResource(R.id.ImageViewEP, R.drawable.ep2_32px);
			views.setImageViewResource(R.id.ImageViewO2, R.drawable.o2_32px);
			views.setImageViewResource(R.id.ImageViewFN,
					R.drawable.festnetz_32px);
		}

		Intent intent = new Intent(context, Statistik.class);

		// PendingIntents are matched without their extras, so the per-widget data URI is what
		// keeps the intents of different widgets apart while they all share request code 0.
		Uri data = Uri.withAppendedPath(
				Uri.parse(ZielnetzWidget.URI_SCHEME + "://widget/id/"),
				String.valueOf(appWidgetId));
		intent.setData(data);

		// Brings an already running statistics activity to the front instead of stacking a new
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Replaces any earlier PendingIntent with the same identity, so the current intent is the
		// one delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		views.setOnClickPendingIntent(R.id.statwidget, pendingIntent);

		// HIER DIE CONFIG
		String ACTION_WIDGET_CONFIGURE = "WIDGET_CONFIG_CHANGED";
		// Same per-widget URI on the settings intent; the widget id also travels as the standard
		// extra.
		Intent configIntent = new Intent(context, AppWidgetConfigure.class);
		configIntent.setAction(ACTION_WIDGET_CONFIGURE);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.setData(Uri.withAppendedPath(
				Uri.parse(ZielnetzWidget.URI_SCHEME + "://widget/id/"),
				String.valueOf(appWidgetId)));
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0,
				configIntent, 0);
		views.setOnClickPendingIntent(R.id.BTpreferences, configPendingIntent);

		return views;
	}

	/*************** RECREATE STATS SMS **************/

	private void recreateStatsSMS2(int appWidgetId) {

		// SMS mode: the same period and label handling as recreateStats, but counts are summed
		// without time rounding, and the total only skips flat networks instead of adding
		// beyond-limit parts.
		Log.e("ZielnetzWidget.recreateStatsSMS2", "ID:" + String.valueOf(appWidgetId));

		RemoteViews views = getRemoteView(appWidgetId);

		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen",
				true);
		kostenloseNummern = _sharedPreferences.getString("kostenloseNummern",
				"");

		// Reset so that a previous run or widget does not add to this one.
		alleSms = 0;
		d1Sms = 0;
		d2Sms = 0;
		epSms = 0;
		o2Sms = 0;
		fnSms = 0;
		unSms = 0;

		// Same period calculation as in recreateStats: Rechnungstag 00:00 up to the day before
		// Rechnungstag 23:59.
		start = new Date();
		ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1"));
		startTag = ersterRechnungsTag;
		if (ersterRechnungsTag <= start.getDate()) {
			startMonat = start.getMonth();
			endeMonat = start.getMonth() + 1;
		} else {
			startMonat = start.getMonth() - 1;
			endeMonat = start.getMonth();
		}

		startJahr = start.getYear() + 1900;
		endeTag = ersterRechnungsTag - 1;
		endeJahr = start.getYear() + 1900;

		ende = new Date(endeJahr - 1900, endeMonat, endeTag, 23, 59);
		start = new Date(startJahr - 1900, startMonat, startTag, 0, 0);

		// SMS flats are read here rather than in onUpdate, and SmsFlatAll affects only the total
		// bar and its colour.
		Boolean SmsFlatAll = _sharedPreferences.getBoolean("SmsFlatALL", false);
		Boolean SmsFlatD1  = _sharedPreferences.getBoolean("SmsFlatD1", false);
		Boolean SmsFlatD2  = _sharedPreferences.getBoolean("SmsFlatD2", false);
		Boolean SmsFlatEP  = _sharedPreferences.getBoolean("SmsFlatEP", false);
		Boolean SmsFlatO2  = _sharedPreferences.getBoolean("SmsFlatO2", false);
		Boolean SmsFlatFN  = _sharedPreferences.getBoolean("SmsFlatFN", false);

		// Only the lower date bound is in the SQL; if the query throws, the cursor stays null.
		Cursor smsDbCursor = null;
		try {
			smsDbCursor = DatabaseHelper.getInstance().query("SELECT * FROM "
					+ MY_DB_TABLE_SMS
					+ " WHERE "
					+ "datum >= " + start.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		try {

			// An empty result writes "0 Sms" to every column and pushes the views, with the bars
			// and colours left as getRemoteView built them.
			if (smsDbCursor.getCount() == 0) {
				views.setTextViewText(R.id.TextViewGE, (String.valueOf(0) + " Sms"));
				views.setTextViewText(R.id.TextViewD1, (String.valueOf(0) + " Sms"));
				views.setTextViewText(R.id.TextViewD2, (String.valueOf(0) + " Sms"));
				views.setTextViewText(R.id.TextViewEP, (String.valueOf(0) + " Sms"));
				views.setTextViewText(R.id.TextViewO2, (String.valueOf(0) + " Sms"));
				views.setTextViewText(R.id.TextViewFN, (String.valueOf(0) + " Sms"));

				smsDbCursor.close();
				appWidgetManager.updateAppWidget(appWidgetId, views);

				return;
			}
		} catch (Exception e1) {

			// A null cursor makes getCount throw, so this path ends up here and returns without
			// updating the widget.
			try {
				smsDbCursor.close();
			} catch (Exception f2) {
				f2.printStackTrace();
			}

			return;
		}

		// A non-empty cursor always enters the loop; the texts and bars are pushed only from
		// inside this branch.
		if (smsDbCursor.moveToFirst()) {

			do {

				// Columns by position: 1 number, 2 a count added per row, 3 date in milliseconds.
				// A row adds its column-2 value, not 1.
				String smsPhoneNumber = smsDbCursor.getString(1);
				long smsDate = smsDbCursor.getLong(3);
				Date date = new Date(smsDate); // Datum für Rechnungstermin
				int smsLaenge = smsDbCursor.getInt(2);

				String label = DatabaseHelper.getInstance().getNetzFromDB(smsPhoneNumber, false);

				// Rows after the period end are skipped here, since the SQL only bounds the start.
				if ((start == null || ende == null || date == null ||
						(start.compareTo(date) <= 0 && ende
						.compareTo(date) >= 0))) {
					// no network stored: unknown
					if (label.equals("null")) {
						label = "UN";
					}
					// Unknown labels add to unSms and to the total, with no flat applied.
					if (label.equals("UN")) {
						unSms += smsLaenge;
						alleSms += smsLaenge;
					} else if (label.equals("IN")) {
						unSms += smsLaenge;
						alleSms += smsLaenge;
					} else if (label.equals("er")) {
						unSms += smsLaenge;
						alleSms += smsLaenge;
					} else if (label.contains("FN")
							&& (isFestnetz(smsPhoneNumber))) {
						// The landline count is added to the total unless the landline SMS flat is
						// set.
						fnSms += smsLaenge;
						if (!SmsFlatFN) {
							alleSms += smsLaenge;
						}
					} else {
						// Mobile labels add their full count to the total unless that network has
						// a flat; there is no limit threshold as in the minute mode.
						if (label.contains("D1") && !SmsFlatD1) {
							alleSms += smsLaenge;
						}
						if (label.contains("D2") && !SmsFlatD2) {
							alleSms += smsLaenge;
						}
						if (label.contains("EP") && !SmsFlatEP) {
							alleSms += smsLaenge;
						}
						if (label.contains("O2") && !SmsFlatO2) {
							alleSms += smsLaenge;
						}

						// The per-network sums grow whether or not a flat is set, so the column
						// shows usage even under a flat.
						if (label.contains("D1")) {
							d1Sms += smsLaenge;
						}
						if (label.contains("D2")) {
							d2Sms += smsLaenge;
						}
						if (label.contains("EP")) {
							epSms  += smsLaenge;
						}
						if (label.contains("O2")) {
							o2Sms += smsLaenge;
						}
					}
				}

			} while (smsDbCursor.moveToNext());

			// Counts are shown as they are, with no unit conversion.
			views.setTextViewText(R.id.TextViewGE, (String.valueOf(alleSms) + " Sms"));
			views.setTextViewText(R.id.TextViewD1, (String.valueOf(d1Sms)  + " Sms"));
			views.setTextViewText(R.id.TextViewD2, (String.valueOf(d2Sms)  + " Sms"));
			views.setTextViewText(R.id.TextViewEP, (String.valueOf(epSms)  + " Sms"));
			views.setTextViewText(R.id.TextViewO2, (String.valueOf(o2Sms)  + " Sms"));
			views.setTextViewText(R.id.TextViewFN, (String.valueOf(fnSms)  + " Sms"));

			// Same stripping as for the minute limits; a failing key leaves it and all later SMS
			// limits at their earlier values.
			try {
				limitD1Sms = Integer.valueOf(_sharedPreferences.getString(
						"D1Sms", "0").replace(" ", "").replace(",", ""));
				limitD2Sms = Integer.valueOf(_sharedPreferences.getString(
						"D2Sms", "0").replace(" ", "").replace(",", ""));
				limitEPSms = Integer.valueOf(_sharedPreferences.getString(
						"E+Sms", "0").replace(" ", "").replace(",", ""));
				limitO2Sms = Integer.valueOf(_sharedPreferences.getString(
						"O2Sms", "0").replace(" ", "").replace(",", ""));
				limitFNSms = Integer.valueOf(_sharedPreferences.getString(
						"FestnetzSms", "0").replace(" ", "").replace(",", ""));
				limitALSms = Integer.valueOf(_sharedPreferences.getString(
						"AlleSms", "0").replace(" ", "").replace(",", ""));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every text is set back to light grey first, so a red colour appears only when the
			// limit checks below fire.
			views.setTextColor(R.id.TextViewGE, Color.LTGRAY);
			views.setTextColor(R.id.TextViewD1, Color.LTGRAY);
			views.setTextColor(R.id.TextViewD2, Color.LTGRAY);
			views.setTextColor(R.id.TextViewEP, Color.LTGRAY);
			views.setTextColor(R.id.TextViewO2, Color.LTGRAY);
			views.setTextColor(R.id.TextViewFN, Color.LTGRAY);

			// Unlike the minute view, these bar maxima are plain counts, not seconds. A flat for all
			// networks gets a 0/0 bar, as a network's own flat does.
			views.setProgressBar(R.id.ProgressBarWidgetGE, SmsFlatAll ? 0 : limitALSms,
					SmsFlatAll ? 0 : alleSms, false);
			// Text turns red once a non-zero limit is reached, never with the flat for all
			// networks. With limit 50, the 50th SMS already turns it red.
			if (!SmsFlatAll && limitALSms != 0 && limitALSms - alleSms <= 0) {
				views.setTextColor(R.id.TextViewGE, Color.RED);
			}

			// Network bars follow the minute rules but with plain counts: a flat gives 0/0, a
			// limit gives the limit as maximum and turns the text red once it is reached, and no
			// limit shows the share of alleSms.
			if (SmsFlatD1) {
				views.setProgressBar(R.id.ProgressBarWidgetD1, 0, 0, false);
			} else if (limitD1Sms != 0) {
				views.setProgressBar(R.id.ProgressBarWidgetD1, limitD1Sms,
						d1Sms, false);

				if (limitD1Sms - d1Sms <= 0) {
					views.setTextColor(R.id.TextViewD1, Color.RED);
				}
			} else {
				views.setProgressBar(R.id.ProgressBarWidgetD1, alleSms,
						d1Sms, false);
			}

			if (SmsFlatD2) {
				views.setProgressBar(R.id.ProgressBarWidgetD2, 0, 0, false);
			} else if (limitD2Sms != 0) {
				if (limitD2Sms - d2Sms <= 0) {
					views.setTextColor(R.id.TextViewD2, Color.RED);
				}
				views.setProgressBar(R.id.ProgressBarWidgetD2, limitD2Sms,
						d2Sms, false);
			} else {
				views.setProgressBar(R.id.ProgressBarWidgetD2, alleSms,
						d2Sms, false);
			}

			if (SmsFlatEP) {
				views.setProgressBar(R.id.ProgressBarWidgetEP, 0, 0, false);
			} else if (limitEPSms != 0) {
				if (limitEPSms - epSms <= 0) {
					views.setTextColor(R.id.TextViewEP, Color.RED);
				}
				views.setProgressBar(R.id.ProgressBarWidgetEP, limitEPSms,
						epSms, false);
			} else {
				views.setProgressBar(R.id.ProgressBarWidgetEP, alleSms,
						epSms, false);
			}

			if (SmsFlatO2) {
				views.setProgressBar(R.id.ProgressBarWidgetO2, 0, 0, false);
			} else if (limitO2Sms != 0) {
				if (limitO2Sms - o2Sms <= 0) {
					views.setTextColor(R.id.TextViewO2, Color.RED);
				}
				views.setProgressBar(R.id.ProgressBarWidgetO2, limitO2Sms,
						o2Sms, false);
			} else {
				views.setProgressBar(R.id.ProgressBarWidgetO2, alleSms,
						o2Sms, false);
			}

			if (SmsFlatFN) {
				views.setProgressBar(R.id.ProgressBarWidgetFN, 0, 0, false);
			} else if (limitFNSms != 0) {
				if (limitFNSms - fnSms <= 0) {
					views.setTextColor(R.id.TextViewFN, Color.RED);
				}
				views.setProgressBar(R.id.ProgressBarWidgetFN, limitFNSms,
						fnSms, false);
			} else {
				views.setProgressBar(R.id.ProgressBarWidgetFN, alleSms,
						fnSms, false);
			}

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// Reached after a non-empty result; the empty and failing cases closed the cursor and
		// returned earlier.
		smsDbCursor.close();
	}

	/**
	 * Tests whether a call time lies in the weekend flat window. It reads the day and time fields
	 * that onUpdate parsed, so it depends on onUpdate having run first.
	 */
	public boolean isWochenende(Date anrufzeit) {

		// Minutes since Monday 0:00. The window runs from the start day at the start time to the
		// end day at the end time, so Freitag 1800 to Sonntag 2359 takes Saturday 10:30. The
		// defaults Samstag 0000 and Sonntag 2359 take the whole weekend.
		int minute = (anrufzeit.getDay() + 6) % 7 * 1440 + anrufzeit.getHours() * 60
				+ anrufzeit.getMinutes();
		// The window is one span within a single week from Monday 0:00, so a start index larger
		// than the end index matches no time at all.
		return minute >= WeFlatStartTagInt * 1440 + WeFlatStartZeitStunde * 60 + WeFlatStartZeitMinute
				&& minute <= WeFlatEndeTagInt * 1440 + WeFlatEndeZeitStunde * 60 + WeFlatEndeZeitMinute;
	}

	/**
	 * Rounds a call duration up to the billing increments: the first block counts as a whole
	 * takt1, and the rest is rounded up to whole takt2 steps. takt1 must not be 0.
	 */
	private int genaueDauer(int dauer) {
		int genaueDauer = dauer;

		// Shorter than the first block: 0 stays 0, and anything else is charged as one full block,
		// so with takt 60/1, 45 s becomes 60 s.
		if ((float) dauer / takt1 < 1) {
			if ((float) dauer / takt1 == 0) { // dauer == 0
				genaueDauer = 0;
			} else {
				genaueDauer = takt1;
			}
		} else {
			// Whole blocks are kept, and the remainder is rounded up to takt2. With 60/1, 125 s
			// becomes 120 + 5 = 125; with 60/60, 125 s becomes 120 + 60 = 180.
			genaueDauer = dauer / takt1 * takt1;

			genaueDauer += (int) (Math.ceil((((float) dauer - genaueDauer) / takt2))
					* takt2);

		}

		return genaueDauer;
	}

	/**
	 * Decides from the number alone whether a call counts as landline, after mapping +49 and 0049
	 * to 0: for example, "+4930123" becomes "030123" and is landline, while "0171..." is not.
	 */
	private boolean isFestnetz(String callerPhoneNumber) {
		if (callerPhoneNumber.startsWith("+49")) {
			callerPhoneNumber = callerPhoneNumber.replace("+49", "0");
		}
		if (callerPhoneNumber.startsWith("0049")) {
			callerPhoneNumber = callerPhoneNumber.replace("0049", "0");
		}

		// A number is landline only if it is not mobile (01), not international (00) and not a
		// special-rate number.
		return
		// Es darf nicht in Mobilfunk oder Ausland fallen, damit ist es ein
		// Festnetzanruf
		!callerPhoneNumber.startsWith("01") && // Mobilfunk-Nummer
				!callerPhoneNumber.startsWith("00") && // Ausland-Nummer
				!isSonderrufnummer(callerPhoneNumber);
	}

	/**
	 * Within isFestnetz, only the 0700 and 0900 prefixes change the result, since the other listed
	 * prefixes already start with 01.
	 */
	private boolean isSonderrufnummer(String callerPhoneNumber) {

		return callerPhoneNumber.startsWith("0700") || // Sonderrufnummern
				callerPhoneNumber.startsWith("018") ||
				callerPhoneNumber.startsWith("019") ||
				callerPhoneNumber.startsWith("0900") ||
				callerPhoneNumber.startsWith("0137") ||
				callerPhoneNumber.startsWith("0138")
		;
	}

}
