package io.dro.zielnetz;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nullwire.trace.ExceptionHandler;

public class SMSMonitor {
	Boolean D=false;

	// handler for synchronization
	private Handler smshandler = null;
	// service controller object
	private ServiceController serviceController;
	
	// Android Content Resolver
	private ContentResolver contentResolver = null;

	// SMS Content Observer
	private ContentObserver smsObserver = null;
	String code;

	// Monitoring status variables
	public String smsNumber = "";
	public boolean monitorStatus = false;

	int smsCount = 0;
	int msgID = 0;
	int msgIDsent = 0;
	String MY_DB_NAME = "ZIELNETZDB";
	String MY_DB_TABLE_SMS = "SMS";
	 SharedPreferences prefs =null;
	// threading
	public static int thIncreCount = 0;
	public static boolean thCountStatus = false;

	// Call monitor constructor
	public SMSMonitor(ServiceController serviceController, Context mainContext) {
		this.serviceController = serviceController;
		ExceptionHandler.register(this.serviceController, "http://crashreports.example/trace.php");
		if(D)Log.e("KidSafe", "SMSMonitor :: ***** Start SMS Mnitor *****");
		// get content resolver
		contentResolver = serviceController.getContentResolver();

		// create sms handler
		smshandler = new SMSHandler();

		// create sms observer
		smsObserver = new SMSObserver(smshandler);
		prefs = PreferenceManager.getDefaultSharedPreferences(serviceController);

	}

	public void startSMSMonitoring() {

		try {
				monitorStatus = false;
			// register sms observer if monitor status is not running
			if (monitorStatus == false)
				contentResolver.registerContentObserver(Uri.parse("content://sms"),true, smsObserver);

		} catch (Exception e) {
			Log.e("KidSafe","SMSMonitor :: startSMSMonitoring Exception == " + e.getMessage());
		}
	}

	// Stop SMS monitoring
	public void stopSMSMonitoring() {

		try {

						monitorStatus = false;

			// unregister sms observer if monitor status is running
			if (monitorStatus == false) {
				Log.e("KidSafe","Exception :: Stop monitorStatus"+monitorStatus);
				

				// unregister sms observer
				contentResolver.unregisterContentObserver(smsObserver);
			}

		} catch (Exception e) {
			Log.e("KidSafe","SMSMonitor :: stopSMSMonitoring Exception == " + e.getMessage());
		}
	}

	// sms monitor subclass which extends to ContentObserver

	class SMSObserver extends ContentObserver {

		// sms handler
		private Handler sms_handle = null;
		int smsCount = 0;
		int anzahlEmpf = 0;
		String letzteNummer = null;
		int firstSMSid = 0;
		int lastSMSid = 0;

		// sms monitor(observer) constructor
		public SMSObserver(Handler smshandle) {
			super(smshandle);
			// assign handler
			sms_handle = smshandle;
			if(D)Log.e("KidSafe", "SMSMonitor :: SMSObserver");

			// sms content uri
			Uri SMSURI = Uri.parse("content://sms");

			// get sms cursor
			Cursor smsCur = serviceController.getContentResolver().query(SMSURI, null, null, null, null);
			// If the query or getCount fails, smsCount stays 0.
			try {

				// get count from sms cursor
				smsCount = smsCur.getCount();
				smsCur.close();

			} catch (Exception ex) {

				// if any exception comes then the count stays 0
				ex.printStackTrace();
				
			}

			if(D)Log.e("KidSafe", "SMSMonitor :: SMSObserver::smsCount:" + smsCount);

		}

