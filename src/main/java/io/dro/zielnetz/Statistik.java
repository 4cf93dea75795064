/*
 * Shows usage for the current billing period: call minutes and SMS per target network, read from a
 * local database, plus mobile data use, read from traffic preferences. onCreate builds two tabs
 * (calls/SMS and data), works out the period from the "Rechnungstag" preference and starts
 * ServiceController. onResume, onPause and preference changes then run recreateStats and
 * recreateStatsSms2. These read the CALLS and SMS tables through DatabaseHelper, sort each row by
 * its stored network label and fill text views and progress bars. Numbers with no label can be
 * looked up online through updateMissingLabels and holeZielnetz, which write results to the
 * CONTACTS table. The data tab reads day and month lists through mService, which is set only once
 * the service connection in mConnection is established.
 */
package io.dro.zielnetz;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nullwire.trace.ExceptionHandler;
import com.nullwire.trace.G;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity group that hosts both tabs and keeps the shared state for every recalculation: the
 * period bounds start and ende, the per-network counters and limits, the weekend-flat window and
 * the list of unlabeled numbers. That list is filled by both statistics passes and consumed by the
 * lookup dialogs. It listens to the default shared preferences so that settings edits made in
 * Limitverwaltung or LimitverwaltungData flag or trigger a recalculation here.
 */
