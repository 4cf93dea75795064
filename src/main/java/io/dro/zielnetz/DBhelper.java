/*
 * Activity-based helper around the private SQLite database ZIELNETZDB. contactIsInDB and
 * getNetzFromDB bring a phone number into the 0049 form and look it up by the nummer column of the
 * CONTACTS table. fillDataBase copies the device call log into CALLS. Each method opens the
 * database itself and closes it before returning, so no connection is kept between calls.
 */
package io.dro.zielnetz;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import java.util.Date;

public class DBhelper extends Activity {
	
    String MY_DB_NAME              = "ZIELNETZDB";
    String MY_DB_TABLE_CALLS         = "CALLS";
    String MY_DB_TABLE_SMS     = "SMS";
    String MY_DB_TABLE_CONTACTS        = "CONTACTS";

    SQLiteDatabase myDB = null;

    
	
    private Boolean contactIsInDB (String phoneNumber){
		// The regex removes underscores and every character other than letters, digits, umlauts,
		// plus, hyphen and space, and spaces and hyphens are then removed too. Example: "0176
		// 123-45" becomes 017612345 and then 004917612345, and "+4917612345" also becomes
		// 004917612345.
		String currentContactsNumber = phoneNumber.replaceAll("[_[^\\w\\däüöÄÜÖ\\+\\- ]]","").replaceAll(" ", "").replaceAll("-", "");
		if (currentContactsNumber.startsWith("+491")) currentContactsNumber= "0049"+currentContactsNumber.substring(3);
		else if (currentContactsNumber.startsWith("01")) currentContactsNumber= "0049"+currentContactsNumber.substring(1);

		//Nummer in DATABASE suchen
		myDB = this.openOrCreateDatabase(MY_DB_NAME, MODE_PRIVATE , null);
		// The number is a bound parameter, and any matching row counts as found.
		Cursor contactsDbCursor = myDB.rawQuery("SELECT * FROM " + MY_DB_TABLE_CONTACTS + " WHERE nummer = ?" , new String[]{currentContactsNumber});
		
		if (!contactsDbCursor.moveToFirst())
		{
			myDB.close();
			contactsDbCursor.close();
			return false;
		}
		else {
			myDB.close();
			contactsDbCursor.close();
			return true;
		}	
	}
    
  private void fillDataBase(){
  	
		// All call log rows, newest first; startManagingCursor ties the cursor to this activity's
		// lifecycle.
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, null, null, android.provider.CallLog.Calls.DATE + " DESC");	
		startManagingCursor(c);
	  
		if (c.getCount()!=0){
	
			int numberColumn = c.getColumnIndex(CallLog.Calls.NUMBER);
			int dateColumn = c.getColumnIndex(CallLog.Calls.DATE);
			int typeColumn = c.getColumnIndex(CallLog.Calls.TYPE);
			int durationColumn = c.getColumnIndex(CallLog.Calls.DURATION);
			int numberLabelColumn = c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
			
			myDB = this.openOrCreateDatabase(MY_DB_NAME, MODE_PRIVATE , null);
			
			if (c.moveToFirst()) {
				// Each call becomes one CALLS row with all four values bound as strings; datum
				// holds the log's epoch milliseconds.
				do {
					String callerPhoneNumber = c.getString(numberColumn);
					long callDate = c.getLong(dateColumn);
				  	Date callDayTime = new Date(callDate);
				  	int callType = c.getInt(typeColumn);
				  	int dauer = c.getInt(durationColumn);
	
			  		// DB SCHREIBEN -----------------------------------------------
					myDB.execSQL("INSERT INTO "+MY_DB_TABLE_CALLS+" (nummer, type, dauer, datum) VALUES (?,?,?,?);",
							new Object[]{String.valueOf(callerPhoneNumber), String.valueOf(callType), String.valueOf(dauer), String.valueOf(callDate)});
		
			    } while (c.moveToNext());
			}
			myDB.close();
		}
	}
  
/**
 * Returns the network code from column 1 of the first matching CONTACTS row, or UN when the number
 * is absent or stored as er. Columns are read by position, so they depend on the table's column
 * order.
 */
private String getNetzFromDB(String phoneNumber){
	String currentContactsNumber = phoneNumber.replaceAll("[_[^\\w\\däüöÄÜÖ\\+\\- ]]","").replaceAll(" ", "").replaceAll("-", "");
	if (currentContactsNumber.startsWith("+491")) currentContactsNumber= "0049"+currentContactsNumber.substring(3);
	else if (currentContactsNumber.startsWith("01")) currentContactsNumber= "0049"+currentContactsNumber.substring(1);

	//Nummer in DATABASE suchen
	myDB = this.openOrCreateDatabase(MY_DB_NAME, MODE_PRIVATE , null);
	Cursor contactsDbCursor = myDB.rawQuery("SELECT * FROM " + MY_DB_TABLE_CONTACTS + " WHERE nummer = ?" , new String[]{currentContactsNumber});
	
	if (!contactsDbCursor.moveToFirst())
	{
		myDB.close();
		contactsDbCursor.close();
		return "UN";
	}
	else {
		String netze = contactsDbCursor.getString(1);
		if (netze.equals("er")) netze ="UN";
		String anbieter = contactsDbCursor.getString(2);
		contactsDbCursor.close();
		myDB.close();
		if (anbieter.equals("")) {return netze;}
		else {
			return netze;
			}
	}
	}
}