		@Override
		public boolean deliverSelfNotifications() {
			if(D)Log.e("KidSafe", "SMSMonitor :: deliverSelfNotifications");
			// Returning true lets changes made through this observer's own registration be
			// delivered too.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			if(D)Log.e("KidSafe", "SMSMonitor :: OnChange :: " + String.valueOf(selfChange));

			// prepare thread to execute sms change event
			Thread th = new Thread() {

				// The provider query runs on a new thread for every change notification; the
				// threads take turns on the observer.
				public void run() {

					// create sms cursor
					Cursor cur = null;
					// one change at a time, so that the check and the insert of one message are
					// not split by another thread
					synchronized (SMSObserver.this) {
					try {

						// prepare sms uri
						Uri uriSMSURI = Uri.parse("content://sms");

										cur = serviceController.getContentResolver().query(uriSMSURI, null, null, null, null);
						
						

						// move cursor at first position
						cur.moveToFirst();
						if(D)Log.e("type:", String.valueOf(cur.getInt(cur.getColumnIndex("type"))));
						// Only a first row of type 2 (sent) is handled. Any other type skips the
						// whole change.
						if (cur.getInt(cur.getColumnIndex("type")) == 2) {//SEND
							// The duplicate key is the raw address followed by the date in
							// milliseconds, the same shape as nummer + datum in the table.
							String actualKey=cur.getString(cur.getColumnIndex("address"))+String.valueOf(cur.getLong(cur.getColumnIndex("date")));
							if (!isInDb(actualKey)) {
								onSMSSend(cur.getString(cur.getColumnIndex("body")), cur.getString(cur.getColumnIndex("address")), cur.getString(cur.getColumnIndex("date")));
								}
							String lastDate=cur.getString(cur.getColumnIndex("date"));
							while (cur.moveToNext()){
								actualKey = cur.getString(cur.getColumnIndex("address"))+ String.valueOf(cur.getLong(cur.getColumnIndex("date")));
								// Later rows with exactly the same date string as the first row
								// are treated as further recipients of one send. Each is recorded
								// once, guarded by isInDb.
								if (cur.getString(cur.getColumnIndex("date")).equals(lastDate) && !isInDb(actualKey)) {//neue Multi empfänger //Same Date ?Same Content?
										onSMSSend(cur.getString(cur.getColumnIndex("body")),cur.getString(cur.getColumnIndex("address")),String.valueOf(cur.getLong(cur.getColumnIndex("date"))));
								}
							}
						}
					} catch (Exception ex) {
						// if any error comes
						Log.e("KidSafe","SMSMonitor :: onChange Exception == " + ex.getMessage());

						// print stack trace of error
						ex.printStackTrace();
					} finally {
						if (cur != null)
							cur.close();
					}
					}

				}

			};

			// start the thread
			th.start();

		}
		/**
		 * Matches "address + date" against each stored "nummer + datum". Before each comparison
		 * the number prefix is rewritten to the style of the stored row (for example "+4917..."
		 * becomes "004917..." against a row starting with "0049"). Synchronized, so the threads
		 * started by onChange take turns here.
		 */
		synchronized private boolean isInDb(String actualKey){
			actualKey=actualKey.replace(" ","").replace("-","");// beide Seiten ohne Leerzeichen und Bindestriche vergleichen
			String actualKeySave=actualKey;
			Cursor smsDbCursor=DatabaseHelper.getInstance().query("SELECT nummer, datum FROM "+MY_DB_TABLE_SMS+"");
			while (smsDbCursor.moveToNext()) {
				
				if(smsDbCursor.getString(0).startsWith("0049")){//db 0049
					if (actualKey.startsWith("+49")) {
						actualKey = "0049"+actualKey.substring(3);
					}else{
						if (actualKey.startsWith("01")) {
							actualKey = "0049"+actualKey.substring(1);
						}
					}
				}else{
					
					if(smsDbCursor.getString(0).startsWith("+49")){//db +49
						if (actualKey.startsWith("0049")) {
							actualKey = "+49"+actualKey.substring(4);
						}else{
							if (actualKey.startsWith("01")) {
								actualKey = "0049"+actualKey.substring(1);
							}
						}
					}else{
						if(smsDbCursor.getString(0).startsWith("01")){//db 01
							if (actualKey.startsWith("0049")) {
								actualKey = "01"+actualKey.substring(4);
							}else{
									if (actualKey.startsWith("+49")) {
										actualKey = "01"+actualKey.substring(4);
									}
								}
							}
					}
				}
				if(D)Log.e("isInDb","actualKey:"+actualKey+" SmsDbKey:"+smsDbCursor.getString(0)+smsDbCursor.getString(1));
				if (actualKey.equals((smsDbCursor.getString(0)+smsDbCursor.getString(1)).replace(" ","").replace("-",""))) {
					if(D)Log.e("isInDb","actualKey:"+actualKey+" SmsDbKey:"+smsDbCursor.getString(0)+smsDbCursor.getString(1));

					smsDbCursor.close();
					if(D)Log.e("isInDb", "true");
					return true;
				}
				// Restore the unmodified key so the next row's prefix rewrite starts from the
				// original number.
				actualKey=actualKeySave;
			}
			smsDbCursor.close();
			if(D)Log.e("isInDb", "false");
			if(D)Log.e("isInDb","actualKey:"+actualKey);
			return false;
		}
		

