/*
 * Home-screen widget provider that shows, for the current billing period, counted call minutes,
 * SMS parts and mobile data megabytes, each as text plus a progress bar against a user limit.
 * onUpdate is reached directly, or through onReceive on an idle phone-state broadcast or an update
 * action with a matching "quelle" extra. It loads flat-rate and weekend settings from the default
 * preferences into fields. Then, for each widget id, it either removes the widget as a zombie or
 * runs the traffic, call and SMS recomputations in that order. Each recomputation builds fresh
 * views through getRemoteView, which depends on the static context set by onUpdate, and pushes
 * them with appWidgetManager. Call and SMS totals come from tables read through DatabaseHelper,
 * with the network from getNetzFromDB, rounding in genaueDauer and weekend filtering in
 * isWochenende.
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
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * Counters, limits and settings live in instance fields that each recompute method overwrites, so
 * the methods rely on onUpdate having filled the settings on this same instance first.
 */
public class ZielnetzWidget_3x1x3 extends AppWidgetProvider implements OnSharedPreferenceChangeListener {


	private static final boolean D = false;
	/**
	 * Billing period bounds computed by recreateStats and recreateStatsSMS2; start and ende are
	 * also read by recreateStatsSms, which does not compute them itself.
	 */
	int ersterRechnungsTag, startTag, endeTag, startMonat, endeMonat, startJahr, endeJahr;
	Date start, ende;
	String mobilboxnr, kostenloseNummern;
	Boolean mobilboxKostenlos;
	/**
	 * Billing increments parsed from the "taktung" preference in the form "first/next" and used by
	 * genaueDauer to round durations; "60/1" gives takt1 = 60 and takt2 = 1.
	 */
	int takt1,takt2;
	private int breite;
	  /**
	   * Static so that the static getRemoteView and updateAppWidget can reach it; it is set in
	   * onUpdate, so those methods need onUpdate to have run first in this process.
	   */
	  static Context context;
	  SharedPreferences _sharedPreferences;
	  int appWidgetConfigId;
	  AppWidgetManager appWidgetManager; 
	  ComponentName thisWidget;
	  
