package io.dro.zielnetz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Service that reads the mobile traffic counters once, updates the daily and monthly
 * statistics and the limit alert, and then stops itself.
 */

public class TrafficService extends Service {
	  public static final String PREFS_NAME = "ZielnetzTrafficPrefsFile";
	  long trafficBytesLast = 0;
	  private static boolean isReseted = false;
	  private NotificationManager mNotificationManager;
	  private String isResetedon = "";
	Boolean debug = false;

	// Needed to conform to service contract
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		Log.v("TrafficService", System.currentTimeMillis() + ": WhatTheDroidService erstellt.");
	}

	/**
	 * Updates the traffic data once and stops the service afterwards.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v("TrafficService", System.currentTimeMillis() + ": WhatTheDroidService gestartet.");
		

		updateTrafficBytes();
		
				// Cleanup stopself 
		stopSelf();

		// The service does its single update and calls stopSelf() before returning START_STICKY.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		
		Log.v("TrafficService", System.currentTimeMillis() + ": WhatTheDroidService zerstoert.");
			}//OnDestroy

	// wir decken die Update Logik hier einfach mit ab
	public void updateTrafficBytes() {
		
		long trafficBytes = readTrafficBytes2();
		long trafficBytesLast = loadtrafficBytesLast();
		
		
		// Kernel and TrafficStats counters start again from zero after a reboot, so a current
		// value below the stored one is not treated as negative traffic.
		long diffTrafficBytes = trafficBytes - trafficBytesLast; 
		if (diffTrafficBytes < 0) { diffTrafficBytes = 0; }
		// Wenn Restart dann gehen wir davon aus, dass der Traffic seit Neustart auf jeden Fall auch schon angerechnet werden kann
		if (trafficBytes>0 && trafficBytesLast > trafficBytes) {
			diffTrafficBytes = trafficBytes;
			savetrafficBytesLast(0);
		} 
		// Tag speichern...
		tagSpeichern(diffTrafficBytes);
		// neuen Wert zu last dazurechen
		savetrafficBytesLast(loadtrafficBytesLast() + diffTrafficBytes);
		long trafficBytesGesamt = loadTrafficBytesGesamt();
		
		// erst nach trafficBytesGesamt, dann savetrafficBytesGesamt wegen vorzeichen
		trafficBytesGesamt = trafficBytesGesamt + diffTrafficBytes;
		saveTrafficBytesGesamt(trafficBytesGesamt);
		if (debug) Log.e("Traffic", "updateTrafficBytes:trafficBytesGesamt:" + trafficBytesGesamt + " loadAlertTrafficBytes:" + loadAlertTrafficBytes());
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Boolean alarmEnabled = prefs.getBoolean("enableTrafficAlert",true);
		
		// Fires at most once per reset period. isAlerted is set in alert() and cleared only by the
		// monthly reset below.
		if (trafficBytesGesamt > loadAlertTrafficBytes() && alarmEnabled && !loadIsAlerted()) {
			alert();
		}
		Date dt = new Date();
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMM");
		String datum = df2.format(dt);
		
		// isKalenderResetDay() reads the field isResetedon and cuts yyyyMM out of it, so it must
		// hold a six-digit month before that call. An empty stored value is therefore replaced by
		// the current month and stored with the reset day, so the next billing day resets.
		isResetedon = loadResetedOnDay();
		if (isResetedon == null || isResetedon.length() == 0) {
			isResetedon = datum;
			saveResetedOnDay(isResetedon);
			saveKalenderResetDay(loadKalenderResetDay());
		}
		if (debug)Log.e("updateTrafficBytes:isResetedon-datum:",isResetedon + "-" + datum);
		
		// Reset neu
		if (isKalenderResetDay() && !isResetedon.equals(datum)) { 
			Log.i("start","RESET !!!");
			trafficBytesGesamt = 0;
			saveTrafficBytesGesamt(trafficBytesGesamt);
			// Speichere Reset Days auf dem aktuellen reset Wert...
			saveKalenderResetDay(loadKalenderResetDay());
			// Reset Date speichern
			isResetedon = datum;
			saveResetedOnDay(isResetedon);
			isReseted = true;
			saveIsAlerted(false);
		}
		// Monat speichern, dabei wird der aktuelle Monat ergänzt, falls er noch fehlt; erst nach
		// dem Reset, damit ein neuer Monat nicht mit dem Gesamtwert des alten Zeitraums beginnt
		monatSpeichern();
		 
		 // Widget updaten...
		  
		  Intent broadcastIntent = new Intent();
		  broadcastIntent.setAction("ZielnetzWidget_UPDATE");
		  broadcastIntent.putExtra("quelle","TrafficRecreateStats");
		  sendBroadcast(broadcastIntent);

	}
	
	/**
	 * True once today's day of month has reached the reset day and either the reset month is
	 * reached, the year has moved on since the last reset, or the last reset lies in an earlier
	 * month. Example: reset day 15, reset month 3, today 16 March gives true.
	 */
	public boolean isKalenderResetDay() {
		boolean ergebnis = false;
			// Gucke, ob heute der Tag zum Resetten ist.
			
			Date dt = new Date();
			SimpleDateFormat df = new SimpleDateFormat("d");
			int tag =  Integer.parseInt(df.format(dt));
			
			SimpleDateFormat df_monat = new SimpleDateFormat("M");
			int monat = Integer.parseInt(df_monat.format(dt));
			
			SimpleDateFormat df_year = new SimpleDateFormat("yyyy");
			int year = Integer.parseInt(df_year.format(dt));
			
			int kalenderResetDay = loadKalenderResetDay();
			int kalenderResetMonth = loadKalenderResetMonth();
			Log.i("start", "tag: " +tag);
			Log.i("start", "monat: " + monat);
			Log.i("start","year: " + year);
			Log.i("start", "kalenderResetDay: " +kalenderResetDay);
			Log.i("start", "kalenderResetMonth: " +kalenderResetMonth);
			// Both lines need isResetedon to be a numeric string of at least six characters,
			// otherwise substring or valueOf throws.
			Log.i("start", "isResetedonYEAR: " + Integer.valueOf(isResetedon.substring(0,4)));
			Log.i("start", "isResetedonYEAR: " + Integer.valueOf(isResetedon));
			
			// A stored reset month of January is never matched while the current month is
			// December.
			if (monat == 12 && kalenderResetMonth == 1) {
				ergebnis = false; 
			} else {
			
			if (tag >=  kalenderResetDay && ( monat >= kalenderResetMonth || year > Integer.valueOf(isResetedon.substring(0,4)) )) {
				ergebnis = true;
				Log.i("start", "isKalenderResetDay(): true");
			} else  if (tag >= kalenderResetDay && Integer.valueOf(isResetedon.substring(4,6)) < monat){
				ergebnis = true;
				Log.i("start", "isKalenderResetDay(): true");
			}  
				
			}
			return ergebnis;
	}
	
	/**
	 * The day list is kept newest first as "yyyyMMdd:bytes" strings. Only the first 30 are saved,
	 * so moving today to the front keeps it from being cut off.
	 */
	public void tagSpeichern(long diffTrafficBytes) {

		Log.e("tagSpeichern:diffTrafficBytes:",String.valueOf(diffTrafficBytes));
		Vector<String> tagesListe = loadTagesListe();
		
		// es muss für den aktuellen tag ein wert verwendet werden
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		
		String datum = df.format(dt);
		
		int found = -1;
		
		for (int i = 0; i < tagesListe.size() ; i++) {
			// bedeutet im zweifel ob yyyMMdd wirklich wie es da steht an erster stelle des Strings im elemt gefunden wird
			if (tagesListe.elementAt(i).contains(datum + ":")) { found = i; break;}
		}
		// Liste nach vorn schieben!
		
		if (found > -1) {
			String eintrag = tagesListe.elementAt(found);
			tagesListe.remove(found);
			tagesListe.insertElementAt(eintrag, 0);
			found = 0;
		}
		if (found == -1) {
			tagesListe.insertElementAt(datum + ":" + diffTrafficBytes, 0);
		} else {
			String elem = tagesListe.elementAt(found);
			String sp[] = elem.split(":");
			Long zahl = 0L;
			// An entry without exactly one ":" restarts the day at 0 plus this diff.
			if (sp.length == 2) zahl = Long.parseLong(sp[1]);

			long tagBytesNeu = zahl + diffTrafficBytes;

			tagesListe.set(found, datum + ":" + tagBytesNeu);
		}
		
		/*
		 *  typischer Eintrag in der Liste beschreibt also die Stufe 1
		 *  20120531:23124                     
		 */
		saveTagesListe(tagesListe);
		
		// Monat speichern heisst auch, dass der aktuelle Monat gemerkt wird
		// der wird aber nicht als update des oberen Wertes verwendet
		updateAktuellenMonat(diffTrafficBytes);
		
}
	// der aktuelle Monat zählt mit, ob schon alles im oberen Wert angerechnet worden ist ist nebensächlich
	public void updateAktuellenMonat(long diffTrafficBytes) {
		Vector<String> monatsListe = loadMonatsListe();
		
		Date dt = new Date();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		
		String datum = df.format(dt);
		
		int found = -1;
		
		for (int i = 0; i < monatsListe.size() ; i++) {
			if (monatsListe.elementAt(i).contains(datum + ":")) { found = i; break;}
		}

		if (found != -1) {
			String elem = monatsListe.elementAt(found);
			String sp[] = elem.split(":");
			Long zahl = 0L;
			if (sp.length == 2) zahl = Long.parseLong(sp[1]);
		
			long monatBytesNeu =  zahl + diffTrafficBytes;
				
			monatsListe.set(found, datum + ":" + monatBytesNeu);
				// nur speichern, wenn auch etwas gefunden wurde!
			saveMonatsListe(monatsListe);	
		}
		
	
	}
	
	// ein Monat, der vorher noch nicht da war, wird mit dem bisherigen Gesamtwert als erster Eintrag eingefügt
	public void monatSpeichern() {
		// Inserts the current month at the front with the total so far when it is missing. An
		// existing entry is left as is, so calling this every run does not add twice.
		long trafficBytesGesamt = loadTrafficBytesGesamt();
		Vector<String> monatsListe = loadMonatsListe();
		
		Date dt = new Date();
		
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMM");
		
		String datum = df2.format(dt);
		
		int found = -1;
		
		for (int i = 0; i < monatsListe.size() ; i++) {
			// bedeutet im zweifel ob yyyyMM wirklich wie es da steht an erster stelle des Strings im elemt gefunden wird
			if (monatsListe.elementAt(i).contains(datum)) { found = i; break;}
		}
		// nur dann speichern, wenn auch nix gefunden wurde, damit wird der aktuelle monat auf jeden fall 0 oder mehr...
		if (found == -1 && trafficBytesGesamt >= 0 ) {
			monatsListe.insertElementAt(datum + ":" + trafficBytesGesamt, 0);
			saveMonatsListe(monatsListe);
		}
		Log.e("monatSpeichern:isResetedon:", String.valueOf(isResetedon));
	}

	public void clearTagesliste() {
		Vector<String> liste = new Vector<String>();
		
		String datumHeute = new SimpleDateFormat("yyyyMMdd").format(new Date()); 
		// Today's entry with 0 bytes is written so the list is never empty after clearing.
		liste.add(datumHeute + ":0");
		saveTagesListe(liste);		
	}
	public void clearMonatsliste() {
		Vector<String> liste = new Vector<String>();
		
		String datumHeute = new SimpleDateFormat("yyyyMM").format(new Date()); 
			liste.add(datumHeute + ":" + "0");
		saveMonatsListe(liste);		
	}
	
	public void cleartrafficBytesGesamt() {
		saveTrafficBytesGesamt(0);
	}
	
	public void savetrafficBytesLast(long trafficBytesLast) {
		// We need an Editor object to make preference changes.
		// All objects are from android.context.Context
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("trafficBytesLast", trafficBytesLast);
		editor.commit();
		Log.e("savetrafficBytesLast",String.valueOf(trafficBytesLast));
	}
	
	 public long loadtrafficBytesLast() {
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    long trafficBytesLast = settings.getLong("trafficBytesLast", 0);
		    Log.e("loadtrafficBytesLast", "loadtrafficBytesLast: " + trafficBytesLast);
		    return trafficBytesLast;
	 }
	
	public void saveTrafficBytesGesamt(long trafficBytesGesamt) {
		// We need an Editor object to make preference changes.
		// All objects are from android.context.Context
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("trafficBytesGesamt", trafficBytesGesamt);
		// The update time is written in the same commit as the total, so the two always match.
		editor.putLong("lastUpdateTime", System.currentTimeMillis());
		boolean ergebnis = editor.commit();
		Log.e("saveTrafficBytesGesamt","ergebnis:" + String.valueOf(ergebnis) + "trafficBytesGesamt:" + trafficBytesGesamt);
	}
	
	 public long loadTrafficBytesGesamt() {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    long trafficBytesGesamt = settings.getLong("trafficBytesGesamt", 0);
	    Log.i("start", "loadTrafficBytesGesamt: " + trafficBytesGesamt);
	    return trafficBytesGesamt;
	 }
	 
	 public long loadLastUpdateTime() {
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    long lastUpdateTime = settings.getLong("lastUpdateTime", 0);
		    return lastUpdateTime;
	}
	
	public void saveAlertTrafficBytes(long alertTrafficBytes) {
		// We need an Editor object to make preference changes.
		// All objects are from android.context.Context
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("alertTrafficMBs", alertTrafficBytes);
		boolean ergebnis = editor.commit();
		Log.e("saveAlertTrafficBytes", String.valueOf(ergebnis) + " " + String.valueOf(alertTrafficBytes));
	}
	
	 public long loadAlertTrafficBytes() {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // Despite the key name this holds a percentage of the limit, default 85. Example: 1000 MB
	    // limit = 1048576000 bytes, 85 % gives 891289600 bytes.
	    long alertTrafficBytes = settings.getLong("alertTrafficMBs", 85);
	    
	    Log.e("loadAlertTrafficBytes", String.valueOf(alertTrafficBytes));
	    return (long)(loadMaxTrafficBytes()*(  ((double)alertTrafficBytes)/100));
	 }
		
	public void saveMaxTrafficBytes(long maxTrafficBytes) {
		// We need an Editor object to make preference changes.
		// All objects are from android.context.Context
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("maxTrafficMBs", maxTrafficBytes);
		boolean ergebnis = editor.commit();
		Log.e("saveMaxTrafficBytes", String.valueOf(ergebnis));
	}
	
	 public long loadMaxTrafficBytes() {
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // The value is in bytes despite the key name. The default 1000L*1024*1024 is 1048576000.
	    long maxTrafficMBs = settings.getLong("maxTrafficMBs", 1000L*1024*1024); // default: 1000 MB
	    
	    Log.e("loadMaxTrafficBytes", String.valueOf(maxTrafficMBs));
	    return maxTrafficMBs;
	 }
	 
		public void saveTagesListe(Vector<String> tagesListe) {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String tagesListeNeu = encodeTagesListe(tagesListe);
			editor.putString("tagesliste", tagesListeNeu);
			boolean ergebnis = editor.commit();
			Log.e("saveTagesListe", String.valueOf(ergebnis));
		}
		
		 public Vector<String> loadTagesListe() {
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    String tagesListe = settings.getString("tagesliste", "");
		    Log.i("start", "tagesListe: " + tagesListe);
		    Vector<String> tagesListeNeu = decodeTagesListe(tagesListe);
		    return tagesListeNeu;
		 }	

		public void saveMonatsListe(Vector<String> monatsListe) {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String monatsListeNeu = encodeMonatsListe(monatsListe);
			editor.putString("monatsliste", monatsListeNeu);
			boolean ergebnis = editor.commit();
			Log.e("saveMonatsListe", String.valueOf(ergebnis));
		}
		
		 public Vector<String> loadMonatsListe() {
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    String monatsListe = settings.getString("monatsliste", "");
		    Log.i("start", "monatsliste: " + monatsListe);
		    Vector<String> monatsListeNeu = decodeMonatsListe(monatsListe);
		    Log.i("start", "monatsListeNeu: " + monatsListeNeu);
		    return monatsListeNeu;
		 }		
		
			public void saveKalenderResetDay(int kalenderResetDay) {
				
					// jetzt schon den nächsten Monat des Resets errechnen, damit wir später nicht unnötig 
					// rechnen müssen, dafür muss dazu der monat gespeichert sein...
					int kalenderResetMonth = getNextResetMonth(kalenderResetDay);
					saveKalenderResetMonth(kalenderResetMonth);
				
				Log.i("start", "kalenderResetDay: " + kalenderResetDay);
				Log.i("start", "kalenderResetMonth: " + kalenderResetMonth);
				
				SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("kalenderResetDay", kalenderResetDay);
				boolean ergebnis = editor.commit();
				Log.e("saveKalenderResetDay", String.valueOf(ergebnis));
			}
			
			public Boolean loadIsAlerted() {
				boolean status = false;
			    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    status = settings.getBoolean("isAlerted", false);
			    return status;
			 }
			public void saveIsAlerted(Boolean status) {
				// We need an Editor object to make preference changes.
				// All objects are from android.context.Context
				SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isAlerted", status);
				editor.commit();
				Log.e("saveIsAlerted", String.valueOf(status));
			}
			
			public void saveResetedOnDay(String isResetedon) {
				// We need an Editor object to make preference changes.
				// All objects are from android.context.Context
				SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ResetedOnDay", isResetedon);
				editor.commit();
				Log.e("saveResetedOnDay", String.valueOf(isResetedon));
			}
			
			 public String loadResetedOnDay() {
				 String isResetedon = null;
			    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    isResetedon = settings.getString("ResetedOnDay", "");
			    return isResetedon;
			 }
			
			 public int loadKalenderResetDay() {
			    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    int kalenderResetDay = settings.getInt("kalenderResetDay", 1);
			    
			    return kalenderResetDay;
			 }
			 
				public void saveKalenderResetMonth(int kalenderResetMonth) {
					SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("kalenderResetMonth", kalenderResetMonth);
					boolean ergebnis = editor.commit();
					Log.e("saveKalenderResetMonth", String.valueOf(ergebnis));
				}
				
				 public int loadKalenderResetMonth() {
				    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				    int kalenderResetMonth = settings.getInt("kalenderResetMonth", 0);
				    // 0 means no reset month was stored yet. It is then derived from the reset day
				    // but not saved.
				    if (kalenderResetMonth == 0) {
				    	kalenderResetMonth = getNextResetMonth(loadKalenderResetDay());
				    }
				    return kalenderResetMonth;
				 }
				 
				 /**
				  * A reset day today or later falls in the current month, otherwise in the next
				  * one, with 13 wrapping to 1. Example: today the 20th, reset day 15 in December
				  * gives 1.
				  */
				 public int getNextResetMonth(int resetDay) {
						Date dt = new Date();
						SimpleDateFormat df_tag = new SimpleDateFormat("d");
						int tag = Integer.parseInt(df_tag.format(dt));
						
						SimpleDateFormat df_monat = new SimpleDateFormat("M");
						int monat = Integer.parseInt(df_monat.format(dt));
					 
					 int nextMonth;					 
						if (resetDay >= tag) {
							nextMonth = monat;
						}
						else {
							nextMonth = monat + 1;
							// am Ende muss der Monat natürlich auch wieder 1 werden wen 13 raus kommt
							if (nextMonth > 12) { nextMonth = 1; }
						}
					 

				    return nextMonth;
				 }				 
				 
		public Vector<String> decodeTagesListe(String tagesliste) {
			Vector<String> liste = new Vector<String>();
			// Entries are joined with "#". Empty pieces, such as after the trailing "#", are
			// dropped, so an empty string gives an empty list.
			String sp[] = tagesliste.split("#");
			for (int i=0; i < sp.length; i++) {
				if (sp[i].compareTo("") != 0) {
					liste.addElement(sp[i]);
				}
			}
			
			return liste;
		}
		
		public Vector<String> decodeMonatsListe(String monatsliste) {
			Vector<String> liste = new Vector<String>();
			String sp[] = monatsliste.split("#");
			for (int i=0; i < sp.length; i++) {
				if (sp[i].compareTo("") != 0) {
					liste.addElement(sp[i]);
				}
			}
			
				return liste;
			}		
		
		public String encodeTagesListe(Vector<String> liste) {
			String tagesliste = "";
			for (int i = 0; i < liste.size(); i++) {
				// nur 30 Tage abspeichern, ein Vector kann ja nicht da gemanaged werden, deshalb der Umweg an dieser Stelle
				if (i < 30) {
					tagesliste = tagesliste + liste.elementAt(i) + "#";	
				}
			}
			return tagesliste;
		}
		public String encodeMonatsListe(Vector<String> liste) {
			String monatsliste = "";
			for (int i = 0; i < liste.size(); i++) {
				// nur 30 Monate abspeichern, ein Vector kann ja nicht da gemanaged werden, deshalb der Umweg an dieser Stelle
				if (i < 30) {
					monatsliste = monatsliste + liste.elementAt(i) + "#";
				}
			}
			return monatsliste;
		}

	  public long readTrafficBytes2() {
		  long trafficBytesNeu = 0;
		// TrafficStats exists from API level 8 on. Devices that report UNSUPPORTED also fall back
		// to reading /sys.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			trafficBytesNeu = readTrafficBytes();
		  } else if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) {
			 trafficBytesNeu = readTrafficBytes(); // KEIN TrafficStats.getMobileRxBytes()!
		  } else {
			  long trafficBytesRXNeu = TrafficStats.getMobileRxBytes();
			  long trafficBytesTXNeu = TrafficStats.getMobileTxBytes();
			  
			  
			  trafficBytesNeu = trafficBytesRXNeu + trafficBytesTXNeu;
			  Log.e("readTrafficBytes2",String.valueOf(trafficBytesNeu));
			  
		  }	
		  return trafficBytesNeu;
	  }
	
	 // Fallback: Zähler direkt aus /sys/class/net lesen
	  public long readTrafficBytes() {
		    if (debug)Log.e("readTrafficBytesold","readTrafficBytesold");
		    long bytesRX = 0L;
		    long bytesTX = 0L;
		    String myinterface;
		    
		    // Interfaces are tried in this fixed order, and only the first one with an rx_bytes
		    // file is read. Without any, 0 is returned, which updateTrafficBytes() treats as no
		    // traffic.
		    if ((new File("/sys/class/net/pdp0/statistics/rx_bytes")).exists())   myinterface = "pdp0";
		    else if ((new File("/sys/class/net/rmnet0/statistics/rx_bytes")).exists()) myinterface = "rmnet0";
		    else if ((new File("/sys/class/net/ppp0/statistics/rx_bytes")).exists()) myinterface = "ppp0";
		    else return 0L;
		    
		    try {
		      FileReader fstream = new FileReader("/sys/class/net/" + myinterface + "/statistics/rx_bytes");
		      BufferedReader in = new BufferedReader(fstream, 50);
		      String line = in.readLine();
		      bytesRX = Long.parseLong(line);
		      fstream.close();
		    } catch (Exception e) {
		      Log.e("Trafficerror:", e.getMessage());
		    }
		    
		    // If tx_bytes cannot be read, only the received bytes are returned.
		    try {
		      FileReader fstream = new FileReader("/sys/class/net/" + myinterface + "/statistics/tx_bytes");
		      BufferedReader in = new BufferedReader(fstream, 50);
		      String line = in.readLine();
		      bytesTX = Long.parseLong(line);
		      fstream.close();
		    } catch (Exception e) {}
		    
		    return bytesRX + bytesTX;
	  }	  
	  public static class SysClassNet {
		    private static final String SYS_CLASS_NET = "/sys/class/net/";
		    private static final String RX_BYTES = "/statistics/rx_bytes";
		    private static final String TX_BYTES = "/statistics/tx_bytes";
		    private static final String CARRIER = "/carrier";

		    public static File[] getEnabledInterfaces() {
		      ArrayList<File> temp = new ArrayList<File>();
		      File[] interfaces = getInterfaces();

		      for (int i = 0; i < interfaces.length; i++) {
		        File inter = interfaces[i];
		        File file = new File(inter, CARRIER);

		        try {
		          String s = readString(file);
		          // Only interfaces whose carrier file reads "1" count as enabled. Unreadable ones
		          // are skipped.
		          if ("1".equals(s)) temp.add(inter);
		        } catch (IOException e) {}
		      }

		      return temp.toArray(new File[temp.size()]);
		    }

		    private static File[] getInterfaces() {
		      File f = new File(SYS_CLASS_NET);
		      return f.listFiles(new FilenameFilter() {
		        public boolean accept(File dir, String filename) {
		          // The loopback interface is excluded because its traffic never leaves the
		          // device.
		          return !("lo".equals(filename));
		        }
		      });
		    }

		    public static long getRxBytes(File inter) throws IOException {
		      File f = new File(inter, RX_BYTES);
		      return readLong(f);
		    }

		    public static long getTxBytes(File inter) throws IOException {
		      File f = new File(inter, TX_BYTES);
		      return readLong(f);
		    }

		    private static String readString(File file) throws IOException {
		      BufferedReader is = null;

		      try {
		        is = new BufferedReader(new FileReader(file), 64);
		        return is.readLine();
		      } finally {
		        if (is != null) try {
		          is.close();
		        } catch (IOException e) {}
		      }
		    }

		    private static long readLong(File file) throws IOException {
		      String s = readString(file);
		      return Long.valueOf(s);
		    }
		  }	
		    private static void getInterfaces() {
		      File f = new File("/sys/class/net/");
		      File[] interfaces = f.listFiles(new FilenameFilter() {
		        public boolean accept(File dir, String filename) {
		          return !("lo".equals(filename));
		        }
		      });
		      int anzahlInterfaces = interfaces.length;
		      	
		      
		      for (int i=0; i < anzahlInterfaces; i++) {
		    	  Log.e("Interface"+i,interfaces[i].getAbsolutePath());
		      }
		    }
		    
		  private void alert()
		  {

		    mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    // Tapping the notification opens Statistik.LimitverwaltungData.
		    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Statistik.LimitverwaltungData.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

		     CharSequence text =  "Sie überschreiten Ihr monatliches Datenvolumen (MB)!";
		      Notification notification = new Notification(R.drawable.data_achtung, text, System.currentTimeMillis());
		      notification.setLatestEventInfo(this, "Monatliches Datenvolumen erreicht!", text, contentIntent);

		      notification.defaults = Notification.DEFAULT_SOUND;
		      notification.flags |= Notification.FLAG_AUTO_CANCEL;
		      // The fixed id R.layout.main means a later alert replaces this one instead of adding
		      // a second.
		      mNotificationManager.notify(R.layout.main, notification);
		      
		      saveIsAlerted(true);
		  
	  }
}