@SuppressWarnings("deprecation")
public class Statistik extends ActivityGroup implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	/**
	 * Delegates to the platform only below API 11. On newer versions the cursor is not managed, so
	 * every caller must close its cursor itself, as onCreate, recreateStats and recreateStatsSms2
	 * do.
	 */
	@Override
	public void startManagingCursor(Cursor c)
	{
		// managed cursors only before Honeycomb
		if (android.os.Build.VERSION.SDK_INT < 11)
		{
			super.startManagingCursor(c);
		}
	}

	/**
	 * Weekend-flat settings, reloaded from preferences at the start of every recreateStats run.
	 * The *Int day fields count from Monday = 0 (Freitag 4, Samstag 5, Sonntag 6), and the
	 * hour/minute fields come from four-digit HHMM strings. isWochenende reads only these fields,
	 * so it is valid only after recreateStats has filled them.
	 */
	boolean Wochenendflatrate;
	boolean WeFlatALL;
	boolean WeFlatD1;
	boolean WeFlatD2;
	boolean WeFlatEP;
	boolean WeFlatO2;
	boolean WeFlatFN;
	String WeFlatStartTag;
	String WeFlatStartZeit;
	String WeFlatEndeTag;
	String WeFlatEndeZeit;
	int WeFlatStartTagInt;
	int WeFlatEndeTagInt;
	int WeFlatStartZeitStunde;
	int WeFlatStartZeitMinute;
	int WeFlatEndeZeitStunde;
	int WeFlatEndeZeitMinute;
	/**
	 * When true, outgoing calls to mobilboxnr are left out entirely. When false they are counted
	 * under the network of the SIM operator if that operator is in one of the listed sets.
	 */
	Boolean mobilboxKostenlos;
	String mobilboxnr;
	/**
	 * Set by the lookup thread when holeZielnetz reports that no queries are left. recreateStats
	 * then shows the top-up dialog, and recreateStatsSms2 holds back the unknown-number prompt.
	 */
	boolean abfragenLeer = false;
	/**
	 * Checked by the lookup thread before each number; when true the thread returns at once and
	 * stops the scan.
	 */
	boolean stopScan = false;
	/**
	 * Handlers tied to helper threads. onDestroy quits their loopers, so those threads can end
	 * once the activity is gone.
	 */
	Handler handler = null;
	Handler handler2 = null;
	Handler missingLabelsHandler = null;
	public static final String PREFS_NAME = "ZielnetzTrafficPrefsFile";
	ProgressDialog StatistikHoleZielnetzProgressDialog;
	String antwort = " ";
	/**
	 * Number of unlabeled entries found so far. It is volatile because updateMissingLabels spins
	 * on it from the calling thread while the lookup thread sets it to 0 in its finally block.
	 */
	volatile int anzahlUnbekannte = 0;
	String MY_DB_NAME = "ZIELNETZDB";
	String MY_DB_TABLE_CALLS = "CALLS";
	String MY_DB_TABLE_SMS = "SMS";
	String MY_DB_TABLE_CONTACTS = "CONTACTS";
	/**
	 * Distinct phone numbers without a usable label, gathered by recreateStats and
	 * recreateStatsSms2 across runs. It feeds the list and lookup dialogs and is replaced with an
	 * empty list once a lookup run has finished.
	 */
	ArrayList<String> unbekannteNummernArray = new ArrayList<String>();
	/**
	 * One-shot flags read and cleared by onResume: the first says the activity has just been
	 * created, the second that a statistics-relevant preference changed while the activity was
	 * away.
	 */
	Boolean commingFromOnCreate = false;
	Boolean commingFromEinstellungen = false;
	/**
	 * Set before leaving through back or the settings screens, so that onPause skips the
	 * recalculation on the way out.
	 */
	Boolean backPressed = false;
	/**
	 * Gates the debug-only log lines in the preference listener, the traffic view and the lookup
	 * code.
	 */
	Boolean D = false; // Development
	TextView tvTrafficVerbraucht;
	TextView tvTrafficVerbleibend;
	TextView tvTrafficHeute;
	TextView tvTrafficWoche;
	TextView tvTrafficGesamt;
	private ProgressBar pbTraffic;
	SharedPreferences _sharedPreferences;
	Locationing mLocationing;
	/**
	 * Billing day of the month for calls and SMS, parsed from the string preference
	 * "Rechnungstag". Values above the month length are clamped by correctCriticalDay; a
	 * non-numeric string makes Integer.valueOf throw.
	 */
	int ersterRechnungsTag;
	/**
	 * startMonat counts from 1 (January = 1) as set by setStatisticPeriod. endeMonat takes a
	 * 0-based Calendar month in the start-date listener, and 0 there means not set yet.
	 */
	int startMonat;
	int startJahr;
	int endeMonat;
	int endeJahr;
	int startTag;
	int endeTag;
	String key;
	public ServiceController mService;
	private Calendar weFlatCalendar;
	/**
	 * Billing increments parsed from "taktung" in the form "first/next", for example 60/1: the
	 * first block is charged in full and the rest in steps of takt2 seconds, see genaueDauer. Both
	 * must be positive.
	 */
	int takt1;
	int takt2;
	/**
	 * Billed seconds per network label, reset to 0 at the start of each recreateStats run.
	 * alleSekunden holds only what falls outside included allowances, plus unknown and
	 * international calls.
	 */
	int alleSekunden;
	int d1Sekunden;
	int d2Sekunden;
	int epSekunden;
	int o2Sekunden;
	int fnSekunden;
	int inSekunden;
	int unSekunden;
	/**
	 * Free numbers as one string. A call is free when its number, normalized to a leading 0
	 * without spaces, occurs anywhere in this string after the same normalization.
	 */
	String kostenloseNummern;
	/**
	 * Included minutes per network from the preferences. They are multiplied by 60 before being
	 * compared with the second counters, and 0 means no limit is set.
	 */
	int limitD1;
	int limitD2;
	int limitEP;
	int limitO2;
	int limitFN;
	int limitAL;
	/**
	 * SMS counters. Each row adds its part count, so one long message split into three parts
	 * counts as 3.
	 */
	int alleSms;
	int d1Sms;
	int d2Sms;
	int epSms;
	int o2Sms;
	int fnSms;
	int inSms;
	int unSms;
	int limitD1Sms;
	int limitD2Sms;
	int limitEPSms;
	int limitO2Sms;
	int limitFNSms;
	int limitALSms;
	ProgressDialog myProgressDialog;
	ProgressDialog myProgressDialogDB;
	DatePickerDialog datePickerDialog;
	DatePickerDialog.OnDateSetListener datePickerDialogListenerinCatch;
	TextView TextViewDatum;
	TabHost tabs;
	Context statistikContext;
	int currentTab;
	GraphView graphView;
	GraphView graphView2;
	int statistic_update_increment = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters below: the tab host must be set up before tabs are added, start and ende
		// must exist before setStatisticPeriod mutates them, and the date-picker listeners need
		// TextViewDatum.
		super.onCreate(savedInstanceState);
		// Registers the crash-trace reporter from the imported trace library, giving it the upload
		// endpoint, before any other setup can throw.
		ExceptionHandler.register(this, "http://api-host.example/Zielnetz/trace.php");
		setContentView(R.layout.statistiktab);
		statistikContext = this;
		Log.e("Statistik", "onCreate");
		commingFromOnCreate = true;
		// With readAgain false, the defaults from R.xml.limits are written only on the first run.
		// Later calls leave values the user has changed untouched.
		PreferenceManager.setDefaultValues(this, R.xml.limits, false);
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Setup Log Collector
		G.ANDROID_VERSION = G.ANDROID_VERSION + " " + _sharedPreferences.getString("AndId", null);
		// Stored in a static field so that the static nested LimitverwaltungData can reach the
		// collector; that screen depends on this activity having been created in the same process.
		mLogCollector = new LogCollector(this);
		// Started as well as bound in onResume, so the service keeps running after onPause unbinds
		// it.
		startService(new Intent(this, ServiceController.class));
		tabs = (TabHost) findViewById(R.id.TabHost01);
		// Passing the local activity manager is what TabHost.setup needs inside an ActivityGroup.
		tabs.setup(this.getLocalActivityManager());
		// Tab fuer Calls und SMS
		TabHost.TabSpec tspec1 = tabs.newTabSpec("CallSms");
		tspec1.setIndicator("One");
		// Each setIndicator call replaces the previous one, so only the last call for a given API
		// level has any effect.
		tspec1.setIndicator("", getResources().getDrawable(R.drawable.statistik_20px));
		if (Build.VERSION.SDK_INT > 10)
			tspec1.setIndicator("", getResources().getDrawable(R.drawable.statistik_ics));
		tspec1.setContent(R.id.AbsoluteLayoutStat);
		tabs.addTab(tspec1);
		// Tab fuer Datennutzung (Traffic)
		TabHost.TabSpec tspec2 = tabs.newTabSpec("Data");
		tspec2.setIndicator("", getResources().getDrawable(R.drawable.data));
		if (Build.VERSION.SDK_INT > 10)
			tspec2.setIndicator("", getResources().getDrawable(R.drawable.data_ics));
		tspec2.setContent(R.id.data);
		tabs.addTab(tspec2);
		Log.e("addTab", "addTab");
		tabs.setCurrentTab(0);
		// Switching to the data tab rebuilds the traffic view. That path calls mService, so it
		// relies on the service connection having delivered the binder.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				Log.e("Tabid", tabId);
				if (tabId.equals("Data"))
				{
					recreateStatsTraffic();
				}
			}
		});
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("erstelle Statistik");
		myProgressDialog.setCancelable(true);
		// Helper thread with its own Looper. handler is assigned on that thread, and onDestroy
		// quits this looper through it.
		new Thread()
		{
			public void run()
			{
				try
				{
					Looper.prepare();// For Preparing Message Pool for the child Thread
					handler = new Handler(); // Set The Handler
					Looper.loop(); // Loop the message Queue
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// 99 marks a first run, because no "startTag" value has been stored yet; the puts further
		// down store a real day, so the prompt appears only once. "zum Scan" closes this activity,
		// and "später" simply continues.
		if (_sharedPreferences.getInt("startTag", 99) == 99)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie starten die Statistik zum 1. Mal. \n\nFür optimale Ergebnisse, sollte ein Telefonbuchscan durchgeführt werden!").setCancelable(false).setPositiveButton("zum Scan", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
					finish();
				}
			}).setNegativeButton("später", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			try
			{
				alertDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Both dates must exist before setStatisticPeriod, which changes their fields in place
		// instead of creating new objects.
		start = new Date();
		ende = new Date();
		// For example, "Rechnungstag" "11" gives a period from the 11th to the 10th of the
		// following month.
		ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1")).intValue();
		setStatisticPeriod();
		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
		TextViewDatum = (TextView) findViewById(R.id.TextViewDatum);
		startTag = start.getDate();
		endeJahr = start.getYear() + 1900;
		TextViewDatum.setText(String.valueOf(start.getDate()) + "." + String.valueOf((start.getMonth() + 1)) + "." + String.valueOf(start.getYear() + 1900) + "-" + String.valueOf(ende.getDate()) + "." + String.valueOf((ende.getMonth() + 1)) + "." + String.valueOf(ende.getYear() + 1900));
		// The listener is already registered, so a changed value fires onSharedPreferenceChanged.
		// The startTag and endeTag keys set commingFromEinstellungen there, which makes the next
		// onResume recalculate the period as well.
		_sharedPreferences.edit().putInt("startTag", start.getDate()).commit();
		_sharedPreferences.edit().putInt("startMonat", start.getMonth() + 1).commit();
		_sharedPreferences.edit().putInt("startJahr", start.getYear() + 1900).commit();
		_sharedPreferences.edit().putInt("endeTag", ende.getDate()).commit();
		_sharedPreferences.edit().putInt("endeMonat", ende.getMonth() + 1).commit();
		_sharedPreferences.edit().putInt("endeJahr", ende.getYear() + 1900).commit();
		String[] projection = new String[] { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		// The call log is queried only to learn whether any calls exist; the statistics themselves
		// come from the app's own CALLS table.
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
		startManagingCursor(c);
		try
		{
			// An empty call log, or a failed query, ends onCreate here. The date pickers below are
			// then never built, and the period menu item relies on the fallback in
			// onOptionsItemSelected.
			if (c.getCount() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Sie haben noch keine Anrufe getätigt").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return;
			}
		} catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie haben noch keine Anrufe getätigt").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
				}
			});
			AlertDialog alertDialog = builder.create();
			try
			{
				alertDialog.show();
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return;
		}
		// nur fuer die Anzahl gebraucht
		stopManagingCursor(c);
		c.close();
		// End-date listener: stores the chosen day in ende, refreshes the period label and
		// recomputes both statistics, which read start and ende as shared state.
		DatePickerDialog.OnDateSetListener datePickerDialogListener2 = new DatePickerDialog.OnDateSetListener()
		{
			// Endtag wählen
			public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
			{// Endtag
				// Tag und Monat übernehmen
				ende.setDate(1); // erst Jahr und Monat, sonst rollt z.B. der 31. in den Folgemonat
				ende.setYear(year - 1900);
				ende.setMonth(monthOfYear);
				ende.setDate(dayOfMonth);
				TextViewDatum.setText(String.valueOf(start.getDate()) + "." + String.valueOf((start.getMonth() + 1)) + "." + String.valueOf(start.getYear() + 1900) + "-" + String.valueOf(ende.getDate()) + "." + String.valueOf((ende.getMonth() + 1)) + "." + String.valueOf(ende.getYear() + 1900));
				// Statistik neu aufbauen
				new Thread()
				{
					public void run()
					{
						Looper.prepare();// For Preparing Message Pool for the child Thread
						Looper.loop(); // Loop the message Queue
					}
				}.start();
				// Calls are recomputed before SMS; recreateStatsSms2 also redraws the period label
				// and dismisses the progress dialog.
				recreateStats();
				recreateStatsSms2();
			}
		};
		DatePickerDialog.OnDateSetListener datePickerDialogListener = null;
		try
		{
			// Start-date listener: stores the chosen day in start and then opens a second picker
			// for the end date, so a period is always chosen as a start/end pair.
			datePickerDialogListener = new DatePickerDialog.OnDateSetListener()
			{
				// Starttag wählen übernehmen und dann Endtag wählen
				public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
				{// Starttag
					start.setDate(1); // erst Jahr und Monat, sonst rollt z.B. der 31. in den Folgemonat
					start.setYear(year - 1900);
					start.setMonth(monthOfYear);
					start.setDate(dayOfMonth);
					// Enddatum noch nicht gesetzt
					if (endeMonat == 0)
					{
						Calendar calendar = Calendar.getInstance();
						endeTag = calendar.get(Calendar.DATE);
						endeMonat = calendar.get(Calendar.MONTH);
						endeJahr = calendar.get(Calendar.YEAR);
					}
					if (endeTag == 0)
					{
						endeTag = 1;
					}
					if (endeMonat == 12)
					{
						endeMonat = 11;
					}
					myDatePickerDialog endeDatePickerDialog;
					try
					{
						// The end picker opens on the current value of ende. If building it
						// throws, it falls back to today's date.
						endeDatePickerDialog = new myDatePickerDialog(view.getContext(), datePickerDialogListener2, ende.getYear() + 1900, ende.getMonth(), ende.getDate());
					} catch (Exception e)
					{
						endeDatePickerDialog = new myDatePickerDialog(view.getContext(), datePickerDialogListener2, (new Date()).getYear() + 1900, (new Date()).getMonth(), (new Date()).getDate());
					}
					endeDatePickerDialog.setTitle("Enddatum wählen");
					endeDatePickerDialog.show();
				}
			};
		} catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Fehler in Datumseingabe").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		datePickerDialogListenerinCatch = datePickerDialogListener;
		final Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// startMonat and startJahr were filled by setStatisticPeriod just above, so this branch is
		// taken whenever a start period exists.
		if (startTag != 0 && startMonat != 0 && startJahr != 0)
		{
			month = startMonat;
			day = startTag;
		}
		// Months 3, 5, 8 and 10 are the 30-day months in 0-based Calendar numbering; a day of 31
		// is lowered to 30 for them.
		if (day == 31)
		{
			switch (month)
			{
			case 3:
			case 5:
			case 8:
			case 10:
				startTag = 30;
				break;
			}
		}
		// The start picker opens on the period start just computed. The menu's period item shows
		// it.
		datePickerDialog = new myDatePickerDialog(this, datePickerDialogListener, start.getYear() + 1900, start.getMonth(), start.getDate());
		datePickerDialog.setTitle("Startdatum wählen");
		Log.e("anzahlUnbekannte", String.valueOf(anzahlUnbekannte));
		// Offers the unlabeled numbers found so far. Picking a number opens the contacts
		// insert-or-edit screen with that number filled in as a mobile number, and "Zielnetze
		// abrufen" starts the online lookup for the whole list.
		if (_sharedPreferences.getBoolean("unbekannte", true) == true && anzahlUnbekannte > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Es wurde(n) " + anzahlUnbekannte + " unbekannte Nummer(n) in Ihrer Anrufliste gefunden").setCancelable(false).setPositiveButton("Anzeigen", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Statistik.this);
					builder.setTitle("Zum Speichern die Nummer anklicken");
					builder.setPositiveButton("Zielnetze abrufen", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							try
							{
								dialog.dismiss();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							updateMissingLabels(unbekannteNummernArray.toArray(new String[0]));
						}
					});
					builder.setItems(unbekannteNummernArray.toArray(new String[0]), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int item)
						{
							Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
							i.putExtra(ContactsContract.Intents.Insert.PHONE, unbekannteNummernArray.get(item));
							i.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							startActivity(i);
						}
					});
					AlertDialog alert = builder.create();
				}
			}).setNegativeButton("Schliessen", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					try
					{
						dialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			AlertDialog alert = builder.create();
		}
	}

	/**
	 * Each quit sits in its own try because handler2 and missingLabelsHandler are only assigned by
	 * updateMissingLabels. A null handler throws here, and the exception is caught.
	 */
	protected void onDestroy()
	{
		Log.e("Statistik", "onDestroy()");
		try
		{
			handler.getLooper().quit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			handler2.getLooper().quit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			missingLabelsHandler.getLooper().quit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Back marks the exit so onPause skips recalculating, then finishes. Returning true consumes
	 * the key; all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean quit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backPressed = true;
			finish();
		} else
			quit = super.onKeyDown(keyCode, event);// Call the super method
		return quit;
	}

	/**
	 * Date picker whose onStop is empty, so the base DatePickerDialog's stop handling does not
	 * run. Both period pickers use this class, except the fallback in onOptionsItemSelected.
	 */
	public class myDatePickerDialog extends DatePickerDialog
	{// New class of DatePickerDialog
		public myDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
		{// Constructor
			super(context, callBack, year, monthOfYear, dayOfMonth);// Calling super class constructor
		}

		protected void onStop()
		{// Overriding onstop() method
		}
	}

	/**
	 * Turns a call time into minutes since Monday 00:00 and checks it against the window from the
	 * start day/time to the end day/time, both ends included. Example: Saturday 14:30 has getDay
	 * 6, so (6+6)%7 = 5 and 5*1440 + 870 = 8070. The default window Samstag 0000 to Sonntag 2359
	 * spans 7200..10079, so the call is inside. A window whose start comes later in the week than
	 * its end matches nothing.
	 */
	public boolean isWochenende(Date anrufzeit)
	{
		// Minuten seit Montag 0:00, das Fenster reicht vom Starttag mit Startzeit bis zum Endtag mit Endzeit
		int minute = (anrufzeit.getDay() + 6) % 7 * 1440 + anrufzeit.getHours() * 60 + anrufzeit.getMinutes();
		return minute >= WeFlatStartTagInt * 1440 + WeFlatStartZeitStunde * 60 + WeFlatStartZeitMinute && minute <= WeFlatEndeTagInt * 1440 + WeFlatEndeZeitStunde * 60 + WeFlatEndeZeitMinute;
	}

	/**
	 * Period bounds shared by all statistics. They are changed in place by setStatisticPeriod and
	 * by both date listeners, and rows are counted when start <= date <= ende.
	 */
	Date start;
	Date ende;

	/**
	 * Computes the billing period from ersterRechnungsTag and today. Example: billing day 11,
	 * today 5 March. The day is not reached, so startMonat = Calendar.MONTH = 2 (February counted
	 * from 1), giving start 11 Feb 00:00:00. The second end branch then sets day 10 and month
	 * index 2, giving end 10 March 23:59:59. In January the start moves to December of the
	 * previous year, and the end falls in January of the current year.
	 */
	public void setStatisticPeriod()
	{
		// Rechnungstag im aktuellen Monat bereits erreicht
		if (ersterRechnungsTag <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
		{
			// Calendar.MONTH counts from 0, so adding 1 gives the current month counted from 1.
			startMonat = Calendar.getInstance().get(Calendar.MONTH) + 1;
			startJahr = Calendar.getInstance().get(Calendar.YEAR);
		}
		// Rechnungstag noch nicht erreicht: Zeitraum beginnt im Vormonat
		else
		{
			// Without +1, the 0-based Calendar month equals the previous month counted from 1;
			// January (0) is turned into 12 of the previous year just below.
			startMonat = Calendar.getInstance().get(Calendar.MONTH);
			startJahr = Calendar.getInstance().get(Calendar.YEAR);
			if (Calendar.getInstance().get(Calendar.MONTH) == 0)
			{
				startMonat = 12;
				startJahr = startJahr - 1;
			}
		}
		// Clamps the billing day to the start month's length, for example day 31 in month 2
		// becomes 28, or 29 in a leap year.
		int correctDay = correctCriticalDay(ersterRechnungsTag, startMonat, startJahr);
		start.setDate(1); // sonst rollt z.B. der 31. beim Setzen eines kuerzeren Monats in den Folgemonat
		start.setYear(startJahr - 1900);
		start.setMonth(startMonat - 1);
		start.setDate(correctDay);
		start.setHours(0);
		start.setMinutes(0);
		start.setSeconds(0);
		Log.e("setStatisticPeriod START:", String.valueOf(correctDay) + "." + String.valueOf(startMonat) + "." + String.valueOf(startJahr) + " start:" + start.toLocaleString());
		// Aktueller Monat ist Dezember und Rechnungstag nicht 1.
		if (startMonat == 12 && ersterRechnungsTag != 1)
		{
			Log.e("setStatisticPeriod ENDE 1:", String.valueOf(correctDay) + "." + String.valueOf(startMonat) + "." + String.valueOf(startJahr) + " start:" + start.toLocaleString());
			ende.setYear(startJahr - 1900 + 1);
			ende.setMonth(0);
			ende.setDate(ersterRechnungsTag - 1); // Rechnungstag 11->Ende 10 und wg startMonat 12 dann im Folgejahr
			ende.setHours(23);
			ende.setMinutes(59);
			ende.setSeconds(59);
		}
		// Aktueller Monat ist ungleich Dezember und Rechnungstag nicht 1.
		else if (startMonat != 12 && ersterRechnungsTag != 1)
		{
			Log.e("setStatisticPeriod ENDE 2:", String.valueOf(correctCriticalDay(ersterRechnungsTag - 1, startMonat + 1, startJahr)) + "." + String.valueOf(startMonat) + "." + String.valueOf(startJahr - 1900) + " start:" + start.toLocaleString());
			Log.e("setStatisticPeriod ENDE X1:", ende.toLocaleString());
			ende.setYear(startJahr - 1900);
			Log.e("setStatisticPeriod ENDE X2:", ende.toLocaleString());
			// correctCriticalDay receives the month after the start month, counted from 1, so an
			// end day of 30 is lowered to 28 or 29 when that month is February.
			ende.setDate(correctCriticalDay(ersterRechnungsTag - 1, startMonat + 1, startJahr)); // Rechnungstag 11->Ende 10
			Log.e("setStatisticPeriod ENDE X3:", ende.toLocaleString());
			ende.setMonth(startMonat);
			Log.e("setStatisticPeriod ENDE X4:", ende.toLocaleString());
			ende.setHours(23);
			Log.e("setStatisticPeriod ENDE X5:", ende.toLocaleString());
			ende.setMinutes(59);
			Log.e("setStatisticPeriod ENDE X6:", ende.toLocaleString());
			ende.setSeconds(59);
			Log.e("setStatisticPeriod ENDE X7:", ende.toLocaleString());
		}
		// Rechnungstag ist 1
		else
		{
			Log.e("setStatisticPeriod ENDE 3:", String.valueOf(correctDay) + "." + String.valueOf(startMonat) + "." + String.valueOf(startJahr) + " start:" + start.toLocaleString());
			ende.setYear(startJahr - 1900);
			ende.setMonth(startMonat - 1);
			// With billing day 1 the period is the whole start month; correctCriticalDay(31, ...)
			// gives that month's last day.
			ende.setDate(correctCriticalDay(31, startMonat, startJahr));
			ende.setHours(23);
			ende.setMinutes(59);
			ende.setSeconds(59);
		}
		Log.e("setStatisticPeriod ENDE:", ende.toLocaleString());
	}

	// Rechnungstag auf gültigkeit prüfen
	public int correctCriticalDay(int tag, int monat, int jahr)
	{
		Log.e("correctCriticalDay", String.valueOf(tag) + "." + String.valueOf(monat) + "." + String.valueOf(jahr));
		if (tag > 28)
		{
			// Februar
			if (monat == 2)
			{
				tag = 28;
				if (new GregorianCalendar().isLeapYear(jahr))
					tag = 29;
			} else if (tag == 31)
			{
				switch (monat)
				{
				case 4:
				case 6:
				case 9:
				case 11:
					tag = 30;
					break;
				default:
				}
			}
		}
		Log.e("correctCriticalDay2", String.valueOf(tag) + "." + String.valueOf(monat) + "." + String.valueOf(jahr));
		return tag;
	}

	/**
	 * Items are added in a fixed order because onPrepareOptionsMenu shows and hides them by
	 * position 0..3. The first item's title is the current period text, taken when the menu is
	 * first built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		currentTab = tabs.getCurrentTab();
		menu.add(Menu.NONE, Menu.FIRST + 0, Menu.NONE, TextViewDatum.getText()).setIcon(android.R.drawable.ic_menu_view);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Einstellungen").setIcon(android.R.drawable.ic_menu_manage);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "neu einlesen").setIcon(android.R.drawable.ic_popup_sync);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "Reset").setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Calls tab: period, settings and reload are shown and Reset is hidden. The data tab shows
		// only settings and Reset.
		if (tabs.getCurrentTab() == 0)
		{
			Log.e("items", String.valueOf(menu.size()));
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(false);
		}
		if (tabs.getCurrentTab() == 1)
		{
			Log.e("items", String.valueOf(menu.size()));
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		int id = item.getItemId();
		currentTab = tabs.getCurrentTab();
		// Reset and the data-tab settings item are matched by title before the id switch.
		// "Einstellungen" therefore opens LimitverwaltungData on tab 1 and Limitverwaltung (case
		// FIRST + 1) on tab 0. Reset clears the service's day, month and total counters, so
		// mService must already be bound.
		if (item.getTitle().equals("Reset"))
		{
			mService.clearTagesliste();
			mService.clearMonatsliste();
			mService.cleartrafficBytesGesamt();
			recreateStatsTraffic();
		} else if (tabs.getCurrentTab() == 1 && item.getTitle().equals("Einstellungen"))
		{
			// Marks the exit so the onPause caused by opening settings does not recalculate.
			// Changes made there set commingFromEinstellungen, so onResume recalculates on return.
			backPressed = true;
			Intent settingsActivity = new Intent(getBaseContext(), LimitverwaltungData.class); 
			startActivity(settingsActivity);
		} else
		{
			switch (id)
			{
			case Menu.FIRST:
				// show throws when datePickerDialog was never built, for example when onCreate
				// returned early on an empty call log. The catch then creates a plain
				// DatePickerDialog from the stored start fields.
				try
				{
					datePickerDialog.show();
				} catch (Exception e)
				{
					datePickerDialog = new DatePickerDialog(this, datePickerDialogListenerinCatch, startJahr, startMonat, startTag);
					datePickerDialog.setTitle("Startdatum wählen");
					datePickerDialog.show();
				}
				// Only the period item reports the event as handled; the other branches return
				// false.
				handled = true;
				break;
			case Menu.FIRST + 1:
					backPressed = true;
					Intent settingsActivity = new Intent(getBaseContext(), Limitverwaltung.class); 
					startActivity(settingsActivity);
				break;
			case Menu.FIRST + 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Sollten einzelne Gespräche nicht in die Statistik aufgenommen worden sein, oder gibt es allgemeine Probleme mit der Statistik, kann diese hier komplett neu aus Ihrer Anruf Historie eingelesen werden").setTitle("Datenbank neu einlesen").setCancelable(false).setIcon(R.drawable.refresh2).setPositiveButton("neu einlesen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						try
						{
							dialog.dismiss();
							// Confirmation comes first because resetCallandSmsDB rebuilds the call
							// and SMS tables from the phone's history.
							DatabaseHelper.getInstance().resetCallandSmsDB(Statistik.this, statistikContext);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			}
		}
		return handled;
	}

	public void launchSponsorPayDialog()
	{
		starteSponsorPayOfferWall();
	}

	/**
	 * Opens the offer-wall activity from the imported publisher SDK, using the stored "AndId" as
	 * user id and request code 255.
	 */
	public void starteSponsorPayOfferWall()
	{
		// SponsorPay App-ID
		Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(this, _sharedPreferences.getString("AndId", null), false, 0L);
		this.startActivityForResult(i, 255);
	}

	protected void onPostResume()
	{
		Log.e("Statistik:", "onPostResume");
		super.onPostResume();
	}

	/**
	 * After creation, or after a relevant settings change, it recomputes the statistics; settings
	 * changes also recompute the period and its label first. It binds to ServiceController on each
	 * resume so mService is set for the traffic view. Both flags are cleared here, so each
	 * triggers one recalculation.
	 */
	protected void onResume()
	{
		Log.e("Statistik:", "OnResume");
		if (commingFromOnCreate)
		{
			anzahlUnbekannte = 0;// reset
			recreateStats();
			recreateStatsSms2();
		}
		commingFromOnCreate = false;
		// Bind to LocalService
		getApplicationContext().bindService(new Intent(this, ServiceController.class), mConnection, Context.BIND_AUTO_CREATE);
		if (commingFromEinstellungen)
		{
			// The billing day is read again before setStatisticPeriod, because the settings screen
			// may have changed "Rechnungstag".
			ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1")).intValue();
			_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			setStatisticPeriod();
			TextViewDatum.setText(String.valueOf(start.getDate()) + "." + String.valueOf((start.getMonth() + 1)) + "." + String.valueOf(start.getYear() + 1900) + "-" + String.valueOf(ende.getDate()) + "." + String.valueOf((ende.getMonth() + 1)) + "." + String.valueOf(ende.getYear() + 1900));
			anzahlUnbekannte = 0;// reset
			recreateStats();
			recreateStatsSms2();
		}
		commingFromEinstellungen = false;
		super.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Unless the user is leaving through back or a settings screen, it recalculates before
	 * pausing. It then unbinds mConnection on the application context, matching the binds made on
	 * that same context.
	 */
	protected void onPause()
	{
		Log.e("Statistik", "onPause");
		if (!backPressed)
		{
			anzahlUnbekannte = 0;// reset
			recreateStats();
			recreateStatsSms2();
			getApplicationContext().bindService(new Intent(this, ServiceController.class), mConnection, Context.BIND_AUTO_CREATE);
		}
		super.onPause();
		getApplicationContext().unbindService(mConnection);
	}

	/**
	 * Normalizes the number and treats it as a landline unless it starts with "+", "01" or "00" or
	 * is a special-rate number. A leading +49 or 0049 becomes 0, and everything outside word
	 * characters, digits, German umlauts and "+" is removed, underscores included. Example: "+49
	 * 30-1234" becomes "0301234", which is a landline. "+49 171 ..." becomes "0171...", which
	 * starts with "01" and is not.
	 */
	private boolean isFestnetz(final String callerPhoneNumber)
	{
		String callerPhoneNumber2 = callerPhoneNumber;
		if (callerPhoneNumber2.startsWith("+49"))
			callerPhoneNumber2 = callerPhoneNumber2.replace("+49", "0");
		if (callerPhoneNumber2.startsWith("0049"))
			callerPhoneNumber2 = callerPhoneNumber2.replace("0049", "0");
		callerPhoneNumber2 = callerPhoneNumber2.replaceAll("[_[^\\w\\däüöÄÜÖ\\+]]", "");
		callerPhoneNumber2 = callerPhoneNumber2.replaceAll(" ", "");
		callerPhoneNumber2 = callerPhoneNumber2.replaceAll("-", "");
		return !(callerPhoneNumber2.startsWith("+") || callerPhoneNumber2.startsWith("01") || callerPhoneNumber2.startsWith("00") || isSonderrufnummer(callerPhoneNumber2));
	}

	/**
	 * Special-rate check by prefix after mapping +49/0049 to 0. It strips no spaces or dashes
	 * itself, so callers pass numbers that are already cleaned, as isFestnetz and holeZielnetz do.
	 */
	private boolean isSonderrufnummer(final String callerPhoneNumber)
	{
		String callerPhoneNumber2 = callerPhoneNumber;
		if (callerPhoneNumber2.startsWith("+49"))
			callerPhoneNumber2 = callerPhoneNumber2.replace("+49", "0");
		if (callerPhoneNumber2.startsWith("0049"))
			callerPhoneNumber2 = callerPhoneNumber2.replace("0049", "0");
		return callerPhoneNumber2.startsWith("0700") || callerPhoneNumber2.startsWith("018") || callerPhoneNumber2.startsWith("019") || callerPhoneNumber2.startsWith("0900") || callerPhoneNumber2.startsWith("0137") || callerPhoneNumber2.startsWith("0138");
	}

	/**
	 * Rounds a call duration up to the tariff increments. Under takt1 seconds: 0 stays 0, and
	 * anything else is charged as one full first block. Otherwise the whole first blocks are kept
	 * and the remainder is rounded up to a multiple of takt2. With 60/1: 25 s gives 60 and 61 s
	 * gives 61. With 60/60: 61 s gives 120. With 30/10: 47 s gives 30 + ceil(17/10)*10 = 50. takt1
	 * and takt2 must be non-zero.
	 */
	private int genaueDauer(final int dauer)
	{
		int genaueDauer;
		if ((float) dauer / takt1 < 1.0F)
		{
			if ((float) dauer / takt1 == 0.0F)
			{
				genaueDauer = 0;
			} else
			{
				genaueDauer = takt1;
			}
		} else
		{
			genaueDauer = dauer / takt1 * takt1;
			genaueDauer = genaueDauer + (int) (Math.ceil(((float) dauer - genaueDauer) / takt2) * takt2);
		}
		return genaueDauer;
	}

	/**
	 * Mirrors data-related settings into the PREFS_NAME file read by the traffic code, turns the
	 * traffic service alarm on or off, and flags commingFromEinstellungen for keys that affect
	 * call or SMS statistics so the next onResume recalculates. The keys "StatistikSmsChanged" and
	 * "StatistikCallsChanged" instead trigger an immediate recalculation.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		this.key = key;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (D)
			Log.e("Statistik.onSharedPreferenceChanged", String.valueOf(key));
		// reload maxTrafficMBs and alertTrafficMBs
		if (key != null && (key.equals("Rechnungstag") || key.contains("warnschwelle") || key.contains("datenlimit")))
		{
			try
			{
				// The limit is cleaned down to digits and stored in bytes. Example: "5.000 MB"
				// becomes "5000", and 5000 * 1024 * 1024 = 5242880000, which is held in a long
				// because it does not fit in an int. The warning threshold is stored as a plain
				// number, for example "85 %" gives 85. A parse failure skips the traffic refresh.
				editor.putLong("maxTrafficMBs", Long.valueOf(sharedPreferences.getString("datenlimit", "5000").replace(" ", "").replace(".", "").replace(",", "").replace(":", "").replace("MB", "").replace("mb", "").replaceAll("\\D", "")) * 1024 * 1024);
				editor.commit();
				editor.putLong("alertTrafficMBs", Long.valueOf(sharedPreferences.getString("warnschwelle", "85").replace(" ", "").replace("%", "").replace("MB", "").replace("mb", "").replace(".", "").replace(",", "").replace(":", "").replace("MB", "").replace("mb", "")));
				editor.commit();
				recreateStatsTraffic();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (key.equals("isTrafficCounterEnabled"))
		{
			Log.i("isTrafficCounterEnabled", String.valueOf(sharedPreferences.getBoolean("isTrafficCounterEnabled", false)));
			// The flag is copied to the traffic preferences. When it is off, the service is
			// stopped and its alarm cancelled through a PendingIntent built the same way (same
			// service, request code 0), so the cancel matches the scheduled one. When it is on, an
			// inexact repeating RTC alarm starts the service every 180000 ms, first one interval
			// from now.
			editor.putBoolean("isTrafficCounterEnabled", sharedPreferences.getBoolean("isTrafficCounterEnabled", true));
			editor.commit();
			if (!sharedPreferences.getBoolean("isTrafficCounterEnabled", false))
			{// wenn keine informationen benötigt werden, service komplett deaktivieren
				Log.i("TrafficCounte", String.valueOf(stopService(new Intent(this, TrafficService.class))));
				// Alarmmanager löschen
				Intent wtdSServiceIntent = new Intent(this, TrafficService.class);
				PendingIntent wtdSServicePendingIntent = PendingIntent.getService(this, 0, wtdSServiceIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.cancel(wtdSServicePendingIntent);
				wtdSServicePendingIntent.cancel();
			} else
			{// wenn informationen benötigt werden, starte alle x zeit den service
				Intent wtdSServiceIntent = new Intent(this, TrafficService.class);
				PendingIntent wtdSServicePendingIntent = PendingIntent.getService(this, 0, wtdSServiceIntent, 0);
				// Start the service every 3 minutes
				long interval = 1000 * 60 * 3;
				long firstStart = System.currentTimeMillis() + interval;
				// Schedule the alarm!
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.setInexactRepeating(AlarmManager.RTC, firstStart, interval, wtdSServicePendingIntent);
			}
		}
		if (key.contains("Datenrechnungstag"))
		{
			// The traffic billing day is handed to the service, so mService must be bound when
			// this key changes.
			mService.saveKalenderResetDay(Integer.valueOf(sharedPreferences.getString("Datenrechnungstag", "1")).intValue());
			Log.e("Statistik.onSharedPreferenceChanged.Datenrechnungstag", String.valueOf(prefs.getInt("kalenderResetDay", 1)));
		}
		if (key.contains("enableTrafficAlert"))
		{
			// enableTrafficAlert
			editor.putBoolean("enableTrafficAlert", sharedPreferences.getBoolean("enableTrafficAlert", true));
			editor.commit();
		}
		// Enabling the all-networks flat turns off each single-network flat. Each commit calls
		// this listener again, and those keys contain "Flat", so commingFromEinstellungen is set.
		if (key.equals("FlatALL") && sharedPreferences.getBoolean("FlatALL", false) == true)
		{
			sharedPreferences.edit().putBoolean("FlatD1", false).commit();
			sharedPreferences.edit().putBoolean("FlatD2", false).commit();
			sharedPreferences.edit().putBoolean("FlatEP", false).commit();
			sharedPreferences.edit().putBoolean("FlatO2", false).commit();
			sharedPreferences.edit().putBoolean("FlatFN", false).commit();
		}
		// Reset empty Limits to 0 so that the 'limits changed event will be triggered
		if (key.equals("Alle") && sharedPreferences.getString("Alle", "99").equals(""))
		{
			sharedPreferences.edit().putString("Alle", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("D1") && sharedPreferences.getString("D1", "99").equals(""))
		{
			sharedPreferences.edit().putString("D1", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("D2") && sharedPreferences.getString("D2", "99").equals(""))
		{
			sharedPreferences.edit().putString("D2", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("E+") && sharedPreferences.getString("E+", "99").equals(""))
		{
			sharedPreferences.edit().putString("E+", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("O2") && sharedPreferences.getString("O2", "99").equals(""))
		{
			sharedPreferences.edit().putString("O2", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("Festnetz") && sharedPreferences.getString("Festnetz", "99").equals(""))
		{
			sharedPreferences.edit().putString("Festnetz", "0").commit();
			commingFromEinstellungen = true;
		}
		// SMS
		if (key.equals("AlleSms") && sharedPreferences.getString("AlleSms", "99").equals(""))
		{
			sharedPreferences.edit().putString("AlleSms", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("D1Sms") && sharedPreferences.getString("D1Sms", "99").equals(""))
		{
			sharedPreferences.edit().putString("D1Sms", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("D2Sms") && sharedPreferences.getString("D2Sms", "99").equals(""))
		{
			sharedPreferences.edit().putString("D2Sms", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("E+Sms") && sharedPreferences.getString("E+Sms", "99").equals(""))
		{
			sharedPreferences.edit().putString("E+Sms", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("O2Sms") && sharedPreferences.getString("O2Sms", "99").equals(""))
		{
			sharedPreferences.edit().putString("O2Sms", "0").commit();
			commingFromEinstellungen = true;
		}
		if (key.equals("FestnetzSms") && sharedPreferences.getString("FestnetzSms", "99").equals(""))
		{
			sharedPreferences.edit().putString("FestnetzSms", "0").commit();
			commingFromEinstellungen = true;
		}
		// Matching is by substring, so "Sms" catches every SMS limit and flat key, and "Flat"
		// catches the flat, weekend-flat and SMS-flat keys.
		if (key.contains("taktung") || key.contains("mobilboxZaehlen") || key.contains("Rechnungstag") || key.contains("startTag") || key.contains("endeTag") || key.equals("D1") || key.equals("D2") || key.equals("E+") || key.equals("O2") || key.equals("Festnetz") || key.equals("Alle") || key.contains("Flat") || key.contains("Sms"))
		{
			Log.e("StatistikonSharedPreferenceChanged:Key ", key);
			commingFromEinstellungen = true;
		}
		if (key.contains("Sms"))
		{
		}
		// Unlike the keys above, these two signal keys recompute straight away instead of waiting
		// for onResume.
		if (key.equals("StatistikSmsChanged"))
		{
			// Statistiken updaten
			anzahlUnbekannte = 0; // reset
			recreateStatsSms2();
		}
		if (key.equals("StatistikCallsChanged"))
		{
			// Statistiken updaten
			anzahlUnbekannte = 0; // reset
			recreateStats();
		}
	}

	/**
	 * Rebuilds the call statistics. It reloads settings, limits, the weekend window and billing
	 * increments, queries CALLS rows with a positive duration and a date from start onward, and
	 * sums billed seconds per network label for outgoing calls inside [start, ende]. It then
	 * writes the minute texts and progress bars. It reads columns by position (1 number, 2 type, 3
	 * duration, 4 date), so it depends on the table's column order.
	 */
	private void recreateStats()
	{
		Log.e("Statistik.recreateStats", "recreateStats");
		// Shown at the start of each recalculation while the lookup account is marked empty;
		// "Gratis Abfragen holen" opens the offer wall.
		if (abfragenLeer)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie haben nicht mehr genug Zielnetz Abfragen. Bitte laden Sie im Hauptmenu über Menu-Konto Ihr Konto auf!").setTitle("Zielnetz Kontostand!").setCancelable(false).setNegativeButton("Zurück", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.dismiss();
				}
			}).setPositiveButton("Gratis Abfragen holen", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					launchSponsorPayDialog();
				}
			});
			AlertDialog alert = builder.create();
			try
			{
				alert.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
		kostenloseNummern = _sharedPreferences.getString("kostenloseNummern", "");
		alleSekunden = 0;
		d1Sekunden = 0;
		d2Sekunden = 0;
		epSekunden = 0;
		o2Sekunden = 0;
		fnSekunden = 0;
		inSekunden = 0;
		unSekunden = 0;
		boolean FlatAll = _sharedPreferences.getBoolean("FlatALL", false);
		boolean FlatD1 = _sharedPreferences.getBoolean("FlatD1", false);
		boolean FlatD2 = _sharedPreferences.getBoolean("FlatD2", false);
		boolean FlatEP = _sharedPreferences.getBoolean("FlatEP", false);
		boolean FlatO2 = _sharedPreferences.getBoolean("FlatO2", false);
		boolean FlatFN = _sharedPreferences.getBoolean("FlatFN", false);
		// Die Limits werden aus den Preferences geladen
		try
		{
			// All six limits are parsed in one try, so a bad entry leaves the limits after it at
			// their previous values. The message pulls the quoted input out of the exception text;
			// for example 'For input string: "6o"' becomes "6o" in quotes.
			limitD1 = Integer.valueOf(_sharedPreferences.getString("D1", "0").replace(" ", "").replace(",", "")).intValue();
			limitD2 = Integer.valueOf(_sharedPreferences.getString("D2", "0").replace(" ", "").replace(",", "")).intValue();
			limitEP = Integer.valueOf(_sharedPreferences.getString("E+", "0").replace(" ", "").replace(",", "")).intValue();
			limitO2 = Integer.valueOf(_sharedPreferences.getString("O2", "0").replace(" ", "").replace(",", "")).intValue();
			limitFN = Integer.valueOf(_sharedPreferences.getString("Festnetz", "0").replace(" ", "").replace(",", "")).intValue();
			limitAL = Integer.valueOf(_sharedPreferences.getString("Alle", "0").replace(" ", "").replace(",", "")).intValue();
		} catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Fehler bei Limiteingabe");
			builder.setMessage("Ihr eingegebenes Limit " + e.toString().replaceAll("[^'\"]*(['\"].*['\"]).*", "$1") + " ist fehlerhaft. Bitte nur volle Minuten (z.B. 60) eingeben").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			e.printStackTrace();
		}
		Wochenendflatrate = _sharedPreferences.getBoolean("CBwochenendflat", false);
		WeFlatALL = _sharedPreferences.getBoolean("WeFlatALL", false);
		WeFlatD1 = _sharedPreferences.getBoolean("WeFlatD1", false);
		WeFlatD2 = _sharedPreferences.getBoolean("WeFlatD2", false);
		WeFlatEP = _sharedPreferences.getBoolean("WeFlatEP", false);
		WeFlatO2 = _sharedPreferences.getBoolean("WeFlatO2", false);
		WeFlatFN = _sharedPreferences.getBoolean("WeFlatFN", false);
		WeFlatStartTag = _sharedPreferences.getString("WeFlatStartTag", "Samstag");
		WeFlatStartZeit = _sharedPreferences.getString("WeFlatStartZeit", "0000");
		WeFlatEndeTag = _sharedPreferences.getString("WeFlatEndeTag", "Sonntag");
		WeFlatEndeZeit = _sharedPreferences.getString("WeFlatEndeZeit", "2359");
		// Wochentag als Index ab Montag = 0
		if (WeFlatStartTag.equals("Freitag"))
			WeFlatStartTagInt = 4;
		else if (WeFlatStartTag.equals("Samstag"))
			WeFlatStartTagInt = 5;
		else if (WeFlatStartTag.equals("Sonntag"))
			WeFlatStartTagInt = 6;
		if (WeFlatEndeTag.equals("Freitag"))
			WeFlatEndeTagInt = 4;
		else if (WeFlatEndeTag.equals("Samstag"))
			WeFlatEndeTagInt = 5;
		else if (WeFlatEndeTag.equals("Sonntag"))
			WeFlatEndeTagInt = 6;
		// The times must be four-digit HHMM strings; for example "2359" gives hour 23 and minute
		// 59.
		WeFlatStartZeitStunde = Integer.valueOf(WeFlatStartZeit.substring(0, 2)).intValue();
		WeFlatStartZeitMinute = Integer.valueOf(WeFlatStartZeit.substring(2, 4)).intValue();
		WeFlatEndeZeitStunde = Integer.valueOf(WeFlatEndeZeit.substring(0, 2)).intValue();
		WeFlatEndeZeitMinute = Integer.valueOf(WeFlatEndeZeit.substring(2, 4)).intValue();
		ProgressBar ProgressBarGE = (ProgressBar) findViewById(R.id.ProgressBarStatGE);
		ProgressBar ProgressBarD1 = (ProgressBar) findViewById(R.id.ProgressBarStatD1);
		ProgressBar ProgressBarD2 = (ProgressBar) findViewById(R.id.ProgressBarStatD2);
		ProgressBar ProgressBarEP = (ProgressBar) findViewById(R.id.ProgressBarStatEP);
		ProgressBar ProgressBarO2 = (ProgressBar) findViewById(R.id.ProgressBarStatO2);
		ProgressBar ProgressBarFN = (ProgressBar) findViewById(R.id.ProgressBarStatFN);
		ProgressBar ProgressBarIN = (ProgressBar) findViewById(R.id.ProgressBarStatIN);
		// TAKT
		try
		{
			// "taktung" is split at the slash: "60/1" gives takt1 60 and takt2 1. A malformed
			// value is replaced by "60/1", and that write fires the preference listener again.
			takt1 = Integer.valueOf(_sharedPreferences.getString("taktung", "60/1").substring(0, _sharedPreferences.getString("taktung", "60/1").indexOf("/"))).intValue();
			takt2 = Integer.valueOf(_sharedPreferences.getString("taktung", "60/1").substring(_sharedPreferences.getString("taktung", "60/1").indexOf("/") + 1)).intValue();
		} catch (Exception e)
		{
			_sharedPreferences.edit().putString("taktung", "60/1").commit();
			takt1 = 60;
			takt2 = 1;
		}
		Cursor c = null;
		try
		{
			// SQL applies only the lower bound, start in milliseconds; the upper bound ende is
			// checked row by row below. If the query fails, the CALLS table is rebuilt and the
			// method returns with the views unchanged.
			c = DatabaseHelper.getInstance().query("SELECT * FROM " + MY_DB_TABLE_CALLS + " WHERE dauer > '0' AND datum >= " + start.getTime());
		} catch (Exception e2)
		{
			e2.printStackTrace();
			try
			{
				DatabaseHelper.getInstance().resetCallDB(this, statistikContext);
			} catch (Exception e3)
			{
				e3.printStackTrace();
			}
			return;
		}
		startManagingCursor(c);
		// With no rows the progress dialog is closed, and the block below still runs, so every
		// text and bar is reset to 0.
		if (c.getCount() == 0)
		{
			Log.e("callDbCursor.getCount()", String.valueOf(c.getCount()));
			try
			{
				myProgressDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		{
			if (c.moveToFirst() || c.getCount() == 0) // Wenn mindestens eine Zeile Daten enthält, oder keine: dann alles 0
			{
				if (c.getCount() > 0) do
				{
					String callerPhoneNumber = c.getString(1);
					long callDate = c.getLong(4);
					Date date = new Date(callDate);
					int callType = c.getInt(2);
					int dauer = c.getInt(3);
					String label = DatabaseHelper.getInstance().getNetzFromDB(callerPhoneNumber, false);
					// OUTGOING CALLS
					switch (callType)
					{
					// Only outgoing calls count; other call types match no case and add nothing.
					// Every break below leaves the switch, so the row is skipped from that point
					// on.
					case CallLog.Calls.OUTGOING_TYPE:
						// Wochenendflatrate: Gespräch nicht zählen
						if (Wochenendflatrate && isWochenende(date) && (WeFlatALL && (label.equals("FN") || label.equals("D1") || label.equals("D2") || label.equals("EP") || label.equals("O2")) || WeFlatD1 && label.equals("D1") || WeFlatD2 && label.equals("D2") || WeFlatEP && label.equals("EP") || WeFlatO2 && label.equals("O2") || WeFlatFN && label.equals("FN")))
							break;
						// Mobilboxnummer
						if (callerPhoneNumber.replace("+49", "0").replace("0049", "0").replace(" ", "").equals(mobilboxnr.replace("+49", "0").replace("0049", "0").replace(" ", "")))
						{
							TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
							String simOperator = telMgr.getSimOperator();
							if (mobilboxKostenlos)
								break; // nicht zählen
							else
							{
								// Netz gleich SIM Netz
								if (simOperator.equals(String.valueOf(26207)) || simOperator.equals(String.valueOf(26208)) || simOperator.equals(String.valueOf(26211)))
									label = "O2";
								if (simOperator.equals(String.valueOf(26201)) || simOperator.equals(String.valueOf(26206)))
									label = "D1";
								if (simOperator.equals(String.valueOf(26202)) || simOperator.equals(String.valueOf(26204)) || simOperator.equals(String.valueOf(26209)))
									label = "D2";
								if (simOperator.equals(String.valueOf(26203)) || simOperator.equals(String.valueOf(26205)) || simOperator.equals(String.valueOf(26277)))
									label = "EP";
							}
						}
						// Gespräch kostenlos
						if (kostenloseNummern.replace("+49", "0").replace("0049", "0").replace(" ", "").contains(callerPhoneNumber.replace("+49", "0").replace("0049", "0").replace(" ", "")))
						{
							Log.e("kostenlosTEST", callerPhoneNumber + "ist kostenlos");
							break;// kostenlose nummer
						}
						// Anrufdatum zwischen Zeitraum oder Zeitraum auslassen
						if (start == null || ende == null || date == null || (start.compareTo(date) <= 0 && ende.compareTo(date) >= 0))
						{
							// kein Netz gespeichert: unbekannt, wie bei den SMS
							if (label == null || label.equals("null"))
							{
								label = "UN";
							}
							if (label.equals("UN"))
							{
								unSekunden += genaueDauer(dauer);
								alleSekunden += genaueDauer(dauer);
								// Each distinct number is listed once, so anzahlUnbekannte counts
								// new numbers, not calls.
								if (!unbekannteNummernArray.contains(callerPhoneNumber))
								{
									anzahlUnbekannte++;
									unbekannteNummernArray.add(callerPhoneNumber);
								}
								break;
							}
							// Unknown and international calls go fully into the total because no
							// network allowance applies to them.
							if (label.equals("IN"))
							{
								inSekunden += genaueDauer(dauer);
								alleSekunden += genaueDauer(dauer);
								break;
							}
							if (label.contains("D1"))
								d1Sekunden += genaueDauer(dauer);
							if (label.contains("D2"))
								d2Sekunden += genaueDauer(dauer);
							if (label.contains("EP"))
								epSekunden += genaueDauer(dauer);
							if (label.contains("O2"))
								o2Sekunden += genaueDauer(dauer);
							// A landline label counts only when the number itself passes
							// isFestnetz; any other FN row matches none of the network branches
							// and adds nothing.
							if (label.equals("FN") && isFestnetz(callerPhoneNumber))
							{
								fnSekunden += genaueDauer(dauer);
								if (!FlatFN)
									if ((limitFN * 60) - fnSekunden < 0)
										alleSekunden += Math.min(genaueDauer(dauer), fnSekunden - limitFN * 60);
								break;
							} else
							{
								// Only the part above the network's allowance goes into the total,
								// and a flat adds nothing. Example: limit 100 min = 6000 s, d1 at
								// 5940 s, a 120 s call. d1 becomes 6060, and min(120, 6060 - 6000)
								// = 60 s is added. A following 30 s call adds min(30, 90) = 30.
								// With limit 0 every second counts.
								if (label.contains("D1") && !FlatD1)
									if ((limitD1 * 60) - d1Sekunden < 0)
										alleSekunden += Math.min(genaueDauer(dauer), d1Sekunden - limitD1 * 60);
								if (label.contains("D2") && !FlatD2)
									if ((limitD2 * 60) - d2Sekunden < 0)
										alleSekunden += Math.min(genaueDauer(dauer), d2Sekunden - limitD2 * 60);
								if (label.contains("EP") && !FlatEP)
									if ((limitEP * 60) - epSekunden < 0)
										alleSekunden += Math.min(genaueDauer(dauer), epSekunden - limitEP * 60);
								if (label.contains("O2") && !FlatO2)
									if ((limitO2 * 60) - o2Sekunden < 0)
										alleSekunden += Math.min(genaueDauer(dauer), o2Sekunden - limitO2 * 60);
							}
						}
					}
				} while (c.moveToNext());// Navigiert zur nächsten Zeile und prüft, ob diese gültig ist
				TextView TextViewGE = (TextView) findViewById(R.id.TextViewGE);
				// The integer division runs before Math.rint, so seconds are truncated to whole
				// minutes; for example 119 s shows as 1.
				TextViewGE.setText("Min: " + String.valueOf((int) Math.rint(alleSekunden / 60)));
				TextView TextViewD1 = (TextView) findViewById(R.id.TextViewD1);
				TextViewD1.setText("Min: " + String.valueOf((int) Math.rint(d1Sekunden / 60)));
				TextView TextViewD2 = (TextView) findViewById(R.id.TextViewD2);
				TextViewD2.setText("Min: " + String.valueOf((int) Math.rint(d2Sekunden / 60)));
				TextView TextViewEP = (TextView) findViewById(R.id.TextViewEP);
				TextViewEP.setText("Min: " + String.valueOf((int) Math.rint(epSekunden / 60)));
				TextView TextViewO2 = (TextView) findViewById(R.id.TextViewO2);
				TextViewO2.setText("Min: " + String.valueOf((int) Math.rint(o2Sekunden / 60)));
				TextView TextViewFN = (TextView) findViewById(R.id.TextViewFN);
				TextViewFN.setText("Min: " + String.valueOf((int) Math.rint(fnSekunden / 60)));
				TextView TextViewIN = (TextView) findViewById(R.id.TextViewIN);
				TextViewIN.setText("Min: " + String.valueOf((int) Math.rint(inSekunden / 60)));
				TextView TextViewUnbek = (TextView) findViewById(R.id.TextViewUN);
				TextViewUnbek.setText("Min: " + String.valueOf((int) Math.rint(unSekunden / 60)));
				// Bars per network: with a flat the bar is emptied, with a limit it shows seconds
				// against limit * 60 and turns red once over, and with neither it shows the
				// network's share of the total. The total bar with no flat and no limit is left as
				// it was.
				if (FlatAll)
				{
					ProgressBarGE.setMax(0);
					ProgressBarGE.setProgress(0);
					TextViewGE.setText("Min: " + String.valueOf((int) Math.rint(alleSekunden / 60)) + " (Flat)");
				}
				// Kein Flat
				else if (limitAL != 0)
				{
					// Limit überschritten: rote Progressbar
					if (((limitAL * 60) - alleSekunden) < 0)
					{
						// A newly loaded drawable has empty bounds until the next layout, so the
						// old bounds are copied to keep the red bar visible right away.
						Rect bounds = ProgressBarGE.getProgressDrawable().getBounds();
						ProgressBarGE.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarGE.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarGE.setMax(limitAL * 60);
					ProgressBarGE.setProgress(alleSekunden);
					TextViewGE.setText("Min: " + String.valueOf((int) Math.rint(alleSekunden / 60)) + " / " + limitAL);
				}
				if (FlatD1)
				{
					ProgressBarD1.setMax(0);
					ProgressBarD1.setProgress(0);
					TextViewD1.setText("Min: " + String.valueOf((int) Math.rint(d1Sekunden / 60)) + " (Flat)");
				} else if (limitD1 != 0)
				{
					if (((limitD1 * 60) - d1Sekunden) < 0)
					{
						Rect bounds = ProgressBarD1.getProgressDrawable().getBounds();
						ProgressBarD1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarD1.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarD1.setMax(limitD1 * 60);
					ProgressBarD1.setProgress(d1Sekunden);
					TextViewD1.setText("Min: " + String.valueOf((int) Math.rint(d1Sekunden / 60)) + " / " + limitD1);
				} else
				{
					ProgressBarD1.setMax(alleSekunden);
					ProgressBarD1.setProgress(d1Sekunden);
				}
				// D2
				if (FlatD2)
				{
					ProgressBarD2.setMax(0);
					ProgressBarD2.setProgress(0);
					TextViewD2.setText("Min: " + String.valueOf((int) Math.rint(d2Sekunden / 60)) + " (Flat)");
				} else if (limitD2 != 0)
				{
					if (((limitD2 * 60) - d2Sekunden) < 0)
					{
						Rect bounds = ProgressBarD2.getProgressDrawable().getBounds();
						ProgressBarD2.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarD2.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarD2.setMax(limitD2 * 60);
					ProgressBarD2.setProgress(d2Sekunden);
					TextViewD2.setText("Min: " + String.valueOf((int) Math.rint(d2Sekunden / 60)) + " / " + limitD2);
				} else
				{
					ProgressBarD2.setMax(alleSekunden);
					ProgressBarD2.setProgress(d2Sekunden);
				}
				// EP
				if (FlatEP)
				{
					ProgressBarEP.setMax(0);
					ProgressBarEP.setProgress(0);
					TextViewEP.setText("Min: " + String.valueOf((int) Math.rint(epSekunden / 60)) + " (Flat)");
				} else if (limitEP != 0)
				{
					if (((limitEP * 60) - epSekunden) < 0)
					{
						Rect bounds = ProgressBarEP.getProgressDrawable().getBounds();
						ProgressBarEP.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarEP.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarEP.setMax(limitEP * 60);
					ProgressBarEP.setProgress(epSekunden);
					TextViewEP.setText("Min: " + String.valueOf((int) Math.rint(epSekunden / 60)) + " / " + limitEP);
				} else
				{
					ProgressBarEP.setMax(alleSekunden);
					ProgressBarEP.setProgress(epSekunden);
				}
				// O2
				if (FlatO2)
				{
					ProgressBarO2.setMax(0);
					ProgressBarO2.setProgress(0);
					TextViewO2.setText("Min: " + String.valueOf((int) Math.rint(o2Sekunden / 60)) + " (Flat)");
				} else if (limitO2 != 0)
				{
					if (((limitO2 * 60) - o2Sekunden) < 0)
					{
						Rect bounds = ProgressBarO2.getProgressDrawable().getBounds();
						ProgressBarO2.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarO2.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarO2.setMax(limitO2 * 60);
					ProgressBarO2.setProgress(o2Sekunden);
					TextViewO2.setText("Min: " + String.valueOf((int) Math.rint(o2Sekunden / 60)) + " / " + limitO2);
				} else
				{
					ProgressBarO2.setMax(alleSekunden);
					ProgressBarO2.setProgress(o2Sekunden);
				}
				// FN
				if (FlatFN)
				{
					ProgressBarFN.setMax(0);
					ProgressBarFN.setProgress(0);
					TextViewFN.setText("Min: " + String.valueOf((int) Math.rint(fnSekunden / 60)) + " (Flat)");
				} else if (limitFN != 0)
				{
					if (((limitFN * 60) - fnSekunden) < 0)
					{
						Rect bounds = ProgressBarFN.getProgressDrawable().getBounds();
						ProgressBarFN.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
						ProgressBarFN.getProgressDrawable().setBounds(bounds);
					}
					ProgressBarFN.setMax(limitFN * 60);
					ProgressBarFN.setProgress(fnSekunden);
					TextViewFN.setText("Min: " + String.valueOf((int) Math.rint(fnSekunden / 60)) + " / " + limitFN);
				} else
				{
					ProgressBarFN.setMax(alleSekunden);
					ProgressBarFN.setProgress(fnSekunden);
				}
				// IN
				ProgressBarIN.setMax(alleSekunden);
				ProgressBarIN.setProgress(inSekunden);
				// UNBEK
				ProgressBar ProgressBarUN = (ProgressBar) findViewById(R.id.ProgressBarStatUN);
				ProgressBarUN.setMax(alleSekunden);
				ProgressBarUN.setProgress(unSekunden);
			}
			// Closed explicitly because startManagingCursor does nothing from API 11 onward.
			c.close();
			Log.e("anzahlUnbekannte2", String.valueOf(anzahlUnbekannte));
			// Same unknown-number offer as in onCreate, for the numbers collected in this pass.
			if (_sharedPreferences.getBoolean("unbekannte", true) == true && anzahlUnbekannte > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Es wurde(n) " + anzahlUnbekannte + " unbekannte Nummer(n) in Ihrer Anrufliste gefunden").setCancelable(false).setPositiveButton("Anzeigen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Statistik.this);
						builder.setTitle("Zum Speichern die Nummer anklicken");
						// Laufendes Dialogfenster entfernen
						builder.setPositiveButton("Zielnetze abrufen", new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialog, final int id)
							{
								try
								{
									dialog.dismiss();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								updateMissingLabels(unbekannteNummernArray.toArray(new String[0]));
							}
						});
						// unbekannte Nummern anzeigen
						builder.setItems(unbekannteNummernArray.toArray(new String[0]), new DialogInterface.OnClickListener()
						{
							public void onClick(final DialogInterface dialog, final int item)
							{
								Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
								i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
								i.putExtra(ContactsContract.Intents.Insert.PHONE, unbekannteNummernArray.get(item));
								i.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
								startActivity(i);
							}
						});
						AlertDialog alert = builder.create();
					}
				}).setNegativeButton("Schliessen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						try
						{
							dialog.dismiss();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				AlertDialog alert = builder.create();
			}
		}
	}

	/**
	 * Diagnostic pass over the sent-SMS provider: for each message it logs its position, the date
	 * from column 5 and the address from column 3, and whether a network label for that address is
	 * stored. It changes no state.
	 */
	private void checkMMSMessages()
	{
		Cursor curPdu = getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		String[] values = null;
		if (curPdu.moveToNext())
		{
			Uri uriAddr = Uri.parse("content://sms/sent");
			Cursor curAddr = getContentResolver().query(uriAddr, null, null, null, "date");
			if (curAddr.moveToNext())
			{
				Cursor curPart = this.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, "date");
				while (curPart.moveToNext())
				{
					String[] coloumns = curPart.getColumnNames();
					if (values == null)
					{
						values = new String[coloumns.length];
					}
					for (int i = 0; i < curPart.getColumnCount(); i++)
					{
						values[i] = curPart.getString(i);
					}
					Log.e("smsnr:", String.valueOf(curPart.getPosition()));
					Log.e("datum:", new Date(Long.valueOf(curPart.getString(5))).toGMTString());
					Log.e(curPart.getColumnName(0), curPart.getString(0));
					Log.e(curPart.getColumnName(3), curPart.getString(3));
					String label = null;
					label = DatabaseHelper.getInstance().getNetzFromDB(curPart.getString(3), false);
					if (label != null)
					{// label is in DB
						Log.e("Label", label);
					} else
					{
						Log.e("Label", "unbekannt");
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the SMS statistics much as recreateStats does for calls. It reads SMS rows from
	 * start onward by position (1 number, 2 part count, 3 date), skips rows after ende, sums parts
	 * per label and applies the SMS limits. Afterwards it broadcasts a widget update, closes the
	 * progress dialog and may offer the lookup of unknown numbers.
	 */
	private void recreateStatsSms2()
	{
		Log.e("recreateStatsSMS2", "recreateStatsSMS2");
		alleSms = 0;
		d1Sms = 0;
		d2Sms = 0;
		epSms = 0;
		o2Sms = 0;
		fnSms = 0;
		unSms = 0;
		boolean SmsFlatAll = _sharedPreferences.getBoolean("SmsFlatALL", false);
		boolean SmsFlatD1 = _sharedPreferences.getBoolean("SmsFlatD1", false);
		boolean SmsFlatD2 = _sharedPreferences.getBoolean("SmsFlatD2", false);
		boolean SmsFlatEP = _sharedPreferences.getBoolean("SmsFlatEP", false);
		boolean SmsFlatO2 = _sharedPreferences.getBoolean("SmsFlatO2", false);
		boolean SmsFlatFN = _sharedPreferences.getBoolean("SmsFlatFN", false);
		try
		{
			// Parsed in one try as for calls; a bad entry keeps the following limits at their
			// previous values. Limits here count SMS parts, not minutes.
			limitD1Sms = Integer.valueOf(_sharedPreferences.getString("D1Sms", "0").replace(" ", "").replace(",", "")).intValue();
			limitD2Sms = Integer.valueOf(_sharedPreferences.getString("D2Sms", "0").replace(" ", "").replace(",", "")).intValue();
			limitEPSms = Integer.valueOf(_sharedPreferences.getString("E+Sms", "0").replace(" ", "").replace(",", "")).intValue();
			limitO2Sms = Integer.valueOf(_sharedPreferences.getString("O2Sms", "0").replace(" ", "").replace(",", "")).intValue();
			limitFNSms = Integer.valueOf(_sharedPreferences.getString("FestnetzSms", "0").replace(" ", "").replace(",", "")).intValue();
			limitALSms = Integer.valueOf(_sharedPreferences.getString("AlleSms", "0").replace(" ", "").replace(",", "")).intValue();
		} catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Fehler bei Limiteingabe");
			builder.setMessage("Ihr eingegebenes Limit " + e.toString().replaceAll("[^'\"]*(['\"].*['\"]).*", "$1") + " ist fehlerhaft. Bitte nur volle Minuten (z.B. 60) eingeben").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
				}
			});
			AlertDialog alertDialog = builder.create();
			try
			{
				alertDialog.show();
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		ProgressBar ProgressBarAlleSMS = (ProgressBar) findViewById(R.id.ProgressBarGESMS);
		ProgressBar ProgressBarD1SMS = (ProgressBar) findViewById(R.id.ProgressBarD1SMS);
		ProgressBar ProgressBarD2SMS = (ProgressBar) findViewById(R.id.ProgressBarD2SMS);
		ProgressBar ProgressBarEPSMS = (ProgressBar) findViewById(R.id.ProgressBarEPSMS);
		ProgressBar ProgressBarO2SMS = (ProgressBar) findViewById(R.id.ProgressBarO2SMS);
		ProgressBar ProgressBarFNSMS = (ProgressBar) findViewById(R.id.ProgressBarFNSMS);
		Log.e("startsms", start.toLocaleString() + " endesms:" + ende.toLocaleString());
		try
		{
			// The period label is refreshed here too, so both date listeners and onResume leave it
			// current.
			TextViewDatum.setText(String.valueOf(start.getDate() + "." + (start.getMonth() + 1) + "." + (start.getYear() + 1900)) + "-" + String.valueOf(ende.getDate() + "." + (ende.getMonth() + 1) + "." + (ende.getYear() + 1900)));
			Log.e("datumRECREATESMS:", String.valueOf(startJahr) + " " + String.valueOf(startMonat) + " " + String.valueOf(startTag) + " ");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Cursor c = null;
		try
		{
			// If the query throws, c stays null. The close in the catch then throws as well, and
			// the getCount check below catches that and returns before anything is drawn.
			c = DatabaseHelper.getInstance().query("SELECT * FROM " + MY_DB_TABLE_SMS + " WHERE datum >= " + start.getTime());
		} catch (Exception e1)
		{
			try
			{
				c.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
		try
		{
			if (c.getCount() == 0)
			{
				Log.e("c.getCount()", String.valueOf(c.getCount()));
				myProgressDialog.dismiss();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				c.close();
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return;
		}
		if (c.moveToFirst() || c.getCount() == 0) // Wenn mindestens eine Zeile Daten enthält, oder keine: dann alles 0
		{
			if (c.getCount() > 0) do
			{
				String smsPhoneNumber = c.getString(1);
				long smsDate = c.getLong(3);
				Date date = new Date(smsDate);
				int smsLaenge = c.getInt(2);
				String label = DatabaseHelper.getInstance().getNetzFromDB(smsPhoneNumber, false);
				// Both a missing label and the stored "UN" are counted as unknown.
				if (label == null || label.equals("UN"))
				{
					label = "unbekannt";
				}
				// SMS-Datum nicht in Zeitraum auslassen
				if (start != null && ende != null && date != null)
				{
					// Inside a do-while, continue jumps to the moveToNext() condition, so skipping
					// a row out of range moves on to the next row rather than ending the loop.
					if (start.compareTo(date) > 0 || ende.compareTo(date) < 0)
					{
						continue;
					}
				}
				if (label.equals("unbekannt"))
				{
					unSms += smsLaenge * 1;
					alleSms += smsLaenge * 1;
					if (!unbekannteNummernArray.contains(smsPhoneNumber))
					{
						// Unlike the call pass, this adds the part count of the first SMS to a new
						// number, so a three-part message to an unknown number adds 3.
						anzahlUnbekannte += smsLaenge * 1;
						unbekannteNummernArray.add(smsPhoneNumber);
					}
				} else
				{
					if (label.contains("D1"))
						d1Sms += smsLaenge * 1;// smsLaenge is the number of splitted SMS
					if (label.contains("D2"))
						d2Sms += smsLaenge * 1;
					if (label.contains("EP"))
						epSms += smsLaenge * 1;
					if (label.contains("O2"))
						o2Sms += smsLaenge * 1;
					if (label.equals("FN") && isFestnetz(smsPhoneNumber))
					{
						fnSms += smsLaenge * 1;
						if (!SmsFlatFN)
							if ((limitFNSms) - fnSms < 0)
								alleSms += smsLaenge * 1;
					} else
					{
						// Every part of a message that takes the network count above its limit
						// goes into the total, including parts still within it. Example: limit 50,
						// d1Sms 49, a two-part SMS makes 51 and adds 2 to alleSms.
						if (label.contains("D1") && !SmsFlatD1)
							if ((limitD1Sms) - d1Sms < 0)
								alleSms = alleSms + smsLaenge * 1;
						if (label.contains("D2") && !SmsFlatD2)
							if ((limitD2Sms) - d2Sms < 0)
								alleSms = alleSms + smsLaenge * 1;
						if (label.contains("EP") && !SmsFlatEP)
							if ((limitEPSms) - epSms < 0)
								alleSms = alleSms + smsLaenge * 1;
						if (label.contains("O2") && !SmsFlatO2)
							if ((limitO2Sms) - o2Sms < 0)
								alleSms = alleSms + smsLaenge * 1;
					}
				}
			} while (c.moveToNext());// Navigiert zur nächsten Zeile und prüft, ob diese gültig ist
			TextView TextViewAlleSMS = (TextView) findViewById(R.id.TextViewGESMS);
			TextViewAlleSMS.setText("SMS: " + String.valueOf(alleSms));
			TextView TextViewD1SMS = (TextView) findViewById(R.id.TextViewD1SMS);
			TextViewD1SMS.setText("SMS: " + String.valueOf(d1Sms));
			TextView TextViewD2SMS = (TextView) findViewById(R.id.TextViewD2SMS);
			TextViewD2SMS.setText("SMS: " + String.valueOf(d2Sms));
			TextView TextViewEPSMS = (TextView) findViewById(R.id.TextViewEPSMS);
			TextViewEPSMS.setText("SMS: " + String.valueOf(epSms));
			TextView TextViewO2SMS = (TextView) findViewById(R.id.TextViewO2SMS);
			TextViewO2SMS.setText("SMS: " + String.valueOf(o2Sms));
			TextView TextViewFNSMS = (TextView) findViewById(R.id.TextViewFNSMS);
			TextViewFNSMS.setText("SMS: " + String.valueOf(fnSms));
			TextView TextViewUnbekSMS = (TextView) findViewById(R.id.TextViewUNSMS);
			TextViewUnbekSMS.setText("SMS: " + String.valueOf(unSms));
			// The icon is reset to the transparent image first, so a flat or package icon from an
			// earlier run does not stay when the setting changes.
			ImageView ImageViewLimitAlleSms = (ImageView) findViewById(R.id.ImageViewLimitAlleSMS);
			ImageViewLimitAlleSms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			if (SmsFlatAll)
			{
				// Flat
				ImageViewLimitAlleSms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewAlleSMS.setText("SMS: " + String.valueOf(alleSms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitALSms != 0)
			{
				TextViewAlleSMS.setText("Gesendet: " + String.valueOf(alleSms) + " | Verleibend: " + (String.valueOf((limitALSms - alleSms))) + "");
				ImageViewLimitAlleSms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewAlleSMS.setText("SMS: " + String.valueOf(alleSms) + " / " + limitALSms);
			}
			ImageView ImageViewLimitD1Sms = (ImageView) findViewById(R.id.ImageViewLimitD1SMS);
			ImageViewLimitD1Sms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			TextView TextViewLimitD1Sms = (TextView) findViewById(R.id.TextViewLimitD1SMS);
			TextViewLimitD1Sms.setText("");
			if (SmsFlatD1)
			{
				// Flat
				ImageViewLimitD1Sms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewD1SMS.setText("SMS: " + String.valueOf(d1Sms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitD1Sms != 0)
			{
				TextViewD1SMS.setText("Verbrauch: " + String.valueOf(d1Sms) + " | Verleibend: " + (String.valueOf((limitD1Sms - d1Sms))) + "");
				ImageViewLimitD1Sms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewLimitD1Sms.setText(String.valueOf(limitD1Sms));
				TextViewD1SMS.setText("SMS: " + String.valueOf(d1Sms) + " / " + limitD1Sms);
			}
			ImageView ImageViewLimitD2Sms = (ImageView) findViewById(R.id.ImageViewLimitD2SMS);
			ImageViewLimitD2Sms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			TextView TextViewLimitD2Sms = (TextView) findViewById(R.id.TextViewLimitD2SMS);
			TextViewLimitD2Sms.setText("");
			if (SmsFlatD2)
			{
				// Flat
				ImageViewLimitD2Sms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewD2SMS.setText("SMS: " + String.valueOf(d2Sms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitD2Sms != 0)
			{
				TextViewD2SMS.setText("Verbrauch: " + String.valueOf(d2Sms) + " | Verleibend: " + (String.valueOf((limitD2Sms - d2Sms))) + "");
				ImageViewLimitD2Sms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewLimitD2Sms.setText(String.valueOf(limitD2Sms));
				TextViewD2SMS.setText("SMS: " + String.valueOf(d2Sms) + " / " + limitD2Sms);
			}
			ImageView ImageViewLimitEPSms = (ImageView) findViewById(R.id.ImageViewLimitEPSMS);
			ImageViewLimitEPSms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			TextView TextViewLimitEPSms = (TextView) findViewById(R.id.TextViewLimitEPSMS);
			TextViewLimitEPSms.setText("");
			if (SmsFlatEP)
			{
				// Flat
				ImageViewLimitEPSms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewEPSMS.setText("SMS: " + String.valueOf(epSms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitEPSms != 0)
			{
				TextViewEPSMS.setText("Verbrauch: " + String.valueOf(epSms) + " | Verleibend: " + (String.valueOf((limitEPSms - epSms))) + "");
				ImageViewLimitEPSms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewLimitEPSms.setText(String.valueOf(limitEPSms));
				TextViewEPSMS.setText("SMS: " + String.valueOf(epSms) + " / " + limitEPSms);
			}
			ImageView ImageViewLimitO2Sms = (ImageView) findViewById(R.id.ImageViewLimitO2SMS);
			ImageViewLimitO2Sms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			TextView TextViewLimitO2Sms = (TextView) findViewById(R.id.TextViewLimitO2SMS);
			TextViewLimitO2Sms.setText("");
			if (SmsFlatO2)
			{
				// Flat
				ImageViewLimitO2Sms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewO2SMS.setText("SMS: " + String.valueOf(o2Sms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitO2Sms != 0)
			{
				TextViewO2SMS.setText("Verbrauch: " + String.valueOf(o2Sms) + " | Verleibend: " + (String.valueOf((limitO2Sms - o2Sms))) + "");
				ImageViewLimitO2Sms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewLimitO2Sms.setText(String.valueOf(limitO2Sms));
				TextViewO2SMS.setText("SMS: " + String.valueOf(o2Sms) + " / " + limitO2Sms);
			}
			ImageView ImageViewLimitFNSms = (ImageView) findViewById(R.id.ImageViewLimitFNSMS);
			ImageViewLimitFNSms.setImageDrawable(getResources().getDrawable(R.drawable.imageviewtrans));
			TextView TextViewLimitFNSms = (TextView) findViewById(R.id.TextViewLimitFNSMS);
			TextViewLimitFNSms.setText("");
			if (SmsFlatFN)
			{
				// Flat
				ImageViewLimitFNSms.setImageDrawable(getResources().getDrawable(R.drawable.flatrate));
				TextViewFNSMS.setText("SMS: " + String.valueOf(fnSms) + " (Flat)");
			}
			// nicht Flat und Limit gesetzt
			else if (limitFNSms != 0)
			{
				TextViewFNSMS.setText("Verbrauch: " + String.valueOf(fnSms) + " | Verleibend: " + (String.valueOf((limitFNSms - fnSms))) + "");
				ImageViewLimitFNSms.setImageDrawable(getResources().getDrawable(R.drawable.paket));
				TextViewLimitFNSms.setText(String.valueOf(limitFNSms));
				TextViewFNSMS.setText("SMS: " + String.valueOf(fnSms) + " / " + limitFNSms);
			}
			TextView TextViewLimitUnbekSms = (TextView) findViewById(R.id.TextViewLimitUnbekSMS);
			// Bars use the same rules as the call bars, but against SMS counts: flat empties the
			// bar, a limit gives a count-against-limit bar that turns red when exceeded, and
			// otherwise the bar shows the share of alleSms.
			TextViewLimitUnbekSms.setText("");
			// Flat All
			if (SmsFlatAll)
			{
				ProgressBarAlleSMS.setMax(0);
				ProgressBarAlleSMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitALSms != 0)
			{
				// Limit überschritten: rote Progressbar
				if (((limitALSms) - alleSms) < 0)
				{
					Rect bounds = ProgressBarAlleSMS.getProgressDrawable().getBounds();
					ProgressBarAlleSMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarAlleSMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarAlleSMS.setMax(limitALSms);
				ProgressBarAlleSMS.setProgress(alleSms);
			}
			// D1SMS
			if (SmsFlatD1)
			{
				ProgressBarD1SMS.setMax(0);
				ProgressBarD1SMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitD1Sms != 0)
			{
				if (((limitD1Sms) - d1Sms) < 0)
				{
					Rect bounds = ProgressBarD1SMS.getProgressDrawable().getBounds();
					ProgressBarD1SMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarD1SMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarD1SMS.setMax(limitD1Sms);
				ProgressBarD1SMS.setProgress(d1Sms);
			} else
			{
				ProgressBarD1SMS.setMax(alleSms);
				ProgressBarD1SMS.setProgress(d1Sms);
			}
			// D2SMS
			if (SmsFlatD2)
			{
				ProgressBarD2SMS.setMax(0);
				ProgressBarD2SMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitD2Sms != 0)
			{
				if (((limitD2Sms) - d2Sms) < 0)
				{
					Rect bounds = ProgressBarD2SMS.getProgressDrawable().getBounds();
					ProgressBarD2SMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarD2SMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarD2SMS.setMax(limitD2Sms);
				ProgressBarD2SMS.setProgress(d2Sms);
			} else
			{
				ProgressBarD2SMS.setMax(alleSms);
				ProgressBarD2SMS.setProgress(d2Sms);
			}
			// E+SMS
			if (SmsFlatEP)
			{
				ProgressBarEPSMS.setMax(0);
				ProgressBarEPSMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitEPSms != 0)
			{
				if (((limitEPSms) - epSms) < 0)
				{
					Rect bounds = ProgressBarEPSMS.getProgressDrawable().getBounds();
					ProgressBarEPSMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarEPSMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarEPSMS.setMax(limitEPSms);
				ProgressBarEPSMS.setProgress(epSms);
			} else
			{
				ProgressBarEPSMS.setMax(alleSms);
				ProgressBarEPSMS.setProgress(epSms);
			}
			// O2SMS
			if (SmsFlatO2)
			{
				ProgressBarO2SMS.setMax(0);
				ProgressBarO2SMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitO2Sms != 0)
			{
				if (((limitO2Sms) - o2Sms) < 0)
				{
					Rect bounds = ProgressBarO2SMS.getProgressDrawable().getBounds();
					ProgressBarO2SMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarO2SMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarO2SMS.setMax(limitO2Sms);
				ProgressBarO2SMS.setProgress(o2Sms);
			} else
			{
				ProgressBarO2SMS.setMax(alleSms);
				ProgressBarO2SMS.setProgress(o2Sms);
			}
			// FNSMS
			if (SmsFlatFN)
			{
				ProgressBarFNSMS.setMax(0);
				ProgressBarFNSMS.setProgress(0);
			}
			// nicht Flat und Limit gesetzt
			else if (limitFNSms != 0)
			{
				if (((limitFNSms) - fnSms) < 0)
				{
					Rect bounds = ProgressBarFNSMS.getProgressDrawable().getBounds();
					ProgressBarFNSMS.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_rot));
					ProgressBarFNSMS.getProgressDrawable().setBounds(bounds);
				}
				ProgressBarFNSMS.setMax(limitFNSms);
				ProgressBarFNSMS.setProgress(fnSms);
			} else
			{
				ProgressBarFNSMS.setMax(alleSms);
				ProgressBarFNSMS.setProgress(fnSms);
			}
			// UNBEKANNTE SMS
			ProgressBar ProgressBarUnbekSMS = (ProgressBar) findViewById(R.id.ProgressBarUNSMS);
			ProgressBarUnbekSMS.setMax(alleSms);
			ProgressBarUnbekSMS.setProgress(unSms);
		}
		// After the cursor is closed, widgets listening for the "ZielnetzWidget_UPDATE" action are
		// told to refresh, with the source marked in "quelle".
		c.close();
		// Widget aktualisieren
		Intent UpdateRIntent = new Intent();
		UpdateRIntent.setAction("ZielnetzWidget_UPDATE");
		UpdateRIntent.putExtra("quelle", "statistikRecreateStats");
		sendBroadcast(UpdateRIntent);
		try
		{
			myProgressDialog.dismiss();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The prompt is held back while the lookup account is empty, since a new lookup could not
		// run.
		if (!abfragenLeer && _sharedPreferences.getBoolean("unbekannte", true) == true && anzahlUnbekannte > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Statistik.this);
			builder.setMessage(anzahlUnbekannte + " Nummer(n)" + " wurde(n) noch nicht auf ihr Zielnetz überprüft").setCancelable(false).setPositiveButton("Anzeigen", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Statistik.this);
					builder.setTitle("Zum Speichern die Nummer anklicken");
					// Laufendes Dialogfenster entfernen
					builder.setPositiveButton("Zielnetze abrufen", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							try
							{
								dialog.dismiss();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							updateMissingLabels(unbekannteNummernArray.toArray(new String[0]));
						}
					});
					// unbekannte Nummern anzeigen
					builder.setItems(unbekannteNummernArray.toArray(new String[0]), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int item)
						{
							Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
							i.putExtra(ContactsContract.Intents.Insert.PHONE, unbekannteNummernArray.get(item));
							i.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							startActivity(i);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}).setNegativeButton("Schliessen", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					try
					{
						dialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			AlertDialog alert = builder.create();
			try
			{
				alert.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the data tab from the PREFS_NAME file, where the limit and total usage are stored in
	 * bytes. Each is rounded half up to whole MB, for example 1572864 bytes = 1.5 MB gives 2.
	 * Remaining MB is limit minus used and can go negative. getDataPeriod and paintGraph go
	 * through mService, so the service must already be bound.
	 */
	private void recreateStatsTraffic()
	{
		if (D) Log.e("updateTrafficBytes:isResetedon-datum:", String.valueOf(mService.loadResetedOnDay()));
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long maxTrafficMBs = prefs.getLong("maxTrafficMBs", 0);
		int trafficMaxMB = (int)(Math.floor(Double.parseDouble(String.valueOf(maxTrafficMBs)) / (1024 * 1024) + 0.5));
		int MB = (int)(Math.floor(Double.parseDouble(String.valueOf(prefs.getLong("trafficBytesGesamt", 0))) / (1024 * 1024) + 0.5));
		long diffBytes = trafficMaxMB - MB;
		TextView textViewTitel = (TextView) findViewById(R.id.textView1);
		textViewTitel.setText("Datenverbrauch " + getDataPeriod());
		tvTrafficVerbraucht = (TextView) findViewById(R.id.tvTrafficVerbraucht);
		tvTrafficVerbraucht.setText("verbraucht: " + String.valueOf(MB) + " MB");
		tvTrafficVerbleibend = (TextView) findViewById(R.id.tvTrafficVerbleibend);
		tvTrafficVerbleibend.setText("verbleibend: " + String.valueOf(diffBytes) + " MB");
		// Datenverbrauchstabelle
		tvTrafficHeute = (TextView) findViewById(R.id.tvTrafficHeute);
		tvTrafficHeute.setText(String.valueOf(getTrafficToday()) + " MB");
		tvTrafficWoche = (TextView) findViewById(R.id.tvTrafficWoche);
		tvTrafficWoche.setText(String.valueOf(getTrafficWeek()) + " MB");
		tvTrafficGesamt = (TextView) findViewById(R.id.tvTrafficGesamt);
		tvTrafficGesamt.setText(String.valueOf(getTrafficGesamt()) + " MB");
		// Progressbar Datennutzung
		pbTraffic = (ProgressBar) findViewById(R.id.pbTraffic);
		pbTraffic.setMax(trafficMaxMB);
		pbTraffic.setProgress(MB);
		// Paint Graph
		paintGraph();
	}

	/**
	 * Works out the data billing period like setStatisticPeriod, but from the service's stored
	 * reset day and into local dates, and returns "start-end". Each date is the part of
	 * toLocaleString before the first space, so this assumes the locale puts a space between date
	 * and time.
	 */
	private String getDataPeriod()
	{
		Date startData = new Date();
		Date endeData = new Date();
		int startMonatData;
		int startJahrData;
		// Rechnungstag im aktuellen Monat bereits erreicht
		if (mService.loadKalenderResetDay() <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
		{
			startMonatData = Calendar.getInstance().get(Calendar.MONTH) + 1;
			startJahrData = Calendar.getInstance().get(Calendar.YEAR);
		}
		// Rechnungstag noch nicht erreicht: Zeitraum beginnt im Vormonat
		else
		{
			startMonatData = Calendar.getInstance().get(Calendar.MONTH);
			startJahrData = Calendar.getInstance().get(Calendar.YEAR);
			if (Calendar.getInstance().get(Calendar.MONTH) == 0)
			{
				startMonatData = 12;
				startJahrData = startJahrData - 1;
			}
		}
		startData.setDate(1); // sonst rollt z.B. der 31. beim Setzen eines kuerzeren Monats in den Folgemonat
		startData.setYear(startJahrData - 1900);
		startData.setMonth(startMonatData - 1);
		// The month is set before the clamped day, after pinning the day to 1, so a day like 31
		// cannot roll into the next month.
		int startTagData = correctCriticalDay(mService.loadKalenderResetDay(), startMonatData, startJahrData);
		startData.setDate(startTagData);
		startData.setHours(0);
		startData.setMinutes(0);
		startData.setSeconds(0);
		Log.e("getDataPeriod START:", String.valueOf(startTagData) + "." + String.valueOf(startMonatData) + "." + String.valueOf(startJahrData) + " start:" + startData.toLocaleString());
		// Aktueller Monat ist Dezember und Rechnungstag nicht 1.
		if (startMonatData == 12 && mService.loadKalenderResetDay() != 1)
		{
			endeData.setYear(startJahrData - 1900 + 1);
			endeData.setMonth(0);
			endeData.setDate(mService.loadKalenderResetDay() - 1); // Rechnungstag 11->Ende 10 und wg startMonat 12 dann im Folgejahr
			endeData.setHours(23);
			endeData.setMinutes(59);
			endeData.setSeconds(59);
		}
		// Aktueller Monat ist ungleich Dezember und Rechnungstag nicht 1.
		else if (startMonatData != 12 && mService.loadKalenderResetDay() != 1)
		{
			endeData.setYear(startJahrData - 1900);
			// The day is clamped for the following month, counted from 1, before that month is
			// set.
			endeData.setDate(correctCriticalDay(mService.loadKalenderResetDay() - 1, startMonatData + 1, startJahrData)); // Rechnungstag 11->Ende 10
			endeData.setMonth(startMonatData);
			endeData.setHours(22);
			endeData.setMinutes(59);
			endeData.setSeconds(59);
		}
		// Rechnungstag ist 1
		else
		{
			endeData.setYear(startJahrData - 1900);
			endeData.setMonth(startMonatData - 1);
			endeData.setDate(correctCriticalDay(31, startMonatData, startJahrData));
			endeData.setHours(22);
			endeData.setMinutes(59);
			endeData.setSeconds(59);
		}
		Log.e("setDataPeriod ENDE:", endeData.toLocaleString());
		return startData.toLocaleString().substring(0, startData.toLocaleString().indexOf(" ")) + "-" + endeData.toLocaleString().substring(0, endeData.toLocaleString().indexOf(" "));
	}

	/**
	 * Rebuilds both bar charts from the service's day and month lists each time. The old charts
	 * are removed first so repeated calls do not stack views. Each chart takes a quarter of the
	 * screen height, and its vertical labels are max, half and 0.
	 */
	private void paintGraph()
	{
		LinearLayout linearLayoutGraph = (LinearLayout) findViewById(R.id.linearLayoutGraph);
		LinearLayout LinearLayoutMonate = (LinearLayout) findViewById(R.id.LinearLayoutMonate);
		String[] verlabels = getVerticalChartLabels(mService.loadTagesListe());
		String[] horlabels = getHorizontalChartLabels(mService.loadTagesListe());
		graphView = new GraphView(this, convertListe2ChartData(mService.loadTagesListe()), "Verbrauch pro Tag (MB)", horlabels, verlabels,GraphView.BAR);
		graphView2 = new GraphView(this, convertListe2ChartData(mService.loadMonatsListe()), "Verbrauch pro Monat (MB)", getHorizontalChartLabelsMonat(mService.loadMonatsListe()), getVerticalChartLabels(mService.loadMonatsListe()),GraphView.BAR);
		// Als erstes aus dem Layout löschen
		if (graphView != null)
		{
			linearLayoutGraph.removeAllViews();
			LinearLayoutMonate.removeAllViews();
		}
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		linearLayoutGraph.addView(graphView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (metrics.heightPixels / 4)));
		LinearLayoutMonate.addView(graphView2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (metrics.heightPixels / 4)));
		graphView.invalidate();
		graphView2.invalidate();
		graphView.postInvalidate();
		graphView2.postInvalidate();
		Log.e("breite ydpi density scaledDensity", String.valueOf(metrics.heightPixels) + " " + String.valueOf(metrics.ydpi) + " " + String.valueOf(metrics.density) + " " + String.valueOf(metrics.scaledDensity));
	}

	// Updates the cache for zielnetze that could not be retrieved yet
	private void updateMissingLabels(final String[] nummern)
	{
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED)
		{
			Toast.makeText(this, "Zielnetze können nur mit aktivem Internet abgerufen werden", Toast.LENGTH_LONG).show();
		} else
		{
			StatistikHoleZielnetzProgressDialog = new ProgressDialog(this);
			StatistikHoleZielnetzProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			StatistikHoleZielnetzProgressDialog.setMessage("Rufe " + nummern.length + " Zielnetze ab");
			StatistikHoleZielnetzProgressDialog.setMax(nummern.length);
			StatistikHoleZielnetzProgressDialog.show();
			// Must be non-zero before the lookup thread starts, or the wait loop below could pass
			// before any lookup ran; with an empty array it is 0 and the wait ends at once.
			anzahlUnbekannte = nummern.length; // der Scan-Thread setzt es am Ende auf 0
			(new Thread()
			{
				public void run()
				{
					try
					{
						StatistikHoleZielnetzProgressDialog.setCancelable(true);
						Looper.prepare(); // For Preparing Message Pool for the child Thread
						handler2 = new Handler(); // Set The Handler
						Looper.loop(); // Loop the message Queue
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
			// Created on the calling thread. counter starts at 1 and grows only on message 0, sent
			// when the user picks "Ignorieren" for an unknown number. When it reaches the number
			// count, the activity's onResume runs again. The per-number message 1 sent by the
			// lookup thread does not change it.
			missingLabelsHandler = new Handler()
			{
				int counter = 1;

				public void handleMessage(Message msg)
				{
					if (D)
						Log.e("handler", String.valueOf(msg.what));
					if (msg.what == 0)
						counter++;
					if (counter == nummern.length)
					{
						if (D)
							Log.e("missingLabelsHandler", "fertig");
						Statistik.this.onResume();
					}
				}
			};
			(new Thread()
			{
				public void run()
				{
					try
					{
						// The Looper is prepared because holeZielnetz builds dialogs on this
						// thread, and those need a Looper on the creating thread.
						Looper.prepare(); // For Preparing Message Pool for the child Thread
						for (int i = 0; i < nummern.length; i++)
						{
							if (stopScan)
							{
								return;
							}
							// Progress shows the index of the number about to be looked up, so the
							// bar reads one behind while each lookup is under way.
							StatistikHoleZielnetzProgressDialog.setProgress(i);
							String label = holeZielnetz(nummern[i].toString());
							missingLabelsHandler.sendEmptyMessage(1);
							// "stop" ends the run. "leer" means no queries are left: it marks the
							// account empty and ends the run. A null result from holeZielnetz
							// throws on equals, and the catch ends the run.
							if (label.equals("stop"))
								break;
							else if (label.equals("leer"))
							{
								abfragenLeer = true;
								break;
							}
						}
						Log.e("label", "stop");
					} catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						anzahlUnbekannte = 0; // reset, auch nach Abbruch oder Fehler, sonst wartet die Statistik ewig
					}
					// The thread stays in its message loop after the work, so the dismiss and
					// onResume that follow run only once that loop ends.
					Looper.loop(); // Loop the message Queue
					StatistikHoleZielnetzProgressDialog.dismiss();
					Statistik.this.onResume();
				}
			}).start();
			// This is where the calling thread waits for the lookup thread. The volatile field
			// makes the reset in the thread's finally block visible here.
			while (anzahlUnbekannte != 0)
			{
				// warten bis der Scan fertig ist
			}
			Log.e("warten", "warten");
			// A fresh list, so the numbers just looked up are not offered again; the next
			// statistics pass fills it with whatever is still unlabeled.
			unbekannteNummernArray = new ArrayList<String>();
			try
			{
				StatistikHoleZielnetzProgressDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			recreateStats();
			updateStatistik();
		}
	}

	/**
	 * Finds the network label for one number and stores it in CONTACTS. The number is cleaned and
	 * mobile numbers are rewritten to 0049 form, for example "0171 234" becomes "0049171234" and
	 * "+49171234" becomes "0049171234". After an account check, landlines (FN), foreign numbers
	 * (IN) and special-rate numbers (SO, returned as "UN") are decided locally. Other numbers go
	 * to the remote lookup, and a recognized label costs one query through minusHLR. Returns null
	 * without "AndId", "leer" when no queries are left, and "" when nothing matched or something
	 * failed.
	 */
	public String holeZielnetz(final String nummer)
	{
		String str = "";
		String label = "";
		// Nummer aufarbeiten
		String nummer4DB = nummer;
		nummer4DB = nummer4DB.replaceAll("[_[^\\w\\däüöÄÜÖ\\+]]", "");
		nummer4DB = nummer4DB.replaceAll(" ", "");
		nummer4DB = nummer4DB.replaceAll("-", "");
		if (nummer4DB.startsWith("+491"))
		{
			nummer4DB = "0049" + nummer4DB.substring(3);
		} else if (nummer4DB.startsWith("01"))
		{
			nummer4DB = "0049" + nummer4DB.substring(1);
		}
		URL url;
		try
		{
			String timestamp = _sharedPreferences.getString("AndId", null);
			if (timestamp == null)
			{
				// Abbruch
				return null;
			}
			url = new URL("http://api-host.example/devexists.php?timestamp=" + timestamp + "&act=holeZielnetzStatistik");
			BufferedReader in1;
			in1 = new BufferedReader(new InputStreamReader(url.openStream()));
			ArrayList<String> list = new ArrayList<String>();
			String line1;
			while ((line1 = in1.readLine()) != null)
			{
				list.add(line1);
			}
			if (D)
				Log.e("holeZielnetzStatistik:", "2");
			in1.close();
			String[] ergebnis2 = list.toArray(new String[0]);
			if (D)
				Log.e("1-2:", ergebnis2[0] + "-" + ergebnis2[1]);
			if (ergebnis2[0].startsWith("1") && Integer.parseInt(ergebnis2[1]) > 0)
			{// Konto hat noch Abfragen
				if (isFestnetz(nummer4DB))
				{
					try
					{
						DatabaseHelper.getInstance().execSQL("INSERT INTO " + MY_DB_TABLE_CONTACTS + " (nummer, netz, anbieter) " + "VALUES ('" + nummer4DB + "'," + "'" + "FN" + "'," + "'" + "" + "');");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					return "FN";
				} else if (!nummer4DB.startsWith("0049") && (nummer4DB.startsWith("+") || nummer4DB.startsWith("00")))
				{
					mLocationing = new Locationing(statistikContext);
					String countryCodeByDN = null;
					// The country lookup tries a six-character "00" prefix first, then five, then
					// four. For example "+431234567" becomes "00431234567" and is tried as
					// "004312", then "00431".
					if (nummer4DB.startsWith("+"))
					{
						countryCodeByDN = "00" + nummer4DB.substring(1);
						countryCodeByDN = countryCodeByDN.substring(0, 6);
					} else if (nummer4DB.startsWith("00"))
					{
						countryCodeByDN = nummer4DB.substring(0, 6);
					}
					String laendercode = mLocationing.getCountryNameByCountrycode(countryCodeByDN);
					if (laendercode == null)
					{
						laendercode = mLocationing.getCountryNameByCountrycode(countryCodeByDN.substring(0, 5));
					}
					if (laendercode == null)
					{
						mLocationing.getCountryNameByCountrycode(countryCodeByDN.substring(0, 4));
					}
					// In DB speichern
					try
					{
						DatabaseHelper.getInstance().execSQL("INSERT INTO " + MY_DB_TABLE_CONTACTS + " (nummer, netz, anbieter) " + "VALUES (" + "'" + nummer4DB + "'" + "," + "'" + "IN" + "'" + "," + "'" + "" + "');");
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					return "IN";
				} else if (isSonderrufnummer(nummer4DB))
				{
					Log.e("Statistik.isSonderrufnummer?", "True");
					try
					{
						DatabaseHelper.getInstance().execSQL("INSERT INTO " + MY_DB_TABLE_CONTACTS + " (nummer, netz, anbieter) " + "VALUES ('" + nummer4DB + "'," + "'" + "SO" + "'," + "'" + "" + "');");
					} catch (Exception e1)
					{
						// An insert that fails, for example on an existing row, is turned into an
						// update of the same number.
						DatabaseHelper.getInstance().execSQL("UPDATE " + MY_DB_TABLE_CONTACTS + " SET netz=" + "'" + "SO" + "'," + "anbieter=" + "'" + "" + "'" + " WHERE nummer=" + "'" + nummer4DB + "';");
					}
					return "UN";
				}
				// The remote lookup has 4-second connect and read timeouts; a timeout throws and
				// ends in the outer catch, which returns "".
				URL url1 = new URL("http://api-host.example/Zielnetz/holeZielnetz.php?nummer=" + nummer4DB + "&anbieter=1");
				URLConnection conn = url1.openConnection();
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(4000);
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				list = new ArrayList<String>();
				String line = "";
				// Every line, plus the final null, goes into list. str is cut back to two
				// characters on each pass, so the label is the first two characters of the first
				// line. For example a reply "D1" followed by a provider name gives label "D1",
				// list = [D1, name, null] and ergebnis[1] = the provider name. A reply of one line
				// leaves ergebnis[1] null.
				while (line != null)
				{
					line = in.readLine();
					list.add(line);
					str = str + line;
					if (D)
						Log.e("str", str);
					str = str.substring(0, 2);
					label = str;
				}
				in.close(); // gelesen, die returns unten schliessen nichts mehr
				String[] ergebnis = list.toArray(new String[0]);
				String anbieter = "";
				if (ergebnis[1] == null)
				{
					anbieter = "";
					ergebnis[1] = anbieter;
				} else
				{
					// Single quotes are doubled because the provider name is placed inside a
					// quoted SQL literal. str gets the provider appended, and the contains checks
					// below also search it.
					anbieter = ergebnis[1].replace("'", "''");
					str = str + " " + ergebnis[1];
				}
				final String nummer4Db = nummer4DB;
				final String anbieter4DB = anbieter;
				// "ER" means the number was not recognized. The user may store it as ignored
				// ("IG"), and that choice also sends message 0 to missingLabelsHandler. Any other
				// label is inserted, or updated when the insert fails.
				if (label.equals("ER"))
				{
					Log.e("holeZielnetzError", "ER");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(nummer + " wurde nicht erkannt und scheint nicht zu existieren. Wollen Sie diese Nummer in Zielnetz ignorieren?").setCancelable(true).setNegativeButton("Ignorieren", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							try
							{
								missingLabelsHandler.sendEmptyMessage(0);
								DatabaseHelper.getInstance().execSQL("INSERT INTO " + MY_DB_TABLE_CONTACTS + " (nummer, netz, anbieter) " + "VALUES ('" + nummer4Db + "','IG','" + anbieter4DB + "');");
							} catch (Exception e)
							{
								DatabaseHelper.getInstance().execSQL("UPDATE " + MY_DB_TABLE_CONTACTS + " SET netz='IG',anbieter='" + anbieter4DB + "' WHERE nummer='" + nummer4Db + "';");
							}
						}
					}).setPositiveButton("Nein", new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else
				{
					try
					{
						DatabaseHelper.getInstance().execSQL("INSERT INTO " + MY_DB_TABLE_CONTACTS + " (nummer, netz, anbieter) " + "VALUES ('" + nummer4DB + "'," + "'" + label.replace("'", "''") + "'," + "'" + anbieter + "');");
					} catch (Exception e)
					{
						e.printStackTrace();
						DatabaseHelper.getInstance().execSQL("UPDATE " + MY_DB_TABLE_CONTACTS + " SET netz=" + "'" + label.replace("'", "''") + "'," + "anbieter=" + "'" + anbieter + "'" + " WHERE nummer=" + "'" + nummer4DB + "';");
					}
				}
				// The labels are checked in a fixed order (D2, D1, EP, VI, O2, IN), and the first
				// one found is returned after one query is deducted.
				if (str.contains("D2"))
				{
					minusHLR(timestamp);
					return "D2";
				}
				if (str.contains("D1"))
				{
					minusHLR(timestamp);
					return "D1";
				}
				if (str.contains("EP"))
				{
					minusHLR(timestamp);
					return "EP";
				}
				if (str.contains("VI"))
				{
					minusHLR(timestamp);
					return "VI";
				}
				if (str.contains("O2"))
				{
					minusHLR(timestamp);
					return "O2";
				}
				if (str.contains("IN"))
				{
					minusHLR(timestamp);
					return "IN";
				}
				in.close();
			}
			// A balance below 1 gets the top-up dialog and "leer", which makes the lookup thread
			// set abfragenLeer and stop.
			if (ergebnis2[0].startsWith("1") && Integer.parseInt(ergebnis2[1]) < 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Sie haben nicht mehr genug Zielnetz Abfragen. Bitte laden Sie Ihr Zielnetz Konto auf (Hauptmenu-Konto-Aufladen), oder klicken Sie unten auf Gratis Abfragen").setTitle("Zielnetz Kontostand!").setCancelable(false).setNegativeButton("Schliessen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				}).setPositiveButton("gratis Abfragen holen", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						launchSponsorPayDialog();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return "leer";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	// Abfrage vom Konto abbuchen
	private boolean minusHLR(final String timestamp)
	{
		URL url;
		ArrayList<String> list;
		String[] ergebnis = null;
		BufferedReader in1;
		try
		{
			url = new URL("http://api-host.example/devexists.php?timestamp=" + timestamp + "&ab=1");
			in1 = new BufferedReader(new InputStreamReader(url.openStream()));
			list = new ArrayList<String>();
			String line;
			while ((line = in1.readLine()) != null)
			{
				list.add(line);
			}
			in1.close();
			// The data is received successfully
			ergebnis = list.toArray(new String[0]);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return ergebnis != null && ergebnis.length > 0 && ergebnis[0].contains("HLRabOK");
	}

	/**
	 * Reads the device log through logcat, keeps lines about the app's topics, and can mail them
	 * with basic device info. collect fills mLastLogs, and sendLog mails only what collect kept.
	 * hasForceCloseHappened remembers each match in its own preferences, so the same entry counts
	 * only once.
	 */
	public class LogCollector
	{
		public final String LINE_SEPARATOR = System.getProperty("line.separator");
		private final String LOG_TAG = LogCollector.class.getSimpleName();
		private Context mContext;
		private SharedPreferences mPrefs;
		private String mPackageName;
		private Pattern mPattern;
		private ArrayList<String> mLastLogs;

		public LogCollector(Context context)
		{
			mContext = context;
			mPackageName = context.getPackageName();
			// Group 1 captures everything before "E/AndroidRuntime(<pid>): at <package>", which is
			// the time prefix in the "time" log format. The dots in the package name are escaped
			// so they match only literal dots.
			String regex = String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", mPackageName.replace(".", "\\."));
			mPattern = Pattern.compile(regex);
			mPrefs = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
			mLastLogs = new ArrayList<String>();
		}

		/**
		 * Builds "logcat -d -v <format> [-b buffer] [filters]". -d dumps the current log and
		 * exits, so the read loop ends. The list is cleared first, so a failure leaves it empty.
		 */
		private void collectLog(List<String> out, String format, String buffer, String[] filterSpecs)
		{
			out.clear();
			ArrayList<String> options = new ArrayList<String>();
			if (format == null)
			{
				// Default to time format
				format = "time";
			}
			options.add("-v");
			options.add(format);
			if (buffer != null)
			{
				options.add("-b");
				options.add(buffer);
			}
			if (filterSpecs != null)
			{
				for (String filterSpec : filterSpecs)
				{
					options.add(filterSpec);
				}
			}
			try
			{
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("logcat");
				commandLine.add("-d");
				commandLine.addAll(options);
				Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				while ((line = bufferedReader.readLine()) != null)
				{
					// A line is kept only if it holds one of the topic words and none of the
					// listed system or app tag words.
					if (line.contains("zielnetz") || line.contains("traffic") || line.contains("Traffic") || line.contains("kalender") || line.contains("monat") || line.contains("Monat") || line.contains("Tages") || line.contains("tag"))
					{
						if (!line.contains("apk") && !line.contains("ExceptionsHandler") && !line.contains("ActivityManager") && !line.contains("WindowManager") && !line.contains("PackageManager") && !line.contains("InputDispatcher") && !line.contains("keyguard") && !line.contains("BatteryService") && !line.contains("PowerManagerService") && !line.contains("AndroidRuntime") && !line.contains("ZIELNETZDB") && !line.contains("ApplicationPolicy") && !line.contains("ActivityThread"))
							out.add(line);
					}
				}
			} catch (IOException e)
			{
				Log.e(LOG_TAG, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", format, buffer, filterSpecs), e);
			}
		}

		/**
		 * Reads error-level lines only ("*:E"). A matching line counts as a new crash when its
		 * time prefix has not been stored in this collector's preferences yet, and it is stored
		 * right away.
		 */
		public boolean hasForceCloseHappened()
		{
			String[] filterSpecs = new String[] { "*:E" };
			ArrayList<String> rawLog = new ArrayList<String>();
			collectLog(rawLog, "time", null, filterSpecs);
			boolean isForceClosed = false;
			if (rawLog.size() > 0)
			{
				for (String line : rawLog)
				{
					Matcher matcher = mPattern.matcher(line);
					boolean found = matcher.matches();
					if (found)
					{
						String timestamp = matcher.group(1);
						if (!mPrefs.getBoolean(timestamp, false))
						{
							isForceClosed = true;
							mPrefs.edit().putBoolean(timestamp, true).commit();
						}
					}
				}
			}
			return isForceClosed;
		}

		private String collectPhoneInfo()
		{
			StringBuilder builder = new StringBuilder();
			// Only brand, model and release version are included.
			builder.append(String.format("Carrier:%s\nModel:%s\nFirmware:%s\n", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE));
			return builder.toString();
		}

		/**
		 * Keeps the lines in mLastLogs for sendLog; true means at least one line passed the
		 * filters.
		 */
		public boolean collect()
		{
			final List<String> outLines = mLastLogs;
			collectLog(outLines, null, null, null);
			if ((outLines != null) && outLines.size() > 0)
				return true;
			return false;
		}

		/**
		 * Sends nothing when collect kept no lines. Otherwise it opens a mailto ACTION_SENDTO
		 * intent whose text is the given text, the device info and each log line, joined with the
		 * system line separator.
		 */
		public void sendLog(String sendTo, String subject, String emailText)
		{
			final List<String> outLines = mLastLogs;
			if ((outLines != null) && outLines.size() > 0)
			{
				Uri emailAndress = Uri.parse("mailto:" + sendTo);
				StringBuilder buffer = new StringBuilder(emailText).append(LINE_SEPARATOR);
				buffer.append(LINE_SEPARATOR).append(collectPhoneInfo());
				for (String logcatLine : outLines)
				{
					buffer.append(LINE_SEPARATOR).append(logcatLine);
				}
				String msg = buffer.toString();
				final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailAndress);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
				// Send the email
				mContext.startActivity(emailIntent);
			}
		}
	}

	/**
	 * Static so the static nested settings screens can reach the collector. It is set in onCreate.
	 */
	static LogCollector mLogCollector;

	/**
	 * Only logs the click. Returning false lets the default preference handling go on.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Log.e("prefclicked", "1");
		if (preference.getKey().equals("sendLog"))
		{
		}
		return false;
	}

	/**
	 * Settings screen built from R.xml.limits. It writes to the default shared preferences, so
	 * changes arrive in Statistik's registered listener.
	 */
	public static class Limitverwaltung extends PreferenceActivity
	{
		@Override
		public void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.limits);
		}
		protected void onStop() {
			super.onStop();
		}
	}
	
	/**
	 * Settings screen for the data tab. It uses the same preference XML, opens the "Daten"
	 * sub-screen straight away, wires the log-mail entry, and copies the data settings into the
	 * traffic preference file whenever a preference under "Daten" is clicked.
	 */
	public static class LimitverwaltungData extends PreferenceActivity implements Preference.OnPreferenceChangeListener
	{
		@Override
		public void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.limits);
			final PreferenceScreen root = getPreferenceScreen();
			try
			{
				// PreferenceScreen Daten direkt öffnen
				root.onItemClick(null, null, findPreferenceScreenForPreference("Daten", null), 0L);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			Preference myPref = findPreference("sendLog");
			myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Log.e("onPreferenceClick", "click");
					// ohne passende Zeilen nur einmal warten, danach wird nichts gesendet
					if (!mLogCollector.collect())
					{
						try
						{
							Log.e("onPreferenceClick", "wait");
							Thread.sleep(400);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					Log.e("onPreferenceClick", "send");
					// The subject carries the version string that onCreate extended with the
					// "AndId" value.
					mLogCollector.sendLog("debug@api-host.example", "Traffic Log " + G.ANDROID_VERSION, "Preface" + "\n" + "Preface line 2");
					return true;
				}
			});
		}
		protected void onStop() {
			super.onStop();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			Log.e("onKeyDown", event.toString());
			// Back finishes the screen and consumes the key; other keys go to the default
			// handling.
			boolean quit = false;
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				quit = true;
				finish();
			} else
				quit = super.onKeyDown(keyCode, event);// Call the super method
			return quit;
		}

		@Override
		public void onBackPressed()
		{
			Log.e("onBackPressed", "onBackPressed");
			super.onBackPressed();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			Log.e("onActivityResult", "onActivityResult");
		}

		@Override
		public void onContentChanged()
		{
			super.onContentChanged();
			Log.e("onContentChanged", "onContentChanged");
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
		{
			// Copies the data settings into the traffic file. Each value is committed on its own,
			// so one bad field does not block the others. Only digits are kept, for example "5.000
			// MB" gives 5000; a field with no digits fails to parse and shows a toast or is
			// logged.
			if (preferenceScreen.getKey().equals("Daten"))
			{
				SharedPreferences prefsTraffic = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefsTraffic.edit();
				editor.putBoolean("enableTrafficAlert", preference.getSharedPreferences().getBoolean("enableTrafficAlert", true));
				editor.commit();
				try
				{
					editor.putLong("datenlimit", Long.valueOf(preference.getSharedPreferences().getString("datenlimit", "5000").replaceAll("\\D", "")));
					editor.commit();
				} catch (NumberFormatException e)
				{
					Toast.makeText(this, "Fehler bei Datenlimit-nur Zahlen erlaubt", Toast.LENGTH_LONG).show();
				}
				try
				{
					editor.putLong("warnschwelle", Long.valueOf(preference.getSharedPreferences().getString("warnschwelle", "85").replaceAll("\\D", "")));
					editor.commit();
				} catch (NumberFormatException e)
				{
					Toast.makeText(this, "Fehler bei Eingabe", Toast.LENGTH_LONG).show();
				}
				try
				{
					editor.putInt("Datenrechnungstag", Integer.valueOf(preference.getSharedPreferences().getString("Datenrechnungstag", "1").replaceAll("\\D", "")));
					editor.commit();
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		// Index des Daten-Screens in der Root-Liste, sonst 1
		private int findPreferenceScreenForPreference(String key, PreferenceScreen screen)
		{
			if (screen == null)
				screen = getPreferenceScreen();
			Adapter ada = screen.getRootAdapter();
			int datenIndex = 1;
			for (int idx = 0; idx < ada.getCount(); idx++)
			{
				try
				{
					Preference pref = (Preference) ada.getItem(idx);
					if (pref.getKey().equals("Daten"))
					{
						datenIndex = idx;
						break;
					}
				} catch (Exception e)
				{
				}
			}
			return datenIndex;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			Log.e("onContentChanged", preference.getKey() + " " + newValue.toString());
			return false;
		}
	}

	// Tagesliste aus den Traffic-Prefs
	public Vector<String> loadTagesListe()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String tagesListe = prefs.getString("tagesliste", "");
		Log.i("start", "tagesListe: " + tagesListe);
		Vector<String> tagesListeNeu = decodeTagesListe(tagesListe);
		return tagesListeNeu;
	}

	/**
	 * Entries are separated by "#", and empty pieces from a leading or doubled "#" are dropped.
	 * Each entry is read elsewhere as "yyyyMMdd:bytes".
	 */
	public Vector<String> decodeTagesListe(String tagesliste)
	{
		Vector<String> liste = new Vector<String>();
		String[] split = tagesliste.split("#");
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].compareTo("") != 0)
			{
				liste.addElement(split[i]);
			}
		}
		return liste;
	}

	/**
	 * Same format and decoding as the day list.
	 */
	public Vector<String> decodeMonatsListe(String monatsliste)
	{
		Vector<String> liste = new Vector<String>();
		String[] split = monatsliste.split("#");
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].compareTo("") != 0)
			{
				liste.addElement(split[i]);
			}
		}
		return liste;
	}

	/**
	 * At most the first 30 entries are written, each followed by "#", so ["a","b","c"] gives
	 * "a#b#c#".
	 */
	public String encodeTagesListe(Vector<String> liste)
	{
		String tagesliste = "";
		for (int i = 0; i < liste.size(); i++)
		{
			if (i < 30)
			{
				tagesliste += liste.elementAt(i) + "#";
			}
		}
		return tagesliste;
	}

	/**
	 * Same 30-entry cap and "#" ending as the day list.
	 */
	public String encodeMonatsListe(Vector<String> liste)
	{
		String monatsliste = "";
		for (int i = 0; i < liste.size(); i++)
		{
			if (i < 30)
			{
				monatsliste += liste.elementAt(i) + "#";
			}
		}
		return monatsliste;
	}

	/**
	 * Treats element 0 as the newest day. It returns that day's MB, rounded half up, only if its
	 * date equals today's yyyyMMdd; otherwise it returns 0. Entries without exactly one ":" count
	 * as 0.
	 */
	public int getTrafficToday()
	{
		int bytes = 0;
		Vector<String> liste = loadTagesListe();
		if (liste != null && liste.size() > 0)
		{
			Date dt = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String datum = df.format(dt);
			String[] split = liste.elementAt(0).split(":");
			String wert_datum = "";
			if (split.length == 2)
			{
				wert_datum = split[0];
				bytes = (int)(Math.floor(Double.parseDouble(split[1]) / (1024 * 1024) + 0.5));
			}
			if (wert_datum.compareTo(datum) == 0)
				return bytes;
		}
		return 0;
	}

	/**
	 * Sums the first seven entries, indexes 0 to 6, rounding each to whole MB before adding. Seven
	 * days of 0.4 MB each therefore give 0.
	 */
	public int getTrafficWeek()
	{
		int bytes = 0;
		Vector<String> liste = loadTagesListe();
		if (liste != null && liste.size() > 0)
		{
			for (int i = 0; i < liste.size(); i++)
			{
				String[] split = liste.elementAt(i).split(":");
				int wert1 = 0;
				if (split.length == 2)
				{
					wert1 = (int)(Math.floor(Double.parseDouble(split[1]) / (1024 * 1024) + 0.5));
				}
				bytes += wert1;
				if (i == 6)
					break;
			}
		}
		return bytes;
	}

	/**
	 * Sums every day entry, each rounded to whole MB on its own.
	 */
	public int getTrafficGesamt()
	{
		int bytes = 0;
		Vector<String> liste = loadTagesListe();
		if (liste != null && liste.size() > 0)
		{
			for (int i = 0; i < liste.size(); i++)
			{
				String[] split = liste.elementAt(i).split(":");
				int wert1 = 0;
				if (split.length == 2)
				{
					wert1 = (int)(Math.floor(Double.parseDouble(split[1]) / (1024 * 1024) + 0.5));
				}
				bytes += wert1;
			}
		}
		return bytes;
	}

	// LIMITS
	public long loadMaxTrafficBytes()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long maxTrafficMBs = prefs.getLong("maxTrafficMBs", 1000 * 1024 * 1024);
		return maxTrafficMBs;
	}

	// CURRENT BYTES
	public long loadTrafficBytesGesamt()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long trafficBytesGesamt = prefs.getLong("trafficBytesGesamt", 0);
		return trafficBytesGesamt;
	}

	/**
	 * One bar value per entry: the bytes after ":" rounded half up to MB. Entries without exactly
	 * one ":" become 0.
	 */
	public static float[] convertListe2ChartData(Vector<String> liste)
	{
		float[] roundedData = new float[liste.size()];
		for (int i = 0; i < liste.size(); i++)
		{
			int zahl = 0;
			String[] split = liste.elementAt(i).split(":");
			if (split.length == 2)
			{
				zahl = (int)(Math.floor(Double.parseDouble(split[1]) / (1024 * 1024) + 0.5));
			}
			roundedData[i] = zahl;
		}
		return roundedData;
	}

	/**
	 * Builds a "DD.MM." label from the date part: characters 6 onward give the day and characters
	 * 4 and 5 the month. Malformed entries give an empty label.
	 */
	public String[] getHorizontalChartLabels(Vector<String> liste)
	{
		String[] values = new String[liste.size()];
		for (int i = 0; i < liste.size(); i++)
		{
			String zahl = "";
			String[] split = liste.elementAt(i).split(":");
			if (split.length == 2)
			{
				zahl = split[0].substring(6) + '.' + split[0].substring(4,6) + '.';
			}
			values[i] = zahl;
		}
		return values;
	}

	/**
	 * Characters 4 and 5 give the month, counted from 1, which becomes the locale's medium month
	 * name with dots removed. A parse failure leaves an empty label.
	 */
	public String[] getHorizontalChartLabelsMonat(Vector<String> liste)
	{
		String[] values = new String[liste.size()];
		for (int i = 0; i < liste.size(); i++)
		{
			String zahl = "";
			String[] split = liste.elementAt(i).split(":");
			try
			{
				if (split.length == 2)
				{
					zahl = split[0].substring(4,6);
					// monat
					zahl = DateUtils.getMonthString(Integer.valueOf(zahl) -1, DateUtils.LENGTH_MEDIUM);
					zahl = zahl.replace(".","");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			values[i] = zahl;
		}
		return values;
	}

	/**
	 * Returns three labels from the top of the scale down: the largest entry in MB, half of it by
	 * integer division, and 0. For example a maximum of 7 gives "7", "3", "0", and an empty list
	 * gives "0" three times.
	 */
	public String[] getVerticalChartLabels(final Vector<String> liste)
	{
		String[] values = new String[3];
		int max = 0;
		int med = 0;
		int min = 0;
		for (int i = 0; i < liste.size(); i++)
		{
			String[] split = liste.elementAt(i).split(":");
			if (split.length == 2)
			{
				int aktuell = (int)(Math.floor(Double.parseDouble(split[1]) / (1024 * 1024) + 0.5));
				if (aktuell > max)
				{
					max = aktuell;
				}
			}
		}
		med = max / 2;
		values[0] = String.valueOf(max);
		values[1] = String.valueOf(med);
		values[2] = String.valueOf(min);
		return values;
	}
	
	/** Called when connection between Activity and Service is established. */
    public ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			//Here we got the Service, so we know how to communicate with it.
            mService = ((ServiceController.TrafficAlertBinder)service).getService();
		}
		public void onServiceDisconnected(ComponentName className) {
            mService = null;
		}
    };
    
	/**
	 * Resets the unknown count and recomputes calls, then SMS; updateMissingLabels calls it after
	 * a lookup run.
	 */
	public void updateStatistik()
	{
		// Statistiken updaten
		anzahlUnbekannte = 0; // reset
		recreateStats();
		recreateStatsSms2();
	}

	Boolean stop = false;
	
}
