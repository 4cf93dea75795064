package io.dro.zielnetz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.util.Log;

import java.io.IOException;

/**
 * SQLite-Helper der App fuer Anrufe, SMS und Kontakte
 */
public class DatabaseHelper extends SQLiteOpenHelper { 

    // Logging mit DDMS
    private static final boolean D = true;

	/**
	 * getInstance sets myPath from the context's getDatabasePath(DB_NAME), the file that
	 * getWritableDatabase creates, because checkDataBase, checkTables and openDataBase open it
	 * directly.
	 */
	private static String DB_PATH = "/data/data/io.dro.zielnetz/databases/";
	private static String DB_NAME = "ZIELNETZDB";
	private static String myPath = DB_PATH + DB_NAME;
	
	private static SQLiteDatabase mDataBase;
	private static volatile DatabaseHelper mInstance;
	private static Context _context;
	
	private static String MY_DB_TABLE_CALLS = "CALLS";
	private static String MY_DB_TABLE_SMS = "SMS";
	private static String MY_DB_TABLE_CONTACTS = "CONTACTS";
	ProgressDialog dialog;// Warte-Dialog beim Neueinlesen
	ProgressDialog myProgressDialogDB;// Fortschritt beim Fuellen der Tabellen
	Handler FillDBhandler;// Handler fuer fillCallDataBase()
	Handler FillDBhandler2;// Handler des Threads, der Anrufe und SMS einliest
	private static boolean logSqlQuery = false;// alle sql Queries ins log?
	private static boolean justCreated = false;// db wurde gerade frisch angelegt
	private static boolean tablesChecked = false;// gabs checktables eh schon mal
	