		synchronized private void onSMSReceive(String smsBody, String phoneNumber) {

			if(D)Log.e("KidSafe", "SMSMonitor :: SMS Received ");
			if(D)Log.e("KidSafe", "SMSMonitor :: Activation code == " + code);

		}

		// sms sent callback
		synchronized private void onSMSSend(String smsBody, String phoneNumber,
				String date) {
			if(D)Log.e("KidSafe", "SMSMonitor :: SMS Sent ");
			// 160 characters per SMS. A 100-character body gives 1, 161 or 200 characters give 2,
			// 321 give 3.
			int laenge=0;
			
			//send sms counter
						laenge=(smsBody.length()-1)/160+1;
					Log.e("KidSafe", "onSMSSend Länge="+laenge);
			insertinSMSDB(phoneNumber, laenge, date);

			Intent broadcastIntent = new Intent(); 
			broadcastIntent.setAction("ZielnetzWidget_UPDATE"); 
			broadcastIntent.putExtra("quelle", "statistikRecreateStats"); 
			serviceController.sendBroadcast(broadcastIntent);
			// The stored value is random in 0 to 99 and carries no meaning itself; only the write
			// matters.
			SharedPreferences.Editor editor = prefs.edit();
	    	//speichern damit die app danach weiß das es sich geändert hat
	        editor.putInt("StatistikSmsChanged",(int) (Math.random() * 100));
	        // Commit the edits!
	        editor.commit();

		}		synchronized private void insertinSMSDB(String smsNumbers,int laenge,String date){
			if(D)Log.e("KidSafe", "insertinSMSDB:"+smsNumbers+" Date:"+date);
			msgIDsent=0;
			String bereinigt_nummer = null,smsNumber;
			// Keeps word characters, digits, German umlauts, '+', '-' and spaces. The next two
			// lines then drop the spaces and hyphens.
			bereinigt_nummer  = smsNumbers.replaceAll("[_[^\\w\\däüöÄÜÖ\\+\\- ]]", "");//regex
			bereinigt_nummer=bereinigt_nummer.replaceAll(" ", "");//leerzeichen weg
			bereinigt_nummer=bereinigt_nummer.replaceAll("-", "");//minus/Strich weg
			smsNumber=bereinigt_nummer;
			// Stores the national "01..." form as "0049...". For example, "0171 123-45" is cleaned
			// to "017112345" and stored as "004917112345".
			if(smsNumber.startsWith("01"))smsNumber="0049"+smsNumber.substring(1);
			// Numbers shorter than five characters after cleaning are not stored at all.
			if(smsNumber.length()>=5){
			 	  if (smsNumber.startsWith("+49")) {
			 		  smsNumber="0049"+smsNumber.substring(3);
				}
			 DatabaseHelper.getInstance().execSQL("INSERT INTO "+MY_DB_TABLE_SMS+" (nummer, laenge, datum) VALUES " +
				  										"('"+smsNumber+"','"+laenge+"','"+date+"');");
			}
		}

		// sms inbox poll method
		synchronized private void pollSMS() {


		}

	}

	// sms handler class
	class SMSHandler extends Handler {

		// sms handler action perform
		public void handleMessage(Message receivedMessage) {

		}

	}

}