	  /**
	   * Per-network call flat flags and the weekend-flat switch, loaded in onUpdate; the SMS
	   * methods shadow the Flat names with locals holding the SMS flat settings.
	   */
	  boolean FlatAll, FlatD1, FlatD2, FlatEP, FlatO2, FlatFN, Wochenendflatrate;
	  boolean WeFlatALL, WeFlatD1, WeFlatD2, WeFlatEP, WeFlatO2, WeFlatFN;
	  String WeFlatStartTag,WeFlatStartZeit,WeFlatEndeTag,WeFlatEndeZeit;
	  /**
	   * Weekend window in numeric form for isWochenende: days 4, 5 and 6 for Freitag, Samstag and
	   * Sonntag, counted from Monday = 0, plus the hour and minute of the start and end times.
	   */
	  int WeFlatStartTagInt,WeFlatEndeTagInt,WeFlatStartZeitStunde, WeFlatStartZeitMinute,WeFlatEndeZeitStunde,WeFlatEndeZeitMinute;
	  /**
	   * Name of the preferences file holding the traffic byte counters that recreateStatsTraffic
	   * reads.
	   */
	  public static final String PREFS_NAME = "ZielnetzTrafficPrefsFile";
	  /**
	   * Scheme of the per-widget data URI set on the click intent; the id at its end keeps the
	   * intents of different widgets distinct.
	   */
	  public static final String URI_SCHEME = "zielnetz_widget";
	  String MY_DB_NAME ="ZIELNETZDB";
	  String MY_DB_TABLE_CALLS ="CALLS";
	  String MY_DB_TABLE_SMS ="SMS";
	  String MY_DB_TABLE_CONTACTS = "CONTACTS";
	  ProgressDialog myProgressDialogDB;
	  Boolean isFirstWidgetEnabler=false;
	  /**
	   * Distinct unknown numbers seen by recreateStatsSms and a running count weighted by message
	   * parts; that method adds to both without resetting them.
	   */
	  ArrayList<String> unbekannteNummernArray = new ArrayList<String>();
	  int anzahlUnbekannte = 0;
	/**
	 * Registers the nullwire trace exception handler with a report endpoint when the first widget
	 * of this provider is enabled.
	 */
	public void onEnabled(Context context){
		ExceptionHandler.register(context, "http://trace.example/Zielnetz/trace.php");
		super.onEnabled(context);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Log.e("ZielnetzWidget3x1.onUpdate","IDs:"+String.valueOf(appWidgetIds.length));
		// With no ids, no settings are read and nothing is drawn.
		if(appWidgetIds.length!=0){
		this.context = context;
		  this.appWidgetManager=appWidgetManager;
		  _sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
			// Registers this object as a listener, but onSharedPreferenceChanged is empty, so
			// changed settings take effect only at the next onUpdate.
			_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			
			FlatAll=_sharedPreferences.getBoolean("FlatALL", false);
	    	FlatD1=_sharedPreferences.getBoolean("FlatD1", false);
	    	FlatD2=_sharedPreferences.getBoolean("FlatD2", false);
	    	FlatEP=_sharedPreferences.getBoolean("FlatEP", false);
	    	FlatO2=_sharedPreferences.getBoolean("FlatO2", false);
	    	FlatFN=_sharedPreferences.getBoolean("FlatFN", false);
	    	Wochenendflatrate=_sharedPreferences.getBoolean("CBwochenendflat", false);
			
	    	WeFlatALL=_sharedPreferences.getBoolean("WeFlatALL", false);
	    	WeFlatD1=_sharedPreferences.getBoolean("WeFlatD1", false);
	    	WeFlatD2=_sharedPreferences.getBoolean("WeFlatD2", false);
	    	WeFlatEP=_sharedPreferences.getBoolean("WeFlatEP", false);
	    	WeFlatO2=_sharedPreferences.getBoolean("WeFlatO2", false);
	    	WeFlatFN=_sharedPreferences.getBoolean("WeFlatFN", false);
	    	
	    	WeFlatStartTag = _sharedPreferences.getString("WeFlatStartTag", "Samstag");
	    	WeFlatStartZeit = _sharedPreferences.getString("WeFlatStartZeit", "0000");
	    	WeFlatEndeTag = _sharedPreferences.getString("WeFlatEndeTag", "Sonntag");
	    	WeFlatEndeZeit = _sharedPreferences.getString("WeFlatEndeZeit", "2359");
	    	
	    	// A day name other than Freitag, Samstag or Sonntag leaves the int at its previous
	    	// value, which is 0 (Monday) on a fresh instance.
	    	if(WeFlatStartTag.equals("Freitag"))
	    		WeFlatStartTagInt= 4;
	    	else if(WeFlatStartTag.equals("Samstag"))
	    		WeFlatStartTagInt= 5;
	    	else if(WeFlatStartTag.equals("Sonntag"))
	    		WeFlatStartTagInt= 6;
	    	
	    	if(WeFlatEndeTag.equals("Freitag"))
	    		WeFlatEndeTagInt= 4;
	    	else if(WeFlatEndeTag.equals("Samstag"))
	    		WeFlatEndeTagInt= 5;
	    	else if(WeFlatEndeTag.equals("Sonntag"))
	    		WeFlatEndeTagInt= 6;
	    	
	    	// Times are stored as four digits HHMM, so "2359" gives hour 23 and minute 59; a
	    	// string shorter than four characters throws here and is not caught.
	    	WeFlatStartZeitStunde = Integer.valueOf(WeFlatStartZeit.substring(0, 2));
	    	WeFlatStartZeitMinute = Integer.valueOf(WeFlatStartZeit.substring(2, 4));
	    	WeFlatEndeZeitStunde = Integer.valueOf(WeFlatEndeZeit.substring(0, 2));
	    	WeFlatEndeZeitMinute = Integer.valueOf(WeFlatEndeZeit.substring(2, 4));
	    	
	    	thisWidget = new ComponentName(context, ZielnetzWidget_3x1x3.class);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
	    int width = dm.widthPixels;
	    // Stores the screen width in pixels in breite.
	    breite = width;

	    boolean isSensation=false;
	    // Picks the alternate layout when 960 divided by the screen height prints as "1.5", which
	    // happens at a height of 640 pixels; updateAppWidget and getRemoteView repeat the same
	    // test.
	    if(String.valueOf((float)960/dm.heightPixels).equals("1.5")){isSensation=true;};
	    Log.e("xxxxxxx",String.valueOf((float)960/dm.heightPixels));
	    Log.e("Metrics","Density:"+dm.density+"DensityDPI:"+dm.densityDpi);

		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			Intent intent = new Intent(context, Statistik.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data URI ends in the widget id, so the PendingIntents of two widgets do not
			// match each other even with the same request code.
			Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
			intent.setData(data);
			Log.e("xxxxxxx",String.valueOf((float)960/dm.heightPixels));
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0x00,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			if(isSensation) Log.e("xxxxxxx","isSensation");
    	    // The views pushed to the widget come from getRemoteView inside each recreate method.
    	    RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_3x1x3);
    	    if(isSensation)views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_3x1x3_sensation);
			views.setOnClickPendingIntent(R.id.statwidget, pendingIntent);
			// An id counts as a zombie when no clicked-networks value was stored for it; when
			// onUpdate gets a single id, that id is never removed, so a lone widget still draws.
			if(appWidgetIds.length != 1 && isZombiWidget(appWidgetId)){
				Log.e("ZielnetzWidget isZombi ID:",String.valueOf(appWidgetId));
				deleteZombiWidget(context,appWidgetId);
			}else{
			// Traffic first, then minutes, then SMS; recreateStats and recreateStatsSMS2 each
			// recompute the period fields before using them.
			recreateStatsTraffic(appWidgetId);
			recreateStats(appWidgetId);
			recreateStatsSMS2(appWidgetId);
		}}}
	}
	/**
	 * Reads the per-widget value stored under the key name plus the id in the provider's
	 * preferences file; a missing key reads as 0 and marks the widget as a zombie.
	 */
	Boolean isZombiWidget(int appWidgetId) {
		SharedPreferences sP = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		
		int prefsClickedNetze = sP.getInt("PREF_clickedNetze"+appWidgetId, 0);
		if ( prefsClickedNetze==0 )
			return true;
		return false;
	}
	/**
	 * Deletes the id through an AppWidgetHost created with the widget id as its host id.
	 */
	void deleteZombiWidget(Context context, int appWidgetId) {
		AppWidgetHost host = new AppWidgetHost(context, appWidgetId);
		host.deleteAppWidgetId(appWidgetId);
	}
	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.e("WidgetonReceive",intent.getAction());
		// Sets the flag field when the first widget of this provider is enabled.
		if(intent.getAction().equals("android.appwidget.action.APPWIDGET_ENABLED")){
		isFirstWidgetEnabler=true;
		
		}
		
		TelephonyManager manager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Phone-state broadcasts refresh all widgets only while the phone is idle, so no refresh
		// happens while a call is ringing or active.
		if(manager.getCallState()==TelephonyManager.CALL_STATE_IDLE){ 
			
		    if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
		    	Log.e("WidgetonReceive WILL ON UPDATE",intent.getAction());
		    
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), ZielnetzWidget_3x1x3.class.getName());
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		    onUpdate(context, appWidgetManager, appWidgetIds);

		}}
		if(intent.hasExtra("quelle")){
		// Both update action names are accepted, but only with a "quelle" extra of
		// statistikRecreateStats or TrafficRecreateStats; other sources cause no refresh.
		if((intent.getAction().equals("ZielnetzWidget_UPDATE")||intent.getAction().equals("ZielnetzWidget_3x1x3_UPDATE"))){
		if(intent.getExtras().getString("quelle").equals("statistikRecreateStats")||intent.getExtras().getString("quelle").equals("TrafficRecreateStats")){
			Log.e("WidgetonReceive EXTRA",intent.getExtras().getString("quelle"));
			
			 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), ZielnetzWidget_3x1x3.class.getName());
			    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			    onUpdate(context, appWidgetManager, appWidgetIds);
			}
	        }}
		super.onReceive(context, intent);
	}
	public void onDeleted(Context context,
			int[] appWidgetIds) {
		// Per-widget settings are stored under the key name plus the widget id. The keys of every
		// id in appWidgetIds are removed here.
		SharedPreferences sP = context.getSharedPreferences("io.dro.zielnetz.ZielnetzWidgetProvider", Context.MODE_PRIVATE);
		for (int i = 0; i < appWidgetIds.length; i++) {
			sP.edit().remove("PREF_clickedNetze"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBgesamt"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBd1"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBd2"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBep"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBo2"+appWidgetIds[i]).commit();
			sP.edit().remove("PREF_CBfn"+appWidgetIds[i]).commit();
		}
		super.onDeleted(context, appWidgetIds);
	}
	/**
	 * Static entry point that redraws one widget with the bare layout and click intent from
	 * getRemoteView, without recomputing totals; it needs the static context set by an earlier
	 * onUpdate.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		
		Log.e("ZielnetzWidget.updateAppWidget","ID: "+String.valueOf(appWidgetId));
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		boolean isSensation=false;
	    if(String.valueOf((float)960/dm.heightPixels).equals("1.5")){isSensation=true;};
	    if(isSensation) Log.e("xxxxxxx","isSensation");
	    Log.e("xxxxxxx",String.valueOf((float)960/dm.heightPixels));
			
    	 // Instruct the widget manager to update the widget
	        appWidgetManager.updateAppWidget(appWidgetId, getRemoteView(appWidgetId));
	        
	}
	/**
	 * Totals the billed call seconds of the current billing period from the CALLS table and draws
	 * the minutes text and bar.
	 */
	private void recreateStats(int appWidgetId) {

		
		RemoteViews views = getRemoteView(appWidgetId);
			// mobilboxZaehlen defaults to true, and true means calls to the mailbox number are
			// skipped.
			mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
			mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
			kostenloseNummern= _sharedPreferences.getString("kostenloseNummern", "");
			
			alleSekunden = 0;
			d1Sekunden = 0;
			d2Sekunden = 0;
			epSekunden = 0;
			o2Sekunden = 0;
			fnSekunden = 0;
			unSekunden = 0;
			
			try {
				// Limits are in minutes, with spaces and commas stripped, so "1,000" gives 1000;
				// if one fails to parse, it and the limits after it keep their earlier values.
				limitD1 = Integer.valueOf(_sharedPreferences.getString("D1", "0").replace(" ", "").replace(",", ""));
				limitD2 = Integer.valueOf(_sharedPreferences.getString("D2", "0").replace(" ", "").replace(",", ""));
				limitEP = Integer.valueOf(_sharedPreferences.getString("E+", "0").replace(" ", "").replace(",", ""));
				limitO2 = Integer.valueOf(_sharedPreferences.getString("O2", "0").replace(" ", "").replace(",", ""));
				limitFN = Integer.valueOf(_sharedPreferences.getString("Festnetz", "0").replace(" ", "").replace(",", ""));
				limitAL = Integer.valueOf(_sharedPreferences.getString("Alle", "0").replace(" ", "").replace(",", ""));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			start = new Date();
			
			//***** Festlegen des Start und Ende-Tag des Gesprächsdaten *****//
			//Heute Datum entnehmen
			//Rechnungstag entnehmen
			//Wenn heute- Rechnungstag negativ dann ist der Start ein Monat weiter zurück
			//Wenn heute - Rechnungstag positiv dann bleibt der Monat gleich
			ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1"));
			startTag = ersterRechnungsTag;
			if(ersterRechnungsTag <= start.getDate()){
				startMonat = start.getMonth();
				endeMonat = start.getMonth()+1;
			}else{
				startMonat = start.getMonth()-1;
				endeMonat = start.getMonth();
			}
			startJahr = (start.getYear()+1900);
			// Worked period, Rechnungstag 15 on 10 March: start 15 Feb 00:00, end 14 Mar 23:59.
			// Rechnungstag 1 on 15 March: start 1 Mar, end day 0 of April, which Date normalizes
			// to 31 Mar 23:59. Month -1 in January and month 12 in December roll into the
			// neighbouring year the same way.
			endeTag = ersterRechnungsTag-1;
			endeJahr = (start.getYear()+1900);

			ende = new Date((endeJahr-1900),endeMonat,endeTag,23,59);
			start = new Date((startJahr-1900),startMonat,startTag,0,0);
			
			try {
				
				// "60/1" splits at the slash into takt1 = 60 and takt2 = 1; a value without a
				// slash makes substring throw and lands in the catch.
				takt1 = Integer.valueOf(_sharedPreferences.getString("taktung", "60/1").substring(0,_sharedPreferences.getString("taktung", "60/1").indexOf("/")));
			
				takt2 = Integer.valueOf(_sharedPreferences.getString("taktung", "60/1").substring(_sharedPreferences.getString("taktung", "60/1").indexOf("/")+1));
			
			} catch (Exception e) {
				// On a parse failure the preference is rewritten to "60/1" so the next run can
				// parse it, and takt1 and takt2 take those values.
				_sharedPreferences.edit().putString("taktung", "60/1").commit();
				takt1 = 60;
				takt2 = 1;
			}
			
			
			Cursor c = null;
			
			try {
				// Only rows with a positive duration from the period start onward; the end bound
				// is checked per row below.
				c = DatabaseHelper.getInstance().query("SELECT * FROM "+MY_DB_TABLE_CALLS+" WHERE dauer > '0' AND datum >= "+ start.getTime());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			// ohne Zeilen (neuer Zeitraum) wird 0 gezeichnet, nicht der alte Stand behalten
			if(c != null){
					// moveToFirst already puts the cursor on the first row, so the loop is a
					// do-while guarded by the count, and an empty result goes straight to drawing.
					if (c.moveToFirst() || c.getCount() == 0) {
						if (c.getCount() > 0) do {
						// Column positions follow the table order: 1 number, 2 call type, 3
						// duration in seconds, 4 date in milliseconds.
						String callerPhoneNumber = c.getString(1);
						long date = c.getLong(4);
						Date dat = new Date(date);
						int calltype= c.getInt(2);
						int dauer = c.getInt(3);
					    	String netz = DatabaseHelper.getInstance().getNetzFromDB(callerPhoneNumber,false);
					    	
							
							// Only outgoing calls are counted; other call types leave the switch
							// without changing any total.
							switch (calltype) {
							case android.provider.CallLog.Calls.OUTGOING_TYPE:
								// Anrufe, die unter die Wochenend-Flat fallen, nicht zählen
								if(Wochenendflatrate&&isWochenende(dat)&&(
									(WeFlatALL && (netz.equals("FN")||netz.equals("D1")||netz.equals("D2")||netz.equals("EP")||netz.equals("O2")))||
									(WeFlatD1 && netz.equals("D1"))||
									(WeFlatD2 && netz.equals("D2"))||
									(WeFlatEP && netz.equals("EP"))||
									(WeFlatO2 && netz.equals("O2"))||
									(WeFlatFN && netz.equals("FN")))){
									// Leaving the switch here skips the call entirely, including
									// every per-network counter.
									break;
								}
								
								// The call number is compared in 0-prefixed national form, so
								// "+49171..." becomes "0171..."; mobilboxnr is matched as stored.
								if(callerPhoneNumber.replace("+49", "0").replace("0049", "0").equals(mobilboxnr)){
									TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
									//checking simcard netz
									String provider =	tel.getSimOperator();
									// A free mailbox skips the call; otherwise its network is
									// taken from the SIM operator code, matched against fixed
									// lists, and replaces the network found in the database.
									if(mobilboxKostenlos){
										break;
									}else{
										if(provider.equals(String.valueOf(26207))||provider.equals(String.valueOf(26208))||provider.equals(String.valueOf(26211)))netz="O2";
										if(provider.equals(String.valueOf(26201))||provider.equals(String.valueOf(26206)))netz="D1";
										if(provider.equals(String.valueOf(26202))||provider.equals(String.valueOf(26204))||provider.equals(String.valueOf(26209)))netz="D2";
										if(provider.equals(String.valueOf(26203))||provider.equals(String.valueOf(26205))||provider.equals(String.valueOf(26277)))netz="EP";
									}
								}
							
								// The free numbers are one string searched with contains after
								// both sides are normalized and stripped of spaces, so a call
								// number found anywhere inside that string is skipped.
								if(!kostenloseNummern.replace("+49", "0").replace("0049", "0").replace(" ", "").contains(callerPhoneNumber.replace("+49", "0").replace("0049", "0").replace(" ", ""))){	
									// Rows after ende are dropped here, since the query bounds
									// only the start.
									if(start==null||ende==null||dat==null||(start.compareTo(dat)<=0&&ende.compareTo(dat)>=0)){
										
									
									if(netz.equals("null"))netz="UN";// kein Netz gespeichert: unbekannt
									// UN, IN and er go straight into the unknown total and, in
									// full, into the overall total, with no flat or limit applied.
									if(netz.equals("UN")){
										unSekunden = unSekunden+genaueDauer(dauer); 
										alleSekunden = alleSekunden+genaueDauer(dauer);
									}else if(netz.equals("IN")){
										unSekunden = unSekunden+genaueDauer(dauer); 
										alleSekunden = alleSekunden+genaueDauer(dauer);
									}else if(netz.equals("er")){
										unSekunden = unSekunden+genaueDauer(dauer); 
										alleSekunden = alleSekunden+genaueDauer(dauer);
									}else if(netz.contains("D1")){
						            	d1Sekunden = d1Sekunden+genaueDauer(dauer); 
						            }
						            // These are independent contains checks, so a network string
						            // naming several networks adds to each matching counter.
						            if(netz.contains("D2")){
						            	d2Sekunden = d2Sekunden+genaueDauer(dauer);
						            }
						            if(netz.contains("EP")){
						            	epSekunden = epSekunden+genaueDauer(dauer);
						            }
									if(netz.contains("O2")){
										o2Sekunden = o2Sekunden+genaueDauer(dauer);
									}
									// Landline seconds count only when isFestnetz agrees; an FN
									// number that isFestnetz rejects reaches the else branch,
									// where no mobile network matches, so it adds nothing.
									if(netz.contains("FN")&&isFestnetz(callerPhoneNumber)){
										fnSekunden = fnSekunden+genaueDauer(dauer);
										//ohne Flat und bei überschrittenem Limit den Teil über dem Limit zu alleSekunden addieren
										if(FlatFN==false&&(limitFN*60-fnSekunden)<0){
											alleSekunden+=Math.min(genaueDauer(dauer),fnSekunden-limitFN*60);
										}
									}else{//ohne Flat und bei überschrittenem Limit den Teil über dem Limit zu alleSekunden addieren
										// Same overflow rule for each mobile network, using that
										// network's running total after this call was added.
										if(netz.contains("D1")&&FlatD1==false&&(limitD1*60-d1Sekunden)<0)alleSekunden+=Math.min(genaueDauer(dauer),d1Sekunden-limitD1*60);
										if(netz.contains("D2")&&FlatD2==false&&(limitD2*60-d2Sekunden)<0)alleSekunden+=Math.min(genaueDauer(dauer),d2Sekunden-limitD2*60);
										if(netz.contains("EP")&&FlatEP==false&&(limitEP*60-epSekunden)<0)alleSekunden+=Math.min(genaueDauer(dauer),epSekunden-limitEP*60);
										if(netz.contains("O2")&&FlatO2==false&&(limitO2*60-o2Sekunden)<0)alleSekunden+=Math.min(genaueDauer(dauer),o2Sekunden-limitO2*60);
									}
									
									}
								}
								
								break; 
							}
						} while (c.moveToNext());
						// Shows whole minutes, truncated, so 6059 s shows as 100 Min.
						views.setTextViewText(R.id.TextViewMIN, String.valueOf(alleSekunden/60)+" Min");
						views.setTextColor(R.id.TextViewMIN, Color.WHITE);
						// Red once the used minutes reach a nonzero overall limit: limit 100 and
						// 6000 s gives 100 - 100 = 0, so the text turns red.
						if(limitAL!=0&&limitAL-alleSekunden/60<=0){
							views.setTextColor(R.id.TextViewMIN, Color.RED);
						}
						// The bar works in seconds, with the limit times 60 as its max, so a limit
						// of 0 gives the bar a range of 0.
						views.setProgressBar(R.id.ProgressBarWidgetMIN, limitAL*60, alleSekunden, false);
						appWidgetManager.updateAppWidget(appWidgetId, views);
						
					}
			        
			        c.close();
				}
			
			
	}
	/**
	 * Draws the mobile data megabytes from byte counters kept in the traffic preferences file.
	 */
	private void recreateStatsTraffic(int appWidgetId) {
		Log.e("recreateStatsTraffic ID:",String.valueOf(appWidgetId));
		
		RemoteViews views = getRemoteView(appWidgetId);
		
		SharedPreferences prefsTraffic = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Bytes to megabytes rounded half up: 1572864 bytes is 1.5 MB and floor(2.0) gives 2,
		// while 1468006 bytes (1.4 MB) gives 1. The division shows that maxTrafficMBs holds bytes.
		int maxTrafficMBs = (int) Math.floor(Double.parseDouble(String.valueOf(prefsTraffic.getLong("maxTrafficMBs", 0)))/(1024*1024)+0.5);
		
		int trafficMBytesGesamt = (int) Math.floor(Double.parseDouble(String.valueOf(prefsTraffic.getLong("trafficBytesGesamt", 0)))/(1024*1024)+0.5);
		
		Log.e("ZielnetzWidget3x1:","trafficMEGABytesGesamt:"+trafficMBytesGesamt+"inbyte:"+prefsTraffic.getLong("trafficBytesGesamt", 0));
		Log.e("ZielnetzWidget3x1:","trafficMEGABytesGesamt:"+trafficMBytesGesamt+"Alertinbyte:"+prefsTraffic.getLong("maxTrafficMBs", 0));
		
			// A missing maximum reads as 0 and gives the bar a range of 0.
			views.setProgressBar(R.id.ProgressBarWidgetMB, maxTrafficMBs, trafficMBytesGesamt, false);
		views.setTextViewText(R.id.TextViewMB, String.valueOf(trafficMBytesGesamt)+" MB");
		
        appWidgetManager.updateAppWidget(appWidgetId, views);
		
	
	}
	
	// SMS-Auswertung über die Datenbank
	private void recreateStatsSMS2(int appWidgetId) {

		
		// Counts SMS parts of the billing period from the SMS table and draws the SMS text and
		// bar; the period is computed as in recreateStats.
		RemoteViews views = getRemoteView(appWidgetId);
			mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
			mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
			kostenloseNummern= _sharedPreferences.getString("kostenloseNummern", "");
			
			alleSms = 0;
			d1Sms = 0;
			d2Sms = 0;
			epSms = 0;
			o2Sms = 0;
			fnSms = 0;
			unSms = 0;
			
			start = new Date();
			//***** Festlegen des Start und Ende-Tag des Gesprächsdaten *****//
			//Heute Datum entnehmen
			//Rechnungstag entnehmen
			//Wenn heute- Rechnungstag negativ dann ist der Start ein Monat weiter zurück
			//Wenn heute - Rechnungstag positiv dann bleibt der Monat gleich
			ersterRechnungsTag = Integer.valueOf(_sharedPreferences.getString("Rechnungstag", "1"));
			startTag = ersterRechnungsTag;
			if(ersterRechnungsTag <= start.getDate()){
				startMonat = start.getMonth();
				endeMonat = start.getMonth()+1;
			}else{
				startMonat = start.getMonth()-1;
				endeMonat = start.getMonth();
			}
			startJahr = (start.getYear()+1900);
			endeTag = ersterRechnungsTag-1;
			endeJahr = (start.getYear()+1900);

			ende = new Date((endeJahr-1900),endeMonat,endeTag,23,59);
			start = new Date((startJahr-1900),startMonat,startTag,0,0);
			
			
			//FLATRATES
			
			boolean FlatAll = _sharedPreferences.getBoolean("SmsFlatALL", false);
			boolean FlatD1 = _sharedPreferences.getBoolean("SmsFlatD1", false);
			boolean FlatD2 = _sharedPreferences.getBoolean("SmsFlatD2", false);
			boolean FlatEP = _sharedPreferences.getBoolean("SmsFlatEP", false);
			boolean FlatO2 = _sharedPreferences.getBoolean("SmsFlatO2", false);
			boolean FlatFN = _sharedPreferences.getBoolean("SmsFlatFN", false);
			
			Cursor c = null;
			
			try {
				
				c = DatabaseHelper.getInstance().query("SELECT * FROM "+MY_DB_TABLE_SMS+" WHERE datum >= "+ start.getTime());
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			// ohne Zeilen (neuer Zeitraum) wird 0 gezeichnet, nicht der alte Stand behalten
			if(c != null){
					if (c.moveToFirst() || c.getCount() == 0) {
						if (c.getCount() > 0) do {
						// Columns: 1 number, 2 number of message parts, 3 date in milliseconds.
						String callerPhoneNumber = c.getString(1);
						long date = c.getLong(3);
						Date dat = new Date(date);
						int laenge = c.getInt(2);
					    	String netz = DatabaseHelper.getInstance().getNetzFromDB(callerPhoneNumber,false);
							
								if(start==null||ende==null||dat==null||(start.compareTo(dat)<=0&&ende.compareTo(dat)>=0)){
									
									if(netz.equals("null"))netz="UN";// kein Netz gespeichert: unbekannt
									// Unknown and error networks count in full toward both the
									// unknown and the overall totals.
									if(netz.equals("UN")){
										unSms = unSms+laenge*1; 
										alleSms = alleSms+laenge*1;
									}else if(netz.equals("IN")){
										unSms = unSms+laenge*1; 
										alleSms = alleSms+laenge*1;
									}else if(netz.equals("er")){
										unSms = unSms+laenge*1; 
										alleSms = alleSms+laenge*1;
									}else if(netz.contains("FN")&&isFestnetz(callerPhoneNumber)){
										fnSms = fnSms+laenge*1;
										//ohne Flat zu alleSms addieren
						            	if(FlatFN==false){
						            		alleSms=alleSms+laenge*1;
						            		
						            	}
									}else{ 
										// Each mobile network adds to the total only without its
										// own flat, while its own counter grows in every case.
										if(netz.contains("D1")&&FlatD1==false)alleSms=alleSms+laenge*1;
										if(netz.contains("D2")&&FlatD2==false)alleSms=alleSms+laenge*1;
										if(netz.contains("EP")&&FlatEP==false)alleSms=alleSms+laenge*1;
										if(netz.contains("O2")&&FlatO2==false)alleSms=alleSms+laenge*1;
										if(netz.contains("D1")){
											d1Sms = d1Sms+laenge*1; 
								        }
								        if(netz.contains("D2")){
								        	d2Sms = d2Sms+laenge*1;
								        }
								        if(netz.contains("EP")){
								        	epSms = epSms+laenge*1;
								        }
										if(netz.contains("O2")){
											o2Sms = o2Sms+laenge*1;
										}
									}
								}
								
						} while (c.moveToNext());
				    	
						views.setTextViewText(R.id.TextViewSMS, String.valueOf(alleSms)+" Sms");
						
						try {
							// The SMS limits are read only after the loop, and only limitALSms
							// feeds the colouring and the bar below.
							limitD1Sms = Integer.valueOf(_sharedPreferences.getString("D1Sms", "0").replace(" ", "").replace(",", ""));
							limitD2Sms = Integer.valueOf(_sharedPreferences.getString("D2Sms", "0").replace(" ", "").replace(",", ""));
							limitEPSms = Integer.valueOf(_sharedPreferences.getString("E+Sms", "0").replace(" ", "").replace(",", ""));
							limitO2Sms = Integer.valueOf(_sharedPreferences.getString("O2Sms", "0").replace(" ", "").replace(",", ""));
							limitFNSms = Integer.valueOf(_sharedPreferences.getString("FestnetzSms", "0").replace(" ", "").replace(",", ""));
							limitALSms = Integer.valueOf(_sharedPreferences.getString("AlleSms", "0").replace(" ", "").replace(",", ""));
					
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						views.setTextColor(R.id.TextViewSMS, Color.WHITE);
						// SMS-Flat alle Netze: 0/0 wie bei einer Flat eines Netzes
						views.setProgressBar(R.id.ProgressBarWidgetSMS, FlatAll ? 0 : limitALSms, FlatAll ? 0 : alleSms, false);
						
						// A limit of 0 or the SMS flat for all networks means none, so the text stays white.
						if(!FlatAll&&limitALSms!=0&&limitALSms-alleSms<=0){
						views.setTextColor(R.id.TextViewSMS, Color.RED);
						}
						
						appWidgetManager.updateAppWidget(appWidgetId, views);
					}
			        
			        c.close();
				}
			
	}
	// SMS-Auswertung über den SMS-Content-Provider
	private void recreateStatsSms(int appWidgetId) {

		// Counts sent messages straight from the SMS content provider instead of the table, and
		// fills every per-network text and bar of a layout with GE, D1, D2, EP, O2, FN and UN
		// fields.
		Log.e("recreateStatsSMS","recreateStatsSMS");
		RemoteViews views = getRemoteView(appWidgetId);
			mobilboxnr = _sharedPreferences.getString("mobilboxnr", "noNumber");
			mobilboxKostenlos = _sharedPreferences.getBoolean("mobilboxZaehlen", true);
			kostenloseNummern= _sharedPreferences.getString("kostenloseNummern", "");
			
			alleSms = 0;
			d1Sms = 0;
			d2Sms = 0;
			epSms = 0;
			o2Sms = 0;
			fnSms = 0;
			// WIEVIEL SMS AUF UNBEKANNTEN NUMMERN 
			unSms = 0;
			
			//FLATRATES
			
			boolean FlatD1 = _sharedPreferences.getBoolean("SmsFlatD1", false);
			boolean FlatD2 = _sharedPreferences.getBoolean("SmsFlatD2", false);
			boolean FlatEP = _sharedPreferences.getBoolean("SmsFlatEP", false);
			boolean FlatO2 = _sharedPreferences.getBoolean("SmsFlatO2", false);
			boolean FlatFN = _sharedPreferences.getBoolean("SmsFlatFN", false);
			
			try {
				limitD1Sms = Integer.valueOf(_sharedPreferences.getString("D1Sms", "0").replace(" ", "").replace(",", ""));
				limitD2Sms = Integer.valueOf(_sharedPreferences.getString("D2Sms", "0").replace(" ", "").replace(",", ""));
				limitEPSms = Integer.valueOf(_sharedPreferences.getString("E+Sms", "0").replace(" ", "").replace(",", ""));
				limitO2Sms = Integer.valueOf(_sharedPreferences.getString("O2Sms", "0").replace(" ", "").replace(",", ""));
				limitFNSms = Integer.valueOf(_sharedPreferences.getString("FestnetzSms", "0").replace(" ", "").replace(",", ""));
				limitALSms = Integer.valueOf(_sharedPreferences.getString("AlleSms", "0").replace(" ", "").replace(",", ""));
		
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			Cursor c = DatabaseHelper.getInstance().query("SELECT * FROM "+MY_DB_TABLE_SMS+" WHERE dauer > '0'");
			
			Uri smsUri = Uri.parse("content://sms");
		// The inbox-wide and sent queries only check that a first row exists; the counted rows
		// come from the third query, sorted newest first.
		Cursor curPdu = context.getContentResolver().query(smsUri, null, null, null, null);
		      if (curPdu.moveToNext()) {
				Uri uriAddr = Uri.parse("content://sms/sent");
				Cursor curAddr = context.getContentResolver().query(uriAddr, null, null, null,  "date");
				
				if (curAddr != null) {
					if (curAddr.moveToNext()) {
						  Cursor curPart = context.getContentResolver().query(
								  Uri.parse("content://sms/sent"),
									   null , 
									   null,
									   null,
									   "date DESC");
						  
						  // Newest first, so the loop can stop at the first message older than
						  // start.
						  while(curPart.moveToNext()){
							  
						    	int laenge = 0;
						    	int anzLaengen = 0;
						    	int anzZeichen = 0;
						    	
						    	try{
						    	
						    	// Parts from the body length with integer division: 50 characters
						    	// give 0 + 1 = 1 and 200 give 1 + 1 = 2; a missing body is caught
						    	// and leaves laenge at 0.
						    	anzZeichen = curPart.getString(curPart.getColumnIndex("body")).length();
						    	anzLaengen =(int)Math.ceil(anzZeichen/160);
						    	laenge  = anzLaengen+1;
						    	
						    	}catch(Exception e){
						    	}
						    	
						    	String callerPhoneNumber = curPart.getString(curPart.getColumnIndex("address"));
						    	
						    	long date = Long.valueOf(curPart.getString(curPart.getColumnIndex("date")));
						    	Date dat = new Date(date);
						    	
					    	String netz = DatabaseHelper.getInstance().getNetzFromDB(callerPhoneNumber,false);
					    	if(netz==null)netz="unbekannt";
					    	// start and ende are not computed here; they hold the period from the
					    	// last recreateStats or recreateStatsSMS2 run on this instance, and if
					    	// either is null every message is counted.
					    	Log.e("start, ende, date:",start+","+ende+","+dat);
							
									// nach Datum absteigend sortiert: ab der ersten SMS außerhalb des Zeitraums abbrechen
									if(start!=null&&ende!=null&&dat!=null&&(start.compareTo(dat)>0||ende.compareTo(dat)<0)){
									break;
								}else
									if(netz.equals("unbekannt")){
										unSms = unSms+laenge*1; 
										alleSms = alleSms+laenge*1;
										// An unknown number is added to the list once, and the
										// counter grows by the parts of the first message seen for
										// it.
										if(!unbekannteNummernArray.contains(callerPhoneNumber)){
											anzahlUnbekannte=anzahlUnbekannte+laenge*1;
											unbekannteNummernArray.add(callerPhoneNumber);
										}
										continue;
									}
									
									else{
										// Here FN must match exactly, where the other methods use
										// contains.
										if(netz.equals("FN")&&isFestnetz(callerPhoneNumber)){
											fnSms = fnSms+laenge*1;
											//ohne Flat zu alleSms addieren
							            	if(FlatFN==false) alleSms=alleSms+laenge*1;
							            	
											continue;
										}else{ 
											// A network adds to alleSms here only when it has
											// neither a flat nor a limit; with a limit set, its
											// messages show only in its own bar.
											if(netz.contains("D1")&&FlatD1==false&&limitD1Sms==0) alleSms=alleSms+laenge*1;
											if(netz.contains("D2")&&FlatD2==false&&limitD2Sms==0) alleSms=alleSms+laenge*1;
											if(netz.contains("EP")&&FlatEP==false&&limitEPSms==0) alleSms=alleSms+laenge*1;
											if(netz.contains("O2")&&FlatO2==false&&limitO2Sms==0) alleSms=alleSms+laenge*1;
											if(netz.contains("D1")){
												d1Sms = d1Sms+laenge*1; 
									        }
									        if(netz.contains("D2")){
									        	d2Sms = d2Sms+laenge*1;
									        }
									        if(netz.contains("EP")){
									        	epSms = epSms+laenge*1;
									        }
											if(netz.contains("O2")){
												o2Sms = o2Sms+laenge*1;
											}
										}
									Log.e("allesms:",String.valueOf(alleSms)+" "+ netz);
									
								}
									
						}
					}
					    	views.setTextViewText(R.id.TextViewGE, String.valueOf(alleSms)+" Sms");
					    	views.setTextViewText(R.id.TextViewD1, String.valueOf(d1Sms)+" Sms");
						    views.setTextViewText(R.id.TextViewD2, String.valueOf(d2Sms)+" Sms");
						    views.setTextViewText(R.id.TextViewEP, String.valueOf(epSms)+" Sms");
						    views.setTextViewText(R.id.TextViewO2, String.valueOf(o2Sms)+" Sms");
						    views.setTextViewText(R.id.TextViewFN, String.valueOf(fnSms)+" Sms");
						    views.setTextViewText(R.id.TextViewUN, String.valueOf(unSms)+" Sms");
						    
							// ProgressBar
																
						    views.setProgressBar(R.id.ProgressBarWidgetGE, limitALSms, alleSms, false);
						    // Per-network bars: a flat gives 0/0, a set limit becomes the max, and
						    // otherwise the bar shows the network's share of alleSms, such as 5 of
						    // 20.
						    if(FlatD1){
								views.setProgressBar(R.id.ProgressBarWidgetD1, 0, 0, false);
							}else{
								if(limitD1Sms!=0) views.setProgressBar(R.id.ProgressBarWidgetD1, limitD1Sms, d1Sms, false);
								else views.setProgressBar(R.id.ProgressBarWidgetD1, alleSms, d1Sms, false);
							}
							if(FlatD2){
								views.setProgressBar(R.id.ProgressBarWidgetD2, 0, 0, false);
							}else{
								if(limitD2Sms!=0)views.setProgressBar(R.id.ProgressBarWidgetD2, limitD2Sms, d2Sms, false);
								else views.setProgressBar(R.id.ProgressBarWidgetD2, alleSms, d2Sms, false);
							}
							if(FlatEP){
								views.setProgressBar(R.id.ProgressBarWidgetEP, 0, 0, false);
							}else{
								if(limitEPSms!=0)views.setProgressBar(R.id.ProgressBarWidgetEP, limitEPSms, epSms, false);
								else views.setProgressBar(R.id.ProgressBarWidgetEP, alleSms, epSms, false);
							}
							if(FlatO2){
								views.setProgressBar(R.id.ProgressBarWidgetO2, 0, 0, false);
							}else{
								if(limitO2Sms!=0)views.setProgressBar(R.id.ProgressBarWidgetO2, limitO2Sms, o2Sms, false);
								else views.setProgressBar(R.id.ProgressBarWidgetO2, alleSms, o2Sms, false);
							}
							if(FlatFN){
								views.setProgressBar(R.id.ProgressBarWidgetFN, 0, 0, false);
							}else{
								if(limitFNSms!=0)views.setProgressBar(R.id.ProgressBarWidgetFN, limitFNSms, fnSms, false);
								else views.setProgressBar(R.id.ProgressBarWidgetFN, alleSms, fnSms, false);
							}	
							
							 appWidgetManager.updateAppWidget(appWidgetId, views);
						}}
			
	}
	
	/**
	 * Rounds a duration in seconds up by takt1 and takt2. Below takt1, any nonzero call is billed
	 * a full takt1; otherwise whole takt1 blocks are kept and the rest is rounded up to a multiple
	 * of takt2. With 60/1, 45 s gives 60 and 130 s gives 120 + 10 = 130; with 60/60, 61 s gives 60
	 * + 60 = 120.
	 */
	private int genaueDauer(int dauer) {
		int genaueDauer;
		if((float)dauer/takt1<1){
			if((float)dauer/takt1==0)genaueDauer =0;
			else genaueDauer= takt1;
		} else {
		genaueDauer =(dauer/takt1)*takt1;
		genaueDauer = genaueDauer+(int)(Math.ceil(((float)dauer-genaueDauer)/takt2)*takt2);
		}
		return genaueDauer;
	}

	/**
	 * After a leading +49 or 0049 becomes 0, a number is a landline unless it starts with 01 or 00
	 * or is a special-rate number: "+4930123" becomes "030123" and counts, while "+49170..."
	 * becomes "0170..." and does not.
	 */
	private boolean isFestnetz(String callerPhoneNumber) {
		if(callerPhoneNumber.startsWith("+49"))callerPhoneNumber=callerPhoneNumber.replace("+49", "0");
		if(callerPhoneNumber.startsWith("0049"))callerPhoneNumber=callerPhoneNumber.replace("0049", "0");
		if(callerPhoneNumber.startsWith("01")||callerPhoneNumber.startsWith("00")||isSonderrufnummer(callerPhoneNumber)){
			return false;
		}
		return true;
	}
	/**
	 * Prefix test for special-rate numbers; 018, 019, 0137 and 0138 also start with 01, so within
	 * isFestnetz only 0700 and 0900 change the result.
	 */
	private boolean isSonderrufnummer(String callerPhoneNumber) {
		if(callerPhoneNumber.startsWith("0700")||callerPhoneNumber.startsWith("018")||callerPhoneNumber.startsWith("019")||callerPhoneNumber.startsWith("0900")
				||callerPhoneNumber.startsWith("0137")||callerPhoneNumber.startsWith("0138"))
		return true;
		else
		return false;
	}
	/**
	 * Running totals per network: the Sekunden fields hold billed seconds and the Sms fields hold
	 * message parts, and each recreate method zeroes its own set before counting.
	 */
	int unSms;
	int unSekunden;
	
	int epSms;
	int d2Sms;
	int d1Sms;
	int o2Sms;
	int fnSms;
	
	int fnSekunden;
	int d2Sekunden;
	int d1Sekunden;
	int o2Sekunden;
	int alleSms;
	int alleSekunden;
	
	int epSekunden;
	
	/**
	 * SMS limits parsed from the preferences with spaces and commas stripped.
	 */
	int limitD1Sms;
	int limitD2Sms;
	int limitEPSms;
	int limitO2Sms;
	int limitFNSms;
	int limitALSms;
	
	/**
	 * Call limits in minutes, compared against seconds after multiplying by 60.
	 */
	int limitD1;
	int limitD2;
	int limitEP;
	int limitO2;
	int limitFN;
	int limitAL;
	
	/**
	 * The callback does nothing; settings are read again on each onUpdate instead.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	
	/**
	 * Builds fresh views for the chosen layout with a click that opens Statistik, reordered to
	 * front and single top. Request code 0 is shared, but the per-widget data URI keeps each
	 * widget's PendingIntent apart, and FLAG_CANCEL_CURRENT replaces an earlier one for the same
	 * id.
	 */
	private static RemoteViews getRemoteView(int appWidgetId){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		boolean isSensation=false;
	    if(String.valueOf((float)960/dm.heightPixels).equals("1.5")){isSensation=true;};
		
		// View in the widget layout
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_3x1x3);
		if(isSensation)views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_3x1x3_sensation);

			Intent intent = new Intent(context, Statistik.class);
	    	Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
	    	intent.setData(data);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0,
	    			intent,
	    			PendingIntent.FLAG_CANCEL_CURRENT);
	    	views.setOnClickPendingIntent(R.id.statwidget, pendingIntent);	
	    	
	    	return views;
		
	}
	/**
	 * Reads the weekend window fields filled in onUpdate. The window cannot wrap past Sunday into
	 * Monday, so an end earlier in the week than the start matches no call.
	 */
	public boolean isWochenende(Date anrufzeit){
		
	// getDay() counts Sunday as 0, so (day + 6) % 7 gives Monday = 0 up to Sunday = 6. This
	// matches the 4/5/6 used for Freitag/Samstag/Sonntag in onUpdate. For example, Saturday (6)
	// gives 12 % 7 = 5. The minutes since Monday 0:00 are compared with the window from the start
	// day at the start time to the end day at the end time. With the defaults Samstag 0000 and
	// Sonntag 2359, every moment of the weekend matches.
	int minute = ((anrufzeit.getDay()+6) % 7)*1440+anrufzeit.getHours()*60+anrufzeit.getMinutes();
	return minute>=WeFlatStartTagInt*1440+WeFlatStartZeitStunde*60+WeFlatStartZeitMinute&&minute<=WeFlatEndeTagInt*1440+WeFlatEndeZeitStunde*60+WeFlatEndeZeitMinute;
	}
	

}
