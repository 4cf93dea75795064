/*
 * Draws a home-screen widget that totals outgoing call minutes or SMS counts per mobile network
 * and landline for the current billing period. onUpdate loads the flat-rate and weekend settings
 * into fields, then, for each widget id, either removes the widget or calls recreateStats or
 * recreateStatsSMS2, depending on the per-widget key PREF_SMSorMIN. Both methods read rows dated
 * from the period start out of the app's database through DatabaseHelper and label each number
 * with a network. They apply flats, free numbers and limits, then write texts and progress bars
 * into a RemoteViews that getRemoteView builds from the per-widget layout settings. onReceive
 * reaches the same onUpdate path when a call ends, and on a background thread when a refresh
 * request arrives. State passes between these methods in fields, so onUpdate has to run before the
 * recreate methods, isWochenende and getRemoteView.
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
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * The listener registered in onUpdate has an empty callback, so changed settings only show up when
 * the next onUpdate rereads them.
 */
public class ZielnetzWidget5x1 extends AppWidgetProvider implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final boolean D = false;
	/**
	 * Scheme of the data URIs that make the click intents differ per widget id, because intent
	 * matching compares the data as well as the extras.
	 */
	public static final String URI_SCHEME = "zielnetz_widget";

	/**
	 * Static, so the static getRemoteView and updateAppWidget can read it. It is set only in
	 * onUpdate, so onUpdate must have run in this process before either of them.
	 */
	static Context context;
	AppWidgetManager appWidgetManager;
	String MY_DB_NAME="ZIELNETZDB";    
	/**
	 * Table names are spliced directly into the SQL in recreateStats and recreateStatsSMS2.
	 */
	String MY_DB_TABLE_CALLS="CALLS";
	String MY_DB_TABLE_SMS="SMS";
	String MY_DB_TABLE_CONTACTS="CONTACTS";
	ComponentName thisWidget;
	SharedPreferences _sharedPreferences;
	Boolean isFirstWidgetEnabler = false;
	int appWidgetConfigId;
	/**
	 * Billing period parts. Months are zero-based as in java.util.Date, and years are full years,
	 * with 1900 subtracted again when the Dates are built.
	 */
	int startTag;
	int startMonat;
	int startJahr;
	int endeTag;
	int endeMonat;
	int endeJahr;
	/**
	 * Flat-rate switches per network. A flat network still has its seconds counted but adds
	 * nothing to the total, and its bar is drawn as 0/0.
	 */
	boolean FlatAll;
	boolean FlatD1;
	boolean FlatD2;
	boolean FlatEP;
	boolean FlatO2;
	boolean FlatFN;
	boolean Wochenendflatrate;
	/**
	 * Weekend flats per network. They are consulted only when Wochenendflatrate is set and
	 * isWochenende accepts the call time.
	 */
	boolean WeFlatALL;
	boolean WeFlatD1;
	boolean WeFlatD2;
	boolean WeFlatEP;
	boolean WeFlatO2;
	boolean WeFlatFN;
	String WeFlatStartTag;
	/**
	 * Day index on a Monday = 0 scale, as used by isWochenende. Freitag gives 4, Samstag 5 and
	 * Sonntag 6.
	 */
	int WeFlatStartTagInt;
	String WeFlatEndeTag;
	int WeFlatEndeTagInt;
	String WeFlatStartZeit;
	int WeFlatStartZeitStunde;
	int WeFlatStartZeitMinute;
	String WeFlatEndeZeit;
	int WeFlatEndeZeitStunde;
	int WeFlatEndeZeitMinute;
	
	/**
	 * Day of the month on which the billing period starts, read from "Rechnungstag" with a default
	 * of 1.
	 */
	int ersterRechnungsTag;
	/**
	 * Call limits in minutes. They are multiplied by 60 wherever they are compared with the second
	 * counters.
	 */
	int limitD1;
	int limitD2;
	int limitO2;
	int limitEP;
	int limitFN;
	int limitAL;
    /**
     * SMS limits, counted in messages, not seconds.
     */
    int limitD1Sms;
	int limitD2Sms;
	int limitO2Sms;
	int limitEPSms;
	int limitFNSms;
	int limitALSms;
	ProgressDialog myProgressDialogDB;
	/**
	 * Billed seconds, reset at the start of each recreateStats. The per-network counters hold all
	 * billed use, while alleSekunden only holds unknown-number seconds plus the seconds beyond
	 * each network's limit.
	 */
	int alleSekunden;
	int d1Sekunden;
	int d2Sekunden;
	int epSekunden;
	int o2Sekunden;
	int fnSekunden;
	int unSekunden;
	/**
	 * SMS counters, reset at the start of each recreateStatsSMS2.
	 */
	int alleSms;
	int d1Sms;
	int d2Sms;
	int epSms;
	int o2Sms;
	int fnSms;
	int unSms;
	/**
	 * The mailbox number is compared with the caller number after +49 or 0049 has been rewritten
	 * to 0, and the list of free numbers is matched the same way.
	 */
	String mobilboxnr;
	Boolean mobilboxKostenlos;
	String kostenloseNummern;
	/**
	 * Bounds of the billing period, recomputed by each recreate method. ende is only used to drop
	 * rows dated after the period.
	 */
	Date start;
	Date ende;
	/**
	 * Billing increments in seconds: takt1 for the first unit and takt2 for every following one.
	 * genaueDauer reads them, so recreateStats sets them before its loop.
	 */
	int takt1,takt2;
	ArrayList<String> unbekannteNummernArray = new ArrayList<>();
	int anzahlUnbekannte = 0;
	
	@Override
	public void onEnabled(Context context) {
		ExceptionHandler.register(context, "http://trace.example/trace.php");
		super.onEnabled(context);
	}
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		
		Log.e("ZielnetzWidget5x1.onUpdate", "Anzahl IDs:" + String.valueOf(appWidgetIds.length));
		ZielnetzWidget5x1.context = context;
		this.appWidgetManager = appWidgetManager;

		// The default preferences hold the tariff settings shared by all widgets. The per-widget
		// settings live in a separate named file, read further down.
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    _sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	    FlatAll = _sharedPreferences.getBoolean("FlatALL", false);
	    FlatD1 = _sharedPreferences.getBoolean("FlatD1", false);
	    FlatD2 = _sharedPreferences.getBoolean("FlatD2", false);
	    FlatEP = _sharedPreferences.getBoolean("FlatEP", false);
	    FlatO2 = _sharedPreferences.getBoolean("FlatO2", false);
	    FlatFN = _sharedPreferences.getBoolean("FlatFN", false);
	    FlatFN = _sharedPreferences.getBoolean("FlatFN", false);
	    FlatFN = _sharedPreferences.getBoolean("FlatFN", false);
	    
	    Wochenendflatrate = _sharedPreferences.getBoolean("CBwochenendflat", false);
	    WeFlatALL = _sharedPreferences.getBoolean("WeFlatALL", false);
	    WeFlatD1 = _sharedPreferences.getBoolean("WeFlatD1", false);
	    WeFlatD2 = _sharedPreferences.getBoolean("WeFlatD2", false);
	    WeFlatEP = _sharedPreferences.getBoolean("WeFlatEP", false);
	    WeFlatO2 = _sharedPreferences.getBoolean("WeFlatO2", false);
	    WeFlatFN = _sharedPreferences.getBoolean("WeFlatFN", false);
	    // Defaults are Samstag 0000 to Sonntag 2359, which covers all of Saturday and Sunday.
	    WeFlatStartTag = _sharedPreferences.getString("WeFlatStartTag", "Samstag");
	    WeFlatStartZeit = _sharedPreferences.getString("WeFlatStartZeit", "0000");
	    WeFlatEndeTag = _sharedPreferences.getString("WeFlatEndeTag", "Sonntag");
	    WeFlatEndeZeit = _sharedPreferences.getString("WeFlatEndeZeit", "2359");

	    // Day names other than these three leave the previous index in place, which is 0 (Monday)
	    // on a new instance.
	    if(WeFlatStartTag.equals("Freitag")) {
	    	WeFlatStartTagInt = 4;
		} else if (WeFlatStartTag.equals("Samstag")) {
			WeFlatStartTagInt =5;
		} else if (WeFlatStartTag.equals("Sonntag")) {
			WeFlatStartTagInt = 6;
		}
	    
	    if(WeFlatEndeTag.equals("Freitag")) {
	    	WeFlatEndeTagInt = 4;
		} else if (WeFlatEndeTag.equals("Samstag")) {
			WeFlatEndeTagInt = 5;
		} else if (WeFlatEndeTag.equals("Sonntag")) {
			WeFlatEndeTagInt = 6;
		}
	    
	    // Times are stored as "HHMM", so "1830" gives hour 18 and minute 30. A string shorter than
	    // four characters makes substring throw, and the update stops.
	    WeFlatStartZeitStunde = Integer.valueOf(WeFlatStartZeit.substring(0, 2));
		WeFlatStartZeitMinute = Integer.valueOf(WeFlatStartZeit.substring(2, 4));
		WeFlatEndeZeitStunde = Integer.valueOf(WeFlatEndeZeit.substring(0, 2));
		WeFlatEndeZeitMinute = Integer.valueOf(WeFlatEndeZeit.substring(2, 4));
	    
	    
		thisWidget = new ComponentName(context, ZielnetzWidget5x1.class);
	    DisplayMetrics met = context.getResources().getDisplayMetrics();
		float aspectRatio = (float)960/met.heightPixels; //960 = device height in pixels
		if((String.valueOf(aspectRatio)).equals("1.5")) {
		  }
	    
		// The per-widget settings file, with keys suffixed by the widget id. isZombiWidget and
		// getRemoteView read it, and onDeleted clears it.
		SharedPreferences prefsWidget = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		
	    final int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			
	      int appWidgetId = appWidgetIds[i];
	      
	      // Create an Intent to launch Statistik
	      Intent intent = new Intent(context, Statistik.class);
	      intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID , appWidgetId);
	      // The id in the data URI keeps each widget's PendingIntent separate. With request code 0
	      // and equal data, widgets would share one intent.
	      final Uri data = Uri.withAppendedPath(Uri.parse(ZielnetzWidget5x1.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
	      intent.setData(data);
	      // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
	      // with these.
	      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		  RemoteViews remoteView = new RemoteViews( context.getPackageName(), R.layout.widget_layout);
		  remoteView.setOnClickPendingIntent( R.id.statwidget, pendingIntent);
		  
		  // The zombie check runs only when the update covers more than one id, so a single id
		  // always goes on to a stats branch. A PREF_SMSorMIN value other than "Min" or "Sms"
		  // draws nothing.
		  if(appWidgetIds.length != 1 && isZombiWidget(appWidgetId)) {
			  deleteZombiWidget(context, appWidgetId);
		  } else if(prefsWidget.getString("PREF_SMSorMIN" + appWidgetId, "Min").equals("Min")) {
			  recreateStats(appWidgetId);
		  } else if(prefsWidget.getString("PREF_SMSorMIN" + appWidgetId, "Min").equals("Sms")) {
			   recreateStatsSMS2(appWidgetId);
		   }
		}
	}

	/**
	 * Reports a widget as a zombie when no network count was ever stored for it, or a 0 was
	 * stored, since the lookup default here is 0. getRemoteView uses 6 instead.
	 */
	Boolean isZombiWidget(int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
	    int clickedNetze = prefs.getInt("PREF_clickedNetze" + appWidgetId, 0);
	    if(clickedNetze == 0) {
	    	return true;
	    } else {
	    	return false;
	    }
		
	}


	
	/**
	 * Creates an AppWidgetHost whose host id is the widget id itself, then asks it to release that
	 * widget id.
	 */
	void deleteZombiWidget(Context context, int appWidgetId) {
		
		AppWidgetHost appWidgetHost = new AppWidgetHost(context, appWidgetId);
		appWidgetHost.deleteAppWidgetId(appWidgetId);
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		// The base class turns the standard widget actions into calls to onUpdate, onEnabled and
		// onDeleted.
		super.onReceive(context, intent);
		
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			isFirstWidgetEnabler = true;
		}
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Redraws every widget of this provider when the phone reports the idle state, so a call
		// that just ended shows up in the totals.
		if ( tm.getCallState() == TelephonyManager.CALL_STATE_IDLE && intent.getAction().equals("android.intent.action.PHONE_STATE"))
		{
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), ZielnetzWidget5x1.class.getName());
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		    onUpdate(context, appWidgetManager, appWidgetIds);
		}
		
		// Refresh requests from the statistics screen are handled on a new thread so the database
		// queries run off the receiver's thread. The context is copied into a final for the
		// anonymous class.
		if(intent.hasExtra("quelle")) {
			// Either of the two actions triggers the refresh, but only when the "quelle" extra
			// names the statistics screen's recreate request.
			if((intent.getAction().equals("WIDGET_Config_UPDATE") || intent.getAction().equals("ZielnetzWidget_UPDATE"))
					&& intent.getExtras().getString("quelle").equals("statistikRecreateStats")) {
				
				final Context thiscontext = context;
				
				new Thread(){
					
					@Override
					public void run(){
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(thiscontext);
					    ComponentName thisAppWidget = new ComponentName(thiscontext.getPackageName(), ZielnetzWidget5x1.class.getName());
					    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
						onUpdate(thiscontext, appWidgetManager, appWidgetIds);
			            }
				}.start();
			}
		}
		
		if(intent.getAction().equals("WIDGET_CONFIG_CHANGED")) {
		}
		super.onReceive(context, intent);
		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete its stored settings
		SharedPreferences prefs = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		// Per-widget settings are stored under keys suffixed with the widget id. Every id in the
		// array is cleared here.
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Each removal is committed on its own, so a failure partway through still leaves the
			// earlier keys removed.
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
	 * Builds the view through getRemoteView, which reads the per-widget settings.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		
		// getRemoteView reads the static context, so this static entry point also depends on
		// onUpdate having run in the process.
		appWidgetManager.updateAppWidget(appWidgetId, getRemoteView(appWidgetId));
	}
	
	/**
	 * Sums the billed seconds of outgoing calls in the current billing period per network, then
	 * draws the minute texts and progress bars for one widget. It relies on the fields that
	 * onUpdate loaded: flats, weekend window and preferences.
	 */
	private void recreateStats(int appWidgetId) {
		RemoteViews remoteView = getRemoteView(appWidgetId);

		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		// Despite the key name, true means calls to the mailbox are skipped entirely. The default
		// is true.
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
		kostenloseNummern = _sharedPreferences.getString("kostenloseNummern", "");

		alleSekunden =0;
		d1Sekunden=0;
		d2Sekunden=0;
		epSekunden=0;
		o2Sekunden=0;
		fnSekunden=0;
		unSekunden=0;

		try{
			// Spaces and commas are stripped, so "1,000" becomes 1000. If one value cannot be
			// parsed, it and every limit after it keep the values from the previous run, or 0 on a
			// new instance.
			limitD1  =  Integer.valueOf(_sharedPreferences.getString("D1", "0" ).replace(" ", "").replace(",", ""));
			limitD2  =  Integer.valueOf(_sharedPreferences.getString("D2", "0" ).replace(" ", "").replace(",", ""));
			limitEP  =  Integer.valueOf(_sharedPreferences.getString("E+", "0" ).replace(" ", "").replace(",", ""));
			limitO2  =  Integer.valueOf(_sharedPreferences.getString("O2", "0" ).replace(" ", "").replace(",", ""));
			limitFN  =  Integer.valueOf(_sharedPreferences.getString("Festnetz", "0" ).replace(" ", "").replace(",", ""));
			limitAL  =  Integer.valueOf(_sharedPreferences.getString("Alle", "0" ).replace(" ", "").replace(",", ""));


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Worked example with Rechnungstag 15. On 20 March the period is 15 March 0:00 to 14 April
		// 23:59, and on 10 March it is 15 February to 14 March. The Date constructor is lenient,
		// so a month of -1 becomes December of the previous year, and a day of 0 becomes the last
		// day of the previous month.
		start = new Date();
		ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1" ));
		startTag = ersterRechnungsTag;
		if(ersterRechnungsTag <= start.getDate()) {                     // Wenn der Rechnungsstichtag schon war, Anfang und Ende des Monats auf den Rechnungsmonat setzen
			startMonat = start.getMonth();
			endeMonat = start.getMonth()+1;}
		else {
			startMonat = start.getMonth()-1;                            // Wenn der Rechnungsstichtag noch nicht war, Anfang und Ende des Monats auf den Rechnungsmonat setzen
			endeMonat = start.getMonth();
		}
		startJahr = start.getYear() + 1900;
		// With Rechnungstag 1 the end day is 0, so on 20 March the end becomes April 0, which is
		// 31 March 23:59.
		endeTag = ersterRechnungsTag-1;
		endeJahr = start.getYear() + 1900;

		ende = new Date (endeJahr-1900,endeMonat,endeTag,23,59);    // ende = Rechnungstermin vorm nächsten Monat 23:59
		start = new Date (startJahr-1900,startMonat,startTag,0,0);  // start = Rechungstermin



		try{
			// "taktung" has the form "first/rest" in seconds. "60/1" gives takt1 = 60 and takt2 =
			// 1. An unparsable value is reset to "60/1", and takt1 and takt2 take those values.
			takt1  =  Integer.valueOf(_sharedPreferences.getString("taktung", "60/1" ).substring(0, _sharedPreferences.getString("taktung", "60/1" ).indexOf("/")));
			takt2  =  Integer.valueOf(_sharedPreferences.getString("taktung", "60/1" ).substring(_sharedPreferences.getString("taktung", "60/1" ).indexOf("/") + 1));
		}
		catch (Exception e)
		{
			_sharedPreferences.edit().putString("taktung", "60/1").commit();
			takt1 = 60;
			takt2 = 1;
		}



		//hier geht es los => Telefonlog abfragen
		Cursor callDbCursor = null;
		try {
			// Only rows with a positive duration that are dated on or after the period start. The
			// column positions used below (1 number, 2 type, 3 duration, 4 date) depend on the
			// table's column order.
			callDbCursor = DatabaseHelper.getInstance().query("SELECT * FROM " + MY_DB_TABLE_CALLS +" WHERE dauer > '0' AND datum >= " + start.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// With no rows (a new period without calls) the counters stay 0 and are drawn, so the
		// widget does not keep the previous period's minutes. With a null cursor nothing is drawn.
		if(callDbCursor != null){
			if (callDbCursor.moveToFirst() || callDbCursor.getCount() == 0) {
				if (callDbCursor.getCount() > 0) do {
					String callerPhoneNumber = callDbCursor.getString(1);
					long callDate = callDbCursor.getLong(4);
					Date date = new Date(callDate);
					int callType = callDbCursor.getInt(2);
					int dauer = callDbCursor.getInt(3);
					// The label decides the bucket. "UN", "IN", "er" and the text "null" count as
					// unknown. Labels containing D1, D2, EP, O2 or FN count toward those networks.
					String label = DatabaseHelper.getInstance().getNetzFromDB(callerPhoneNumber,false);

					// Only outgoing calls are billed. Incoming, missed, rejected and any other
					// type leave the counters untouched.
					switch(callType) {
					    case Calls.INCOMING_TYPE:

					    default:
					    	break;
					    case Calls.MISSED_TYPE: break;
					    case Calls.OUTGOING_TYPE:

					        // A call inside the weekend window to a network with a weekend flat is
					        // skipped completely, including its network's counter. WeFlatALL
					        // covers the five labels FN, D1, D2, EP and O2, but not unknown
					        // numbers.
					        if(Wochenendflatrate && isWochenende(date)) {

					        	if(WeFlatALL && (label.equals("FN") || label.equals("D1") || label.equals("D2") || label.equals("EP") || label.equals("O2")) ||
					        			WeFlatD1 && label.equals("D1") ||
					        			WeFlatD2 && label.equals("D2") ||
					        			WeFlatEP && label.equals("EP") ||
					        			WeFlatO2 && label.equals("O2") ||
					        			WeFlatFN && label.equals("FN")) {
					        		break;
					        	}
					        }
					        // Calls to the configured mailbox number are skipped when the mailbox
					        // is free. Otherwise they are billed to the network of the SIM's own
					        // operator.
					        if(callerPhoneNumber.replace("+49", "0").replace("0049", "0").equals(mobilboxnr)) {          //Wenn es sich um die Mobilboxnummer handelt, das Netz des eigenen Anbieters zuordnen
					        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					        	String simOperator = tm.getSimOperator();
					        	if (mobilboxKostenlos) {break;}
					        	// The listed operator codes each map to one label. A code not
					        	// listed keeps the label from the database.
					        	if(simOperator.equals(String.valueOf(26207)) || simOperator.equals(String.valueOf(26208)) || simOperator.equals(String.valueOf(26211))) {                 //Anrufe auf O2 anhängen
					        		label = "O2";
					        	}
					        	if(simOperator.equals(String.valueOf(26201)) || simOperator.equals(String.valueOf(26206))) {                 
					        		label = "D1";
					        	}
					        	if(simOperator.equals(String.valueOf(26202)) || simOperator.equals(String.valueOf(26204)) || simOperator.equals(String.valueOf(26209))) {                 
					        		label = "D2";
					        	}
					        	if(simOperator.equals(String.valueOf(26203)) || simOperator.equals(String.valueOf(26205)) || simOperator.equals(String.valueOf(26277))) {                 
					        		label = "EP";
					        	}
					        }
					        // Spaces and the country prefixes are removed from both sides, and the
					        // call is skipped when the caller number occurs anywhere in the list
					        // text. For example, "+49 30 1234" becomes "0301234", which is found
					        // in the list "0301234,0401111".
					        if(!(kostenloseNummern.replace("+49", "0").replace("0049", "0").replace(" ", "").contains(callerPhoneNumber.replace("+49", "0").replace("0049", "0").replace(" ", "")))) {

					        
					        
					        // The query already cut off rows before start, so in practice this
					        // drops calls after ende.
					        if(start == null || ende == null || date==null || (start.compareTo(date) <= 0 && ende.compareTo(date) >= 0))
					        {
					        	if(label.equals("null")) { label = "UN"; }                       //wenn in der DB "null" steht: unbekannt
					        	// Unknown numbers have no limit or flat, so their whole billed
					        	// duration goes into both the unknown counter and the total.
					        	if (label.equals("UN")) {
				        			unSekunden += genaueDauer(dauer);
				        			alleSekunden += genaueDauer(dauer);
					        			break;
					        	}
					        	else if (label.equals("IN")) {
			    					unSekunden += genaueDauer(dauer);
		    						alleSekunden += genaueDauer(dauer);
			    					break;
					        	}
					        	else if (label.equals("er")) {
			    					unSekunden += genaueDauer(dauer);
		    						alleSekunden += genaueDauer(dauer);
					        		break;
					        	}
					        	//wenn es sich um ein Telefonnetz handelt	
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
					        		// A landline label counts only when isFestnetz also accepts
					        		// the number. The break stops this call from reaching the
					        		// mobile limit checks below.
					        		if(label.contains("FN") && isFestnetz(callerPhoneNumber)) {
					        			fnSekunden += genaueDauer(dauer);
							    		
							    		if(FlatFN) {
							    			
							    		} else if(limitFN*60 - fnSekunden < 0) {
							    	    	// Only the part beyond the landline limit enters the
							    	    	// total. With limitFN 10 (600 s), a counter at 570 s
							    	    	// and a 60 s call, the counter becomes 630 and 30 s is
							    	    	// added. The next 60 s call adds its full 60 s, since
							    	    	// the overshoot is then 90.
							    	    	alleSekunden += Math.min(genaueDauer(dauer), fnSekunden - limitFN*60);
							    		}
						    			break;
					        		}

					        		// The same overshoot rule applies to each mobile network.
					        		// min() keeps a single call from adding more than its own
					        		// billed duration once the limit has been passed earlier.
					        		if(label.contains("D1")&& !FlatD1) {
					        			if(limitD1*60 - d1Sekunden < 0) {
					        				alleSekunden += Math.min(genaueDauer(dauer), d1Sekunden - limitD1*60);
					        			}
					        		}
					        		
					        		if(label.contains("D2") && !FlatD2) {
					        			if(limitD2*60 - d2Sekunden < 0) {
					        				alleSekunden += Math.min(genaueDauer(dauer), d2Sekunden - limitD2*60);
					        			}
					        		}
					        		
					        		if(label.contains("EP") && !FlatEP) {
					    	    		if(limitEP*60 - epSekunden < 0) {
					    	    			alleSekunden += Math.min(genaueDauer(dauer), epSekunden - limitEP*60);
					    	    		}
					        		}
					        		
					        		if(label.contains("O2") && !FlatO2) {
					    	    		if(limitO2*60 - o2Sekunden < 0) {
					    	    			alleSekunden += Math.min(genaueDauer(dauer), o2Sekunden - limitO2*60);
					    	    		}
					        		}
					        }
					        }

					  
					    case Calls.REJECTED_TYPE: break; 
					    
				}
			}while (callDbCursor.moveToNext());
			
			//alles ausgelesen, daten nun aufbereiten
			remoteView.setTextViewText( R.id.TextViewGE, String.valueOf(alleSekunden/60) + " Min");
			remoteView.setTextViewText( R.id.TextViewD1, String.valueOf(d1Sekunden/60) + " Min");
			remoteView.setTextViewText( R.id.TextViewD2, String.valueOf(d2Sekunden/60) + " Min");
			remoteView.setTextViewText( R.id.TextViewEP, String.valueOf(epSekunden/60) + " Min");
			remoteView.setTextViewText( R.id.TextViewO2, String.valueOf(o2Sekunden/60) + " Min");
			remoteView.setTextViewText( R.id.TextViewFN, String.valueOf(fnSekunden/60) + " Min");

			
		//Setze ProgressBars

			remoteView.setProgressBar(R.id.ProgressBarWidgetGE, limitAL*60, alleSekunden, false);			
			// Bar rule per network: a flat gives an empty 0/0 bar, and a set limit gives use
			// against the limit in seconds. With no limit, the bar shows the network's use against
			// the billable total.
			if(FlatD1) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, 0, 0, false);

			} else if(limitD1 != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, limitD1*60, d1Sekunden, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, alleSekunden, d1Sekunden, false);

			}

			if(FlatD2) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, 0, 0, false);

			} else if(limitD2 != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, limitD2*60, d2Sekunden, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, alleSekunden, d2Sekunden, false);

			}
			
			if(FlatEP) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, 0, 0, false);

			} else if(limitEP != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, limitEP*60, epSekunden, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, alleSekunden, epSekunden, false);

			}
			
			if(FlatO2) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, 0, 0, false);

			} else if(limitO2 != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, limitO2*60, o2Sekunden, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, alleSekunden, o2Sekunden, false);

			}

			if(FlatFN) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, 0, 0, false);

			} else if(limitFN != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, limitFN*60, fnSekunden, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, alleSekunden, fnSekunden, false);

			}
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteView);

			
			}
			
			// Closed on every path that got a cursor, whether or not anything was drawn.
			callDbCursor.close();
		}
	}
	
	/**
	 * SMS counterpart of recreateStats. It counts messages sent in the billing period per network,
	 * applies the SMS flats, then draws the counts, limit bars and red texts. The billing period
	 * and the free-number and mailbox settings follow the same rules as for calls, but the weekend
	 * window, mailbox and free-number settings are not used in the count.
	 */
	private void recreateStatsSMS2(int appWidgetId) {
		RemoteViews remoteView = getRemoteView(appWidgetId);

		mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
		mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
		kostenloseNummern = _sharedPreferences.getString("kostenloseNummern", "");

		alleSms =0;
		d1Sms=0;
		d2Sms=0;
		epSms=0;
		o2Sms=0;
		fnSms=0;
		unSms=0;


		// Same billing period calculation as in recreateStats, for example 15 March to 14 April
		// 23:59 with Rechnungstag 15 on 20 March.
		start = new Date();
		ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1" ));
		startTag = ersterRechnungsTag;
		if(ersterRechnungsTag <= start.getDate()) {                     // Wenn der Rechnungsstichtag schon war, Anfang und Ende des Monats auf den Rechnungsmonat setzen
			startMonat = start.getMonth();  
			endeMonat = start.getMonth()+1;
		}
		else {
			startMonat = start.getMonth()-1;                            // Wenn der Rechnungsstichtag noch nicht war, Anfang und Ende des Monats auf den Rechnungsmonat setzen
			endeMonat = start.getMonth();
		}
		startJahr = start.getYear() + 1900;
		endeTag = ersterRechnungsTag-1;
		endeJahr = start.getYear() + 1900;

		ende = new Date (endeJahr-1900,endeMonat,endeTag,23,59);    // ende = Rechnungstermin vorm nächsten Monat 23:59
		start = new Date (startJahr-1900,startMonat,startTag,0,0);  // start = Rechungstermin

		// SMS flats are local here. SmsFlatALL is not consulted in the loop and only affects the
		// total bar and its colour.
		boolean SmsFlatALL = _sharedPreferences.getBoolean("SmsFlatALL", false);
		boolean SmsFlatD1 = _sharedPreferences.getBoolean("SmsFlatD1", false);
		boolean SmsFlatD2 = _sharedPreferences.getBoolean("SmsFlatD2", false);
		boolean SmsFlatEP = _sharedPreferences.getBoolean("SmsFlatEP", false);
		boolean SmsFlatO2 = _sharedPreferences.getBoolean("SmsFlatO2", false);
		boolean SmsFlatFN = _sharedPreferences.getBoolean("SmsFlatFN", false);

		//hier geht es los => SMS-Log abfragen
		Cursor smsDbCursor = null;
		try {
			// Unlike the call query, there is no duration filter. Column positions used below: 1
			// number, 2 message count, 3 date.
			smsDbCursor = DatabaseHelper.getInstance().query("SELECT * FROM " + MY_DB_TABLE_SMS +" WHERE datum >= " + start.getTime());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
			// A period without messages draws zeros, so old counts are not left on screen. A null
			// cursor throws here, is caught, and the method returns without drawing.
			if(smsDbCursor.getCount() == 0) {
				remoteView.setTextViewText( R.id.TextViewGE, String.valueOf(0) + " Sms");
				remoteView.setTextViewText( R.id.TextViewD1, String.valueOf(0) + " Sms");
				remoteView.setTextViewText( R.id.TextViewD2, String.valueOf(0) + " Sms");
				remoteView.setTextViewText( R.id.TextViewEP, String.valueOf(0) + " Sms");
				remoteView.setTextViewText( R.id.TextViewO2, String.valueOf(0) + " Sms");
				remoteView.setTextViewText( R.id.TextViewFN, String.valueOf(0) + " Sms");
				appWidgetManager.updateAppWidget(appWidgetId, remoteView);
				smsDbCursor.close();
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		

			if (smsDbCursor.moveToFirst()) {
				do {
					String smsPhoneNumber = smsDbCursor.getString(1);
					long smsDate = smsDbCursor.getLong(3);
					Date date = new Date(smsDate);
					int smsLaenge = smsDbCursor.getInt(2);
					String label = DatabaseHelper.getInstance().getNetzFromDB(smsPhoneNumber,false);

					

					
					 if(start == null || ende == null || date==null || (start.compareTo(date) <= 0 && ende.compareTo(date) >= 0))
				        {
						 
				        	if(label.equals("null")) { label = "UN"; }                       //wenn in der DB "null" steht: unbekannt
				        	if (label.equals("UN")) {
				        		// Each row adds its stored message count, not 1. A row holding 3
				        		// therefore counts as three messages.
				        		unSms += smsLaenge * 1;
				        		alleSms += smsLaenge * 1;
				        	}
				        	else if (label.equals("IN")) {
				        		unSms += smsLaenge * 1;
				        		alleSms += smsLaenge * 1;
				        	}
				        	else if (label.equals("er")) {
				        		unSms += smsLaenge * 1;
				        		alleSms += smsLaenge * 1;
				        	}
				        	else if(label.contains("FN") && isFestnetz(smsPhoneNumber)) {
				        		fnSms += smsLaenge * 1;
					    		if(!SmsFlatFN) {
					    			alleSms += smsLaenge * 1;
					    		}
					    		
				        	}
				        	else { 	if(label.contains("D1")&& !SmsFlatD1) {
				        		alleSms += smsLaenge * 1;
				        	}
				        	if(label.contains("D2") && !SmsFlatD2) {
				        		alleSms += smsLaenge * 1;
				        	}
				        	if(label.contains("EP") && !SmsFlatEP) {
				        		alleSms += smsLaenge * 1;
				        	}
				        	if(label.contains("O2") && !SmsFlatO2) {
				        		alleSms += smsLaenge * 1;
				        	}
				        		
				        	if (label.contains("D1")) {
				        		d1Sms += smsLaenge * 1;
				        	}
				        	if (label.contains("D2")) {
				        		d2Sms += smsLaenge * 1;
				        	}
				        	if (label.contains("EP")) {
				        		epSms += smsLaenge * 1;
				        	}
				        	if (label.contains("O2")) {
				        		o2Sms += smsLaenge * 1;
				        	}
				        		
				        	} 
				        	 				        
				        }					  
					
			}while (smsDbCursor.moveToNext());
			
			//alles ausgelesen, daten nun aufbereiten
			
			remoteView.setTextViewText( R.id.TextViewGE, String.valueOf(alleSms) + " Sms");
			remoteView.setTextViewText( R.id.TextViewD1, String.valueOf(d1Sms) + " Sms");
			remoteView.setTextViewText( R.id.TextViewD2, String.valueOf(d2Sms) + " Sms");
			remoteView.setTextViewText( R.id.TextViewEP, String.valueOf(epSms) + " Sms");
			remoteView.setTextViewText( R.id.TextViewO2, String.valueOf(o2Sms) + " Sms");
			remoteView.setTextViewText( R.id.TextViewFN, String.valueOf(fnSms) + " Sms");

			try{
				// Limits are parsed only after the texts are set, and only the bars and colours
				// use them. A parse failure leaves this limit and every later one at their
				// previous values.
				limitD1Sms  =  Integer.valueOf(_sharedPreferences.getString("D1Sms", "0" ).replace(" ", "").replace(",", ""));
				limitD2Sms  =  Integer.valueOf(_sharedPreferences.getString("D2Sms", "0" ).replace(" ", "").replace(",", ""));
				limitEPSms  =  Integer.valueOf(_sharedPreferences.getString("E+Sms", "0" ).replace(" ", "").replace(",", ""));
				limitO2Sms  =  Integer.valueOf(_sharedPreferences.getString("O2Sms", "0" ).replace(" ", "").replace(",", ""));
				limitFNSms  =  Integer.valueOf(_sharedPreferences.getString("FestnetzSms", "0" ).replace(" ", "").replace(",", ""));
				limitALSms  =  Integer.valueOf(_sharedPreferences.getString("AlleSms", "0" ).replace(" ", "").replace(",", ""));
				
			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			

			
			// All texts start light grey. The checks below turn the ones at or over their limit
			// red.
			remoteView.setTextColor(R.id.TextViewGE, Color.LTGRAY);
			remoteView.setTextColor(R.id.TextViewD1, Color.LTGRAY);
			remoteView.setTextColor(R.id.TextViewD2, Color.LTGRAY);
			remoteView.setTextColor(R.id.TextViewEP, Color.LTGRAY);
			remoteView.setTextColor(R.id.TextViewO2, Color.LTGRAY);
			remoteView.setTextColor(R.id.TextViewFN, Color.LTGRAY);

			// SMS bars count messages, not seconds. A total limit of 0 gives a bar with max 0, and
			// the flat for all networks a 0/0 bar, as a network's own flat does.
			remoteView.setProgressBar(R.id.ProgressBarWidgetGE, SmsFlatALL ? 0 : limitALSms, SmsFlatALL ? 0 : alleSms, false);
			// Text turns red once the count reaches the limit. With limit 50, 50 SMS is already
			// red. A limit of 0 or the flat for all networks never turns red.
			if (!SmsFlatALL && !(limitALSms==0) && limitALSms - alleSms <= 0) {remoteView.setTextColor(R.id.TextViewGE, Color.RED);}
			
			// Same bar rule as for minutes, in messages. A network at or over a non-zero limit
			// also gets red text: with limit 20, 20 messages already turns D1 red.
			if(SmsFlatD1) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, 0, 0, false);

			} else if(limitD1Sms != 0){

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, limitD1Sms, d1Sms, false);
	    		if (limitD1Sms - d1Sms <= 0) {remoteView.setTextColor(R.id.TextViewD1, Color.RED);}

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD1, alleSms, d1Sms, false);

			}

			if(SmsFlatD2) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, 0, 0, false);

			} else if(limitD2Sms != 0){

		    	if (limitD2Sms - d2Sms <= 0) {remoteView.setTextColor(R.id.TextViewD2, Color.RED);}
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, limitD2Sms, d2Sms, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetD2, alleSms, d2Sms, false);

			}
			
			if(SmsFlatEP) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, 0, 0, false);

			} else if(limitEPSms != 0){

		    	if (limitEPSms - epSms <= 0) {remoteView.setTextColor(R.id.TextViewEP, Color.RED);}
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, limitEPSms, epSms, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetEP, alleSms, epSms, false);

			}
			
			if(SmsFlatO2) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, 0, 0, false);

			} else if(limitO2Sms != 0){

		    	if (limitO2Sms - o2Sms <= 0) {remoteView.setTextColor(R.id.TextViewO2, Color.RED);}
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, limitO2Sms, o2Sms, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetO2, alleSms, o2Sms, false);

			}

			if(SmsFlatFN) {
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, 0, 0, false);

			} else if(limitFNSms != 0){

		    	if (limitFNSms - fnSms <= 0) {remoteView.setTextColor(R.id.TextViewFN, Color.RED);}
	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, limitFNSms, fnSms, false);

			} else {

	    		remoteView.setProgressBar(R.id.ProgressBarWidgetFN, alleSms, fnSms, false);

			}

			appWidgetManager.updateAppWidget(appWidgetId, remoteView);

		}
		// A cursor that reached this point is closed here, whether or not moveToFirst found a row.
		smsDbCursor.close();
	}
	// Konvertierung mit dem DAUER-dieser-Gesprächs/ABRECHNUNGS-TAKT
	private int genaueDauer (int dauer)
	{
		int genaueDauer;

		// Worked example with taktung 60/1: 0 s bills 0, 30 s bills 60, and 95 s bills 60 +
		// ceil(35/1)*1 = 95. With 60/60, 95 s bills 60 + ceil(35/60)*60 = 120. Once the first unit
		// is used up, each remainder is rounded up to whole takt2 steps.
		if(((float)dauer/this.takt1) < 1) {
			if(((float)dauer/this.takt1) == 0){
				genaueDauer=0;
			}
			else
				genaueDauer=this.takt1;
		} else {
			genaueDauer = (dauer / this.takt1) * this.takt1;
		    genaueDauer += (int) (Math.ceil(((float)dauer-genaueDauer)/this.takt2)*this.takt2);
		}
		return genaueDauer;
	}
	
	/**
	 * A number counts as landline unless, after rewriting +49 or 0049 to 0, it starts with 01 or
	 * 00 or matches isSonderrufnummer. For example, "+4930123" becomes "030123" and is accepted,
	 * while "+49171..." becomes "0171..." and is rejected.
	 */
	private boolean isFestnetz(String callerPhoneNumber) {
		
		if(callerPhoneNumber.startsWith("+49")) {
			callerPhoneNumber = callerPhoneNumber.replace("+49", "0");
		}
		if(callerPhoneNumber.startsWith("0049")) {
			callerPhoneNumber = callerPhoneNumber.replace("0049", "0");
		}
		
		if (callerPhoneNumber.startsWith("01") || callerPhoneNumber.startsWith("00") || isSonderrufnummer(callerPhoneNumber)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private boolean isSonderrufnummer(String callerPhoneNumber) {
		// Plain prefix match on the number after isFestnetz has rewritten it. Numbers still
		// carrying +49 do not match.
		if (callerPhoneNumber.startsWith("0700") || callerPhoneNumber.startsWith("018") || callerPhoneNumber.startsWith("019") || callerPhoneNumber.startsWith("0900") || callerPhoneNumber.startsWith("0137") || callerPhoneNumber.startsWith("0138")) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {		
	}

	/**
	 * Builds a widget view from the per-widget settings only, without any counts: layout choice,
	 * text widths, visible network columns, icon style and two click targets. Uses the static
	 * context, so it needs onUpdate to have run first.
	 */
	private static RemoteViews getRemoteView(int appWidgetId) {
		
		SharedPreferences prefs = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	    
		// A missing network count defaults to 6, the full-width case.
		int clickedNetze = prefs.getInt("PREF_clickedNetze" + appWidgetId, 6);
		Boolean CBgesamt = prefs.getBoolean("PREF_CBgesamt" + appWidgetId, true);
		Boolean CBd1 = prefs.getBoolean("PREF_CBd1" + appWidgetId, true);
		Boolean CBd2 = prefs.getBoolean("PREF_CBd2" + appWidgetId, true);
		Boolean CBep = prefs.getBoolean("PREF_CBep" + appWidgetId, true);
		Boolean CBo2 = prefs.getBoolean("PREF_CBo2" + appWidgetId, true);
		Boolean CBfn = prefs.getBoolean("PREF_CBfn" + appWidgetId, true);
		String Style = prefs.getString("PREF_Style" + appWidgetId, "coloured");
		// 0 keeps the plain layout, ±1 selects the transparent layout, and ±2 selects the empty
		// layout with its separators hidden.
		int Transparency = prefs.getInt("PREF_TransparencyStyle" + appWidgetId, 0);
		
		DisplayMetrics met = context.getResources().getDisplayMetrics();
		float aspectRatio = (float)960/met.heightPixels; //960 = device height in pixels
		if((String.valueOf(aspectRatio)).equals("1.5")) {
		  }

		  // Only 3 to 6 columns switch to the newer layouts with computed widths. Any other value
		  // keeps widget_layout and its own text widths.
		  switch (clickedNetze) {
		  	case 3:
		  		remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu);
		  		if(Transparency == 1 || Transparency == -1) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_trans);
		  		}
		  		if(Transparency == 2 || Transparency == -2) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_leer);
		  			remoteView.setViewVisibility(R.id.TrennerD1,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerD2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerEP,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerO2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerFN,View.INVISIBLE); 
		  		}

		  		// Each text gets an equal share of the screen width less 20 px. For example, 1080
		  		// px and 4 networks gives (1080 - 20) / 4 = 265 px.
		  		int minTextWidth3 = (met.widthPixels - 20) / clickedNetze;
		  		remoteView.setInt(R.id.TextViewGE, "setWidth",minTextWidth3);
		  		remoteView.setInt(R.id.TextViewD1, "setWidth",minTextWidth3);
		  		remoteView.setInt(R.id.TextViewD2, "setWidth",minTextWidth3);
		  		remoteView.setInt(R.id.TextViewEP, "setWidth",minTextWidth3);
		  		remoteView.setInt(R.id.TextViewO2, "setWidth",minTextWidth3);
		  		remoteView.setInt(R.id.TextViewFN, "setWidth",minTextWidth3);
		  		break;
		  	case 4:
		  		remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu);
		  		if(Transparency == 1 || Transparency == -1) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_trans);
		  		}
		  		if(Transparency == 2 || Transparency == -2) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_leer);
		  			remoteView.setViewVisibility(R.id.TrennerD1,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerD2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerEP,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerO2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerFN,View.INVISIBLE); 
		  		}
		  		int minTextWidth4 = (met.widthPixels - 20) / clickedNetze;
		  		remoteView.setInt(R.id.TextViewGE, "setWidth",minTextWidth4);
		  		remoteView.setInt(R.id.TextViewD1, "setWidth",minTextWidth4);
		  		remoteView.setInt(R.id.TextViewD2, "setWidth",minTextWidth4);
		  		remoteView.setInt(R.id.TextViewEP, "setWidth",minTextWidth4);
		  		remoteView.setInt(R.id.TextViewO2, "setWidth",minTextWidth4);
		  		remoteView.setInt(R.id.TextViewFN, "setWidth",minTextWidth4);
		  		break;
		  	case 5:
		  		remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu);
		  		if(Transparency == 1 || Transparency == -1) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_trans);
		  		}
		  		if(Transparency == 2 || Transparency == -2) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_leer);
		  			remoteView.setViewVisibility(R.id.TrennerD1,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerD2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerEP,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerO2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerFN,View.INVISIBLE);
		  		}
		  		int minTextWidth5 = (met.widthPixels - 20) / clickedNetze;
		  	    remoteView.setInt(R.id.TextViewGE, "setWidth",minTextWidth5);
		  	    remoteView.setInt(R.id.TextViewD1, "setWidth",minTextWidth5);
		  	    remoteView.setInt(R.id.TextViewD2, "setWidth",minTextWidth5);
		  	    remoteView.setInt(R.id.TextViewEP, "setWidth",minTextWidth5);
		  	    remoteView.setInt(R.id.TextViewO2, "setWidth",minTextWidth5);
		  	    remoteView.setInt(R.id.TextViewFN, "setWidth",minTextWidth5);
		  		break;
		  	case 6:
		  		remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu);
		  		if(Transparency == 1 || Transparency == -1) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_trans);
		  		}
		  		if(Transparency == 2 || Transparency == -2) {
		  			remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_neu_leer);
		  			remoteView.setViewVisibility(R.id.TrennerD1,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerD2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerEP,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerO2,View.INVISIBLE); 
		  			remoteView.setViewVisibility(R.id.TrennerFN,View.INVISIBLE);
		  		}
		  		int minTextWidth = (met.widthPixels - 20) / clickedNetze;
		  		remoteView.setInt(R.id.TextViewGE, "setWidth",minTextWidth);
		  		remoteView.setInt(R.id.TextViewD1, "setWidth",minTextWidth);
		  		remoteView.setInt(R.id.TextViewD2, "setWidth",minTextWidth);
		  		remoteView.setInt(R.id.TextViewEP, "setWidth",minTextWidth);
		  		remoteView.setInt(R.id.TextViewO2, "setWidth",minTextWidth);
		  		remoteView.setInt(R.id.TextViewFN, "setWidth",minTextWidth);
		  		break;
		  	default:
		  		break;
			}

		  // Each unchecked column is hidden with GONE, so it frees its space. Mobile and landline
		  // columns also hide the separator next to them.
		  if(!CBgesamt) {

		  	remoteView.setViewVisibility(R.id.LinearLayoutGE, View.GONE); 

		 }
		  else {    	
			 remoteView.setViewVisibility(R.id.LinearLayoutGE, View.VISIBLE);  
		 }

		 if(!CBd1) {
		  	remoteView.setViewVisibility(R.id.LinearLayoutD1, View.GONE);
		  	remoteView.setViewVisibility(R.id.TrennerD1, View.GONE);
		 }
		 else {    	
			 remoteView.setViewVisibility(R.id.LinearLayoutD1, View.VISIBLE);  
		 }
		 if(!CBd2) {
		  	remoteView.setViewVisibility(R.id.LinearLayoutD2, View.GONE); 
		  	remoteView.setViewVisibility(R.id.TrennerD2, View.GONE); 
		 }
		 else {    	
			 remoteView.setViewVisibility(R.id.LinearLayoutD2, View.VISIBLE);  
		 }
		 if(!CBep) {
		  	remoteView.setViewVisibility(R.id.LinearLayoutEP, View.GONE); 
		  	remoteView.setViewVisibility(R.id.TrennerEP, View.GONE); 
		 }
		 else {    	
			 remoteView.setViewVisibility(R.id.LinearLayoutEP, View.VISIBLE);  
		 }
		 if(!CBo2) {
		  	remoteView.setViewVisibility(R.id.LinearLayoutO2, View.GONE); 
		  	remoteView.setViewVisibility(R.id.TrennerO2, View.GONE); 
		 }
		 else {    	
			 remoteView.setViewVisibility(R.id.LinearLayoutO2, View.VISIBLE);  
		 }
		 if(!CBfn) {
		  	remoteView.setViewVisibility(R.id.LinearLayoutFN, View.GONE);
		  	remoteView.setViewVisibility(R.id.TrennerFN, View.GONE);
		 } 
		  else{
			  remoteView.setViewVisibility(R.id.LinearLayoutFN, View.VISIBLE);
		 }
		 
		 // Any style other than "white" or "coloured" keeps the icons defined in the layout.
		 if(Style.equals("white")) {
			 remoteView.setImageViewResource(R.id.ImageViewGE, R.drawable.sum_white);
			 remoteView.setImageViewResource(R.id.ImageViewD1, R.drawable.d1_white_30px);
			 remoteView.setImageViewResource(R.id.ImageViewD2, R.drawable.d2_white_30px);
			 remoteView.setImageViewResource(R.id.ImageViewEP, R.drawable.ep_white_30px);
			 remoteView.setImageViewResource(R.id.ImageViewO2, R.drawable.o2_white_30px);
			 remoteView.setImageViewResource(R.id.ImageViewFN, R.drawable.festnetz_white_32px);
			 
		 } else if (Style.equals("coloured")) {
			 remoteView.setImageViewResource(R.id.ImageViewGE, R.drawable.sum);
			 remoteView.setImageViewResource(R.id.ImageViewD1, R.drawable.d1_32px);
			 remoteView.setImageViewResource(R.id.ImageViewD2, R.drawable.d2_32px);
			 remoteView.setImageViewResource(R.id.ImageViewEP, R.drawable.ep2_32px);
			 remoteView.setImageViewResource(R.id.ImageViewO2, R.drawable.o2_32px);
			 remoteView.setImageViewResource(R.id.ImageViewFN, R.drawable.festnetz_32px);
		 
		 }

		 // Tapping the widget opens the statistics screen. REORDER_TO_FRONT and SINGLE_TOP bring
		 // an existing instance forward instead of stacking a new one.
		 Intent intent = new Intent(context, Statistik.class);
		  final Uri data = Uri.withAppendedPath(Uri.parse(ZielnetzWidget5x1.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
		  intent.setData(data);
		  intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		  intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		  // FLAG_CANCEL_CURRENT drops any PendingIntent that matches this intent, including its
		  // data URI, and issues a new one. Holders of the old one can no longer fire it.
		  PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		  remoteView.setOnClickPendingIntent( R.id.statwidget, pendingIntent);
		  
		  // The settings button opens the configuration activity for this widget id. The per-id
		  // data URI keeps the PendingIntents of different widgets apart.
		  String ACTION_WIDGET_CONFIGURE = "WIDGET_CONFIG_CHANGED";
		  Intent configIntent = new Intent(context, AppWidgetConfigure.class);
		  configIntent.setAction(ACTION_WIDGET_CONFIGURE);
		  configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		  configIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		  PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
		  remoteView.setOnClickPendingIntent(R.id.BTpreferences, configPendingIntent);
		  
		  return remoteView;

	}

	
	public boolean isWochenende(Date anrufzeit){
		
		// getDay() counts from Sunday = 0, and (getDay()+6)%7 shifts that to Monday = 0 ... Sunday
		// = 6 to match WeFlatStartTagInt and WeFlatEndeTagInt. The minutes since Monday 0:00 are
		// compared with the window from the start day at the start time to the end day at the end
		// time. With Freitag 1800 to Sonntag 2359, Saturday 10:30 is inside.
		int minute = (anrufzeit.getDay()+6)%7*1440 + anrufzeit.getHours()*60 + anrufzeit.getMinutes();
		// Both bounds are inclusive. With the defaults, Samstag 0000 to Sonntag 2359, the window
		// runs from minute 7200 to minute 10079, covering all of Saturday and Sunday.
		return minute >= WeFlatStartTagInt*1440 + WeFlatStartZeitStunde*60 + WeFlatStartZeitMinute &&
				minute <= WeFlatEndeTagInt*1440 + WeFlatEndeZeitStunde*60 + WeFlatEndeZeitMinute;
	}
	
}
