package io.dro.zielnetz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;

/**
 * Laufender Service, an den sich Statistik bindet: Traffic-Listen aus TrafficService, SMS-Monitor,
 * Anruf-Monitor und die Netze in den Kontakten (KontaktNetze)
 */
public class ServiceController extends TrafficService {

	private final IBinder mBinder = new TrafficAlertBinder();
	private SMSMonitor smsMonitor;
	private ContentObserver callObserver;
	private KontaktNetze kontaktNetze;
	// SharedPreferences haelt Listener nur schwach, daher im Feld
	private SharedPreferences.OnSharedPreferenceChangeListener kontaktEinstellungen;

	public class TrafficAlertBinder extends Binder {
		public ServiceController getService() {
			return ServiceController.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		smsMonitor = new SMSMonitor(this, this);
		smsMonitor.startSMSMonitoring();
		callObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				new Thread() {
					public void run() {
						neueAnrufeEintragen();
					}
				}.start();
			}
		};
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
		kontaktNetze = new KontaktNetze(this);
		kontaktEinstellungen = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				if (key.equals("foto") || key.equals("notizen") || key.equals("nummernbezeichnung"))
					kontakteSchreiben(key);
			}
		};
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(kontaktEinstellungen);
		kontakteSchreiben(null);
	}

	/**
	 * Netze in Kontaktfotos, Notizen und Nummernbezeichnungen, wie die Einstellungen es sagen
	 */
	private void kontakteSchreiben(final String key) {
		new Thread() {
			public void run() {
				try {
					kontaktNetze.schreiben(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Bleibt laufen; das einmalige Traffic-Update macht TrafficService ueber den Alarm.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		smsMonitor.stopSMSMonitoring();
		getContentResolver().unregisterContentObserver(callObserver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(kontaktEinstellungen);
		super.onDestroy();
	}

	/**
	 * traegt Anrufe der Anrufliste, die noch nicht in CALLS stehen, ein und meldet sie an Widgets
	 * und Statistik
	 */
	synchronized void neueAnrufeEintragen() {
		String[] projection = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE };
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
		if (c == null)
			return;
		boolean neu = false;
		try {
			while (c.moveToNext()) {
				neu |= DatabaseHelper.getInstance().anrufEintragen(String.valueOf(c.getString(0)), c.getInt(1), c.getInt(2), c.getLong(3));
			}
		} finally {
			c.close();
		}
		if (neu) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("ZielnetzWidget_UPDATE");
			broadcastIntent.putExtra("quelle", "statistikRecreateStats");
			sendBroadcast(broadcastIntent);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// speichern damit die Statistik weiss, dass sich die Anrufe geaendert haben
			editor.putInt("StatistikCallsChanged", (int) (Math.random() * 100));
			editor.commit();
		}
	}
}