	private DatabaseHelper(Context context) { 
		// onUpgrade does nothing, so raising this version number would not change the schema.
		super (context, DB_NAME, null, 1);// Version 1
		if (_context == null)
			_context = MainActivity.getAppContext();
        if(D)Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "Context="+context);
	}

	/**
	 * Tabellen werden in createTables angelegt
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
	}
	
	/**
     * liefert Instanz dbhelper
     * legt db und tabellen an, wenn sie fehlen
     */
    public static DatabaseHelper getInstance() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "--");
    	try{
    		if (_context == null)
    			_context = MainActivity.getAppContext();
    		myPath = _context.getDatabasePath(DB_NAME).getPath();
	        // Double-checked locking. mInstance is volatile, so other threads see only a fully
	        // built instance.
	        if (mInstance == null) {
	            // create instance statements in synchronized block
	            synchronized (DatabaseHelper.class) {
	                if (mInstance == null) {
	            		mInstance = new DatabaseHelper(_context);
	                }
	            }
	        }
	        // A read-only open that fails means the file does not exist yet. getWritableDatabase
	        // creates it, then openDataBase opens the read-write connection kept in mDataBase, and
	        // createTables(0) adds the tables and starts filling them.
	        if (checkDataBase() == false){
            	mInstance.createDataBaseIfNotExists();
            	mInstance.openDataBase();//neu verbinden
           		mInstance.createTables(0);
           		justCreated = true;// alle tabellen sind gerade angelegt worden
           		if(D) Log.e("DatabaseHelper2", "Datenbank erstellt");
        	}
        	else
        		mInstance.openDataBase();
        	
        	// checkTables sets tablesChecked, so this check runs at most once per process.
        	if (tablesChecked == false){
        		String fehlendeTabellen = checkTables();
        		// checkTables returns "ok-ok-ok" when all three tables exist. Each name still in
        		// the string is a missing table. This repair is skipped right after creation,
        		// because createTables(0) has already built all three.
        		if (!fehlendeTabellen.equals("ok-ok-ok") && justCreated == false){
					if (fehlendeTabellen.contains("contacts")){
						mInstance.createTables(2);
					}
					if (fehlendeTabellen.contains("calls")){
						mInstance.createTables(1);
					}
					if (fehlendeTabellen.contains("sms")){
						mInstance.createTables(3);
					}
        		}
        	}
    	}
        catch (Exception e){
        	e.printStackTrace();
        }
        return mInstance;
   }

    /**
     * nach dem Loeschen von Tabellen: der naechste getInstance-Aufruf prueft und fuellt sie neu
     */
    public static void resetTablesChecked() {
    	tablesChecked = false;
    	justCreated = false;
    }

    @Override
	public synchronized void close() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		if(mDataBase != null)
			mDataBase.close();
		super.close();
	}
	
	/**
	 * Legt die Datenbank an, falls sie noch nicht existiert.
	 * */
	public void createDataBaseIfNotExists() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
   	 	this.getWritableDatabase();// will create database BY DEFAULT in data/data/appname/databases
	}
 
	/**
	 * Check if the database already exists.
	 * @return true if it exists, false if it doesn't
	 */
	private static boolean checkDataBase() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
    	SQLiteDatabase checkDB = null;
		try {
	    	checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e) {
	    // database don't exist yet.
			return false;
		}
		// Only existence matters here, so the probe connection is closed at once.
		if(checkDB != null)
			checkDB.close();
		else
			return false;
		return true;
	}

	/**
	 * pruefen ob die 3 tabellen in der db vorhanden sind
	 * @return "contacts-calls-sms", vorhandene tabellen werden durch "ok" ersetzt
	 */
	private static String checkTables() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
    	String fehlendeTabellen = "contacts-calls-sms";
		SQLiteDatabase checkDB = null;
		try {
	    	checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e) {
			// Without a readable database, all three names stay in the result.
			tablesChecked = true;
			return fehlendeTabellen;// noch keine db, dann kann man nix checken...
		}
    	Cursor c = null;
		try {
		    c = checkDB.rawQuery("SELECT * FROM " + MY_DB_TABLE_CONTACTS, null);
		    if (c!=null){
		    	// A query that throws is what marks a table as missing. Any count, zero included,
		    	// counts as present.
		    	if (c.getCount()>=0)
			    	fehlendeTabellen = fehlendeTabellen.replace("contacts","ok");
		    	c.close();
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
		    c = checkDB.rawQuery("SELECT * FROM " + MY_DB_TABLE_CALLS, null);
		    if (c!=null){
		    	if (c.getCount()>=0)
			    	fehlendeTabellen = fehlendeTabellen.replace("calls","ok");
		    	c.close();
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
		    c = checkDB.rawQuery("SELECT * FROM " + MY_DB_TABLE_SMS, null);
		    if (c!=null){
		    	if (c.getCount()>=0)
			    	fehlendeTabellen = fehlendeTabellen.replace("sms","ok");
		    	c.close();
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
			c.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "ergebnis="+fehlendeTabellen);
		checkDB.close();
		tablesChecked = true;
		return fehlendeTabellen;
	}
		
	/**
	 * oeffnet die db zum lesen und schreiben, falls noch nicht offen
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		// mDataBase is static and opened once. Every instance method uses this connection, not one
		// from SQLiteOpenHelper.
		if (mDataBase == null){
			mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sldb, int oldVersion, int newVersion) {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
	}

	/**
	 * fuehrt ein SQL-Statement auf der db aus
	 */
	void execSQL(String st) {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		mDataBase.execSQL(st);
	}
	
	/**
	 * traegt einen Anruf in CALLS ein, wenn Nummer und Datum dort noch fehlen
	 * @return true wenn eingetragen
	 */
	synchronized boolean anrufEintragen(String nummer, int type, int dauer, long datum) {
		Cursor c = mDataBase.rawQuery("SELECT _id FROM " + MY_DB_TABLE_CALLS + " WHERE nummer = ? AND datum = ?", new String[] {nummer, String.valueOf(datum)});
		boolean neu = !c.moveToFirst();
		c.close();
		if (neu)
			mDataBase.execSQL("INSERT INTO " + MY_DB_TABLE_CALLS + " (nummer, type, dauer, datum) VALUES (?,?,?,?);",
					new Object[] {nummer, String.valueOf(type), dauer, datum});
		return neu;
	}

	/**
	 * Method to query the SQLite Database
	 * @param sql the SQL query
	 * @return the Cursor of the Quering result
	 */
	public Cursor query(String sql)
	{
	    try
	    {
	        if(logSqlQuery)
	            Log.i("Ogame", "SQL: " + sql);
	        // A null cursor becomes NO_RESULT, and an SQLException becomes PARSING_ERROR. Callers
	        // get either a cursor or a DbHelperException.
	        Cursor c = mDataBase.rawQuery(sql, null);
	        if (c == null) {
	            DbHelperException exept = new DbHelperException( DbHelperException.NO_RESULT);
	            Log.e("Ogame", "ERROR Executing : " + sql);
	            Log.e("Ogame", exept.getMessage());
	            Log.e("Ogame", exept.getCause().toString());
                Log.e("Ogame", exept.getStackTrace().toString());
	            throw exept;
	        }
	        return c;
	    }
	    catch (SQLException e) {
	        e.printStackTrace();
	        DbHelperException exept = new DbHelperException(DbHelperException.PARSING_ERROR);
	        throw exept;
	    }
	}

	/**
	 * fragt db ob eine telefonnummer bekannt ist
	 * @param nummer
	 * @return Boolean true wenn drin, false wenn unbekannt
	 */
	public Boolean contactIsInDB(String nummer){
		if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		// Removes underscores and every character that is not a word character, digit, umlaut,
		// plus, minus or space. Apostrophes are removed too, so the number cannot close the quoted
		// literal in the query below.
		String nummerSql = nummer.replaceAll("[_[^\\w\\d\u00e4\u00fc\u00f6\u00c4\u00dc\u00d6\\+\\- ]]", "");//sonderzeichen wech
		nummerSql = nummerSql.replaceAll(" ","");
		nummerSql = nummerSql.replaceAll("-","");
		// Mobile numbers are turned into one key format. "+49 151-234" and "0151 234" both become
		// "0049151234". Other +49 numbers keep their plus sign.
		if (nummerSql.startsWith("+491"))
			nummerSql = "0049"+nummerSql.substring(3, nummerSql.length());
		else if (nummerSql.startsWith("01"))//telefonnr. ohne +49 is immer handy:
			nummerSql = "0049"+nummerSql.substring(1, nummerSql.length());
		Cursor dbCursor;// datenbank oeffnen
		dbCursor = query("SELECT * FROM " + MY_DB_TABLE_CONTACTS +" WHERE nummer = '"+nummerSql+"'");
		if (!dbCursor.moveToFirst()){// nummer nicht in db gefunden
			dbCursor.close();
			return false;
		}
		else{
			dbCursor.close();
			return true;
		}
	}
	
	/**
	 * 
	 * @param nummer 
	 * @param mitAnbieter haengt den anbieter ans netz an, sonst nur das netz
	 * @return String netz +anbieter, "UN" wenn unbekannt
	 */
	public String getNetzFromDB(String nummer, Boolean mitAnbieter){
		// Must match the normalization in contactIsInDB, because both look up the same CONTACTS
		// keys.
		String nummerSql = nummer.replaceAll("[_[^\\w\\d\u00e4\u00fc\u00f6\u00c4\u00dc\u00d6\\+\\- ]]", "");//sonderzeichen wech
		nummerSql = nummerSql.replaceAll(" ","");
		nummerSql = nummerSql.replaceAll("-","");
		if (nummerSql.startsWith("+491"))
			nummerSql = "0049"+nummerSql.substring(3, nummerSql.length());
		else if (nummerSql.startsWith("01"))//telefonnr. ohne +49 is immer handy:
			nummerSql = "0049"+nummerSql.substring(1, nummerSql.length());
		Cursor dbCursor;// datenbank oeffnen
		dbCursor = query("SELECT * FROM " + MY_DB_TABLE_CONTACTS+" WHERE nummer = '"+nummerSql+"'");
		String netzstring;// nochmal frisch fuer das ergebniss aufsetzen
		if (!dbCursor.moveToFirst()){// nummer nicht in db gefunden
			dbCursor.close();
			netzstring =  "UN";
		}
		else{
			// Columns are read by position, so this relies on the CONTACTS column order nummer,
			// netz, anbieter from createTables.
			netzstring = dbCursor.getString(1);// Netz
			if (netzstring.equals("ER")) netzstring = "ER";
			String anbieterstring = dbCursor.getString(2);// Anbieter
			dbCursor.close();
			if(mitAnbieter){
				// An empty anbieter leaves only the netz. Otherwise the two are joined by one
				// space.
				if (!anbieterstring.equals(""))
					netzstring = netzstring +" "+ anbieterstring;
			}
		}
		return netzstring;
	}
	
	/**
	 * loescht Anrufe+SMS in der db und liest sie neu ein
	 */
	public void resetCallandSmsDB(Statistik statistik, Context c){
		// The static context is replaced by the caller's, so fillCallDataBase builds its progress
		// dialog on that context.
		_context = c;
      if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
			dialog = ProgressDialog.show(statistik, "Bitte warten", "Lese Anrufe und Sms neu ein ...", true);
			dialog.setCancelable(true);// notausstieg
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {				
					// die offene Statistik mit den neu eingelesenen Anrufen und SMS zeichnen
					statistik.updateStatistik();
					try {
						new Thread() 
						{ 
							public void run() 
							{ 
								try {
									// When the wait dialog is dismissed, the fill threads' loopers
									// are quit after 3 seconds.
									Thread.sleep (3000);
									FillDBhandler.getLooper().quit();
									FillDBhandler2.getLooper().quit();
								} 
								catch (Exception e) {e.printStackTrace();} 
							} 
						}.start();
					} catch (Exception e) {e.printStackTrace();}
				}
			});
			// Only rows are deleted. createTables(0) finds the tables still there (IF NOT EXISTS)
			// and refills CALLS and SMS, and CONTACTS keeps its data.
			mDataBase.delete(MY_DB_TABLE_CALLS, null, null);
			mDataBase.delete(MY_DB_TABLE_SMS, null, null);
			// und los gehts
			try{
				createTables(0);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}
	
	
	public void resetCallDB(Statistik statistik, Context c){
		_context = c;
	    if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		dialog = ProgressDialog.show(statistik, "Bitte warten", "Lese Anrufe neu ein ...", true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {	
				statistik.onResume();
				try {
					new Thread() 
					{ 
						public void run() 
						{ 
							try {
								Thread.sleep (3000);
								FillDBhandler.getLooper().quit();
								FillDBhandler2.getLooper().quit();
							} 
							catch (Exception e) {e.printStackTrace();} 
						} 
					}.start();
				} catch (Exception e) {e.printStackTrace();}
			}
		});
		// bisherige calls loeschen
		try{mDataBase.delete(MY_DB_TABLE_CALLS, null, null);}catch(Exception e){e.printStackTrace();}
		// und los gehts
		try{
			// Only CALLS is refilled. SMS rows are kept.
			createTables(1);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * legt db tabellen incl index an und fuellt sie.
	 * @param which 0-alles(initial) 1-calls 2-contacts 3-sms
	 * @throws IOException
	 */
	private void createTables(int which) throws IOException {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		SQLiteDatabase db = mDataBase;
		switch (which) {
		case 0:
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_CALLS + " (_id integer primary key autoincrement, nummer varchar(20),type varchar(8),dauer integer(3),datum integer(6));");
				db.execSQL("CREATE INDEX IF NOT EXISTS number_idx ON " + MY_DB_TABLE_CALLS +" (nummer)");
				db.execSQL("CREATE INDEX IF NOT EXISTS dauer_idx ON " + MY_DB_TABLE_CALLS +" (dauer)");
				// nummer is the primary key, so each normalized number has at most one CONTACTS
				// row, and the lookups read only the first row.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_CONTACTS + " (nummer varchar(20) primary key, netz varchar(2),anbieter varchar(20));");
				db.execSQL("CREATE INDEX IF NOT EXISTS nummer_idx ON " + MY_DB_TABLE_CONTACTS +" (nummer)");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_SMS + " (_id integer primary key autoincrement, nummer varchar(20),laenge integer(1),datum integer(6));");
				db.execSQL("CREATE INDEX IF NOT EXISTS sms_number_idx ON " + MY_DB_TABLE_SMS +" (nummer)");
				// und datenbehandlung ...
				new Thread() { 
			        public void run() {
			            // The thread needs a Looper because fillCallDataBase creates the
			            // ProgressDialog on it. Looper.loop keeps the thread alive until the
			            // dismiss listener quits it.
			            Looper.prepare();
			            FillDBhandler2 = new Handler();
			            fillCallDataBase();
			            fillSmsDataBase();
	        			// This dismissal, after both fills, starts the delayed shutdown of both
	        			// fill loopers.
	        			try {myProgressDialogDB.dismiss(); } catch (Exception e) {e.printStackTrace();}
			            Looper.loop();
			        }
			    }.start();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e("onCreateDBAndDBTabled ErroR", ex.toString());
			}
			break;
		case 1:
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_CALLS + " (_id integer primary key autoincrement, nummer varchar(20),type varchar(8),dauer integer(3),datum integer(6));");
				db.execSQL("CREATE INDEX IF NOT EXISTS number_idx ON " + MY_DB_TABLE_CALLS +" (nummer)");
				// und datenbehandlung ...
				new Thread() { 
			        public void run() {
			            Looper.prepare();
			            // the dismiss listeners quit this looper like the one of createTables(0)
			            FillDBhandler2 = new Handler();
			            fillCallDataBase();
	        			myProgressDialogDB.dismiss();
	        			// the wait dialog of resetCallDB, only fillSmsDataBase would dismiss it otherwise
	        			try {dialog.dismiss(); } catch (Exception e) {e.printStackTrace();}
			            Looper.loop();
			        }
			    }.start();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e("onCreateDBAndDBTabled ErroR", ex.toString());
			}
			break;
		case 2:
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_CONTACTS + " (nummer varchar(20) primary key, netz varchar(2),anbieter varchar(20));");
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e("onCreateDBAndDBTabled ErroR", ex.toString());
			}
			break;
		case 3:
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_SMS + " (_id integer primary key autoincrement, nummer varchar(20),laenge integer(1),datum integer(6));");
				// und datenbehandlung ...
				new Thread() { 
			        public void run() {
			            Looper.prepare();
			            fillSmsDataBase();
			            // nothing is posted to this looper: the thread ends after the fill
			            Looper.myLooper().quit();
			            Looper.loop();
			        }
			    }.start();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Log.e("onCreateDBAndDBTabled ErroR", ex.toString());
			}
		default:
			break;
		}
		
	}

	/**
	 * liest die Anrufliste in die Tabelle CALLS ein
	 */
	private void fillCallDataBase() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		if (_context == null)
			_context = MainActivity.getAppContext();
		myProgressDialogDB = new ProgressDialog(_context);
		myProgressDialogDB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		myProgressDialogDB.setMax(100);
		myProgressDialogDB.setTitle("Lese Anruf Historie ein");
		myProgressDialogDB.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {				
				// Looper der Fuell-Threads verzoegert beenden
				new Thread() 
				{ 
					public void run() 
					{ 
						// Both quit calls share one catch. If FillDBhandler is still null,
						// FillDBhandler2's looper is not quit either.
						try {Thread.sleep (6000); 
						FillDBhandler.getLooper().quit();
						FillDBhandler2.getLooper().quit();} 
						catch (Exception e) {e.printStackTrace();} 
					} 
				}.start();
				if(D) Log.e("DatabaseHelper:","myProgressDialogDB.onDismiss");
			}
		});
		// only an Activity (Statistik when reading in again) can show a dialog, not the app context
		if (_context instanceof Activity)
			myProgressDialogDB.show();
		
		// A separate thread with its own Looper receives the per-row empty messages. Until it has
		// set FillDBhandler, each sendEmptyMessage throws and is caught, and the rows are still
		// inserted.
		new Thread() { 
	        public void run() {
	        	try{
		            Looper.prepare();//-> handler
		            
		            FillDBhandler = new Handler();
	        		Log.e("Zielnetz","2");
		            Looper.loop();
	        	}
		        catch(Exception e){
		        	e.printStackTrace();
		        }
	        }
	    }.start();
		
		String [] projection = new String[] {
		    CallLog.Calls._ID,CallLog.Calls.CACHED_NAME,
		    CallLog.Calls.DATE,CallLog.Calls.DURATION,CallLog.Calls.NUMBER,
		    CallLog.Calls.TYPE};
		Cursor c = _context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,null, null, CallLog.Calls.DATE+" DESC");
		int numberColumn = c.getColumnIndex( CallLog.Calls.NUMBER );
		int dateColumn  = c.getColumnIndex( CallLog.Calls.DATE );
		int typeColumn  = c.getColumnIndex( CallLog.Calls.TYPE );
		int durationColumn  = c.getColumnIndex( CallLog.Calls.DURATION );
		int i;
		int progressSchritt;
		try {
			   if ( c.moveToFirst() ) {
				   Log.e("c.getCount()",String.valueOf(c.getCount()));
				   // Whole rows per progress percent, rounded up, so that the calls stay in the lower half.
				   progressSchritt = (c.getCount()+99)/100;//Datensaetze 
				   if (progressSchritt < 1) progressSchritt = 1;
				   Log.e("progressSchritt",String.valueOf(progressSchritt));
				   do {
					   Log.e("DatabaseHelper.fillCalls:","Progress:"+c.getPosition());
					   // Calls fill the lower half of the bar, 0 to 50. With 1000 calls the step
					   // is 10, so row 500 shows 500/10/2 = 25; 150 calls give a step of 2. With
					   // fewer than 100 calls the step is 1, so 40 calls reach 39/2 = 19.
					   i = c.getPosition()/progressSchritt/2;
					   myProgressDialogDB.setProgress(i);
					   try{
						   // A failing message must not stop the insert, so it has its own catch.
						   FillDBhandler.sendEmptyMessage(0);
					   }
					   catch(Exception e){
						   e.printStackTrace();
					   }
				       String callerPhoneNumber = c.getString(numberColumn);
				       long callDate = c.getLong(dateColumn);
				       int callType = c.getInt(typeColumn);
				       int dauer = c.getInt(durationColumn);
				       // Values are bound, not concatenated. The call type is stored as its string
				       // form.
				       mDataBase.execSQL("INSERT INTO " + MY_DB_TABLE_CALLS + " (nummer, type, dauer, datum) VALUES (?,?,?,?);",
				    		   new Object[] {String.valueOf(callerPhoneNumber), String.valueOf(callType), dauer, callDate});
				   } while ( c.moveToNext() );
				   myProgressDialogDB.setTitle("Anruf Historie ... OK\nLese Sms Historie ein");
			   }
				   // Also runs for an empty call log, so the SMS stage title always appears.
				   myProgressDialogDB.setTitle("Anruf Historie ... OK\nLese Sms Historie ein");
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			finally{
			   if ( c != null )
			     c.close(); 
			}
	}
	
	/**
	 * liest die gesendeten SMS in die Tabelle SMS ein
	 */
	private void fillSmsDataBase() {
        if(D) Log.e(Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName(), "-");
		if (_context == null)
			_context = MainActivity.getAppContext();
        Uri uriAddr = Uri.parse("content://sms/sent");
	        // This query only checks that there is at least one sent SMS. The rows are read from
	        // curPart, newest first.
	        Cursor curAddr = _context.getContentResolver().query(uriAddr, null, null, null, "date");
        if(curAddr==null){
        	if(D) Log.e("DatabaseHelper:","fillSmsDataBase:curAddr=null");
        }
        else{
        if(curAddr.moveToNext()){
        	if(D) Log.e("DatabaseHelper:","fillSmsDataBase:curAddr="+curAddr.getCount());
        	Uri uriPart = Uri.parse("content://sms/sent");
        	Cursor curPart = _context.getContentResolver().query(uriPart,null,null,null, "date DESC");
	        // As a double, fewer than 100 SMS still give a step above zero, for example 40 SMS
	        // give 0.4.
	        double progressSchritt = curPart.getCount()/100.0;//Datensaetze 
	        int i;
        	while(curPart.moveToNext()) {
        		if(D) Log.e("DatabaseHelper:fillSmsDataBase:","DURCHLAUF");
        		try{
		        	if(D) Log.e("DatabaseHelper:","fillSmsDataBase:progress="+(int)(curPart.getPosition()/progressSchritt/2.0));
					// SMS fill the upper half, 50 to 100. With 200 sent SMS the step is 2.0, so
					// row 100 shows 100/2.0/2+50 = 75.
					i = (int) (curPart.getPosition()/progressSchritt)/2+50;
					myProgressDialogDB.setProgress(i);
					FillDBhandler.sendEmptyMessage(0);
        		}
		        catch(Exception e){
		        	e.printStackTrace();
					try{
						FillDBhandler.sendEmptyMessage(0);
					}
					catch(Exception e1){
						e1.printStackTrace();
					}
		        }
        		
        		int laenge = 0;
        		try{
        			laenge = curPart.getString(curPart.getColumnIndex("body")).length();
        			// 160 characters per SMS: a body of 0 to 160 characters counts as 1, 161 to 320
        			// as 2, 321 as 3. If the body can't be read, laenge stays 0.
        			laenge = (laenge-1)/160+1;
        		}
        		catch(Exception e){
        			e.printStackTrace();
        		}
				String phoneNumber = curPart.getString(curPart.getColumnIndex("address"));
				// The date is read as a string and parsed to a long.
				long callDate = Long.valueOf(curPart.getString(curPart.getColumnIndex("date")));
				try{
					mDataBase.execSQL("INSERT INTO " + MY_DB_TABLE_SMS + " (nummer, laenge, datum) VALUES (?,?,?);",
							new Object[] {String.valueOf(phoneNumber), laenge, callDate});
				}
				catch (Exception e) 
				{ 
					e.printStackTrace();
				}
      }//end while cursor
        Log.e("DatabaseHelper:fillSmsDataBase:","AFTER WHILE");
        // Dialog und Handler legt nur fillCallDataBase an, beim Neuanlegen der SMS-Tabelle allein fehlen sie
        try {
        FillDBhandler.sendEmptyMessage(0);
        myProgressDialogDB.dismiss();
        FillDBhandler.sendEmptyMessage(0);
        } catch (Exception e) {e.printStackTrace();}
        
        curPart.close();
      }
      curAddr.close();
      try {
          // dialog is only set by the reset methods. When filling starts from getInstance it is
          // null, and the exception is caught. Dismissing it triggers its own delayed looper
          // shutdown.
          if (dialog.isShowing()) {
            }
          dialog.dismiss();
      } 
      catch (Exception e1) 
      {
          e1.printStackTrace();
      }
      try {
          myProgressDialogDB.dismiss();
      } 
      catch (Exception e1) 
      {
          e1.printStackTrace();
      }
        }
}

	/**
	 * the error class for dbhelper
	 */
	 public class DbHelperException extends RuntimeException
	    {
	        int code;
	        
	        public DbHelperException(int code)
	        {
	            this.code = code;
	        }

	        public String getMessage()
	        {            
	            String err = "";
	            switch (code)
	            {
	            case NO_INSTANCE_MADE:
	                err = "Pas d'instance de DbHelper cree";
	                break;
	            case MULTIPLE_INSTANCE_MADE:
	                err = "Plusieurs instances de DbHelper crees";
	                break;
	            case NO_RESULT:
	                err = "La requete n'a pas renvoye de resultat";
	                break;
	            case INVALID_RESULT:
	                err = "La reponse n'a pas le bon format";
	                break;
	            case PARSING_ERROR:
	                err = "Erreur de syntaxe SQL";
	                break;
	            default: 
	                err = "Erreur inconnue";
	                break;
	            }
	            // Every call to getMessage also writes this log line.
	            Log.e("Ogame", "SQL Error : " + err);
	            return err;
	        }
	        
	        static final int NO_INSTANCE_MADE = 0;
	        static final int MULTIPLE_INSTANCE_MADE = 1;
	        static final int NO_RESULT = 2;
	        static final int INVALID_RESULT = 3;
	        static final int PARSING_ERROR = 4;
	        
	    } 
}
