package io.dro.zielnetz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The host's side in tests: the phone's call log and SMS store as content providers, and the
 * app's static state set up as a fresh process has it.
 */
public class Phone {

	/** Rows of one store, each in the order of its columns. */
	public static class Store extends ContentProvider {
		final String[] columns;
		final List<Object[]> rows = new ArrayList<Object[]>();

		Store(String... columns) {
			this.columns = columns;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] cols = projection == null ? columns : projection;
			List<Object[]> sorted = new ArrayList<Object[]>();
			int type = List.of(columns).indexOf("type");
			for (Object[] row : rows) {
				if (!uri.getPath().endsWith("/sent") || ((Integer) row[type]) == 2)
					sorted.add(row);
			}
			int date = List.of(columns).indexOf("date");
			Comparator<Object[]> byDate = Comparator.comparingLong(r -> (Long) r[date]);
			sorted.sort("date".equals(sortOrder) ? byDate : byDate.reversed());
			MatrixCursor cursor = new MatrixCursor(cols);
			for (Object[] row : sorted) {
				Object[] out = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					out[i] = row[List.of(columns).indexOf(cols[i])];
				cursor.addRow(out);
			}
			return cursor;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			Object[] row = new Object[columns.length];
			row[0] = (long) rows.size() + 1;
			for (int i = 1; i < columns.length; i++)
				row[i] = values.get(columns[i]);
			rows.add(row);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(row[0]));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The phone's contacts: the data rows of ContactsContract, in one table. */
	public static class Kontakte extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public synchronized boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3, data15 BLOB)");
			return true;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("data", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
		}

		@Override
		public synchronized int delete(Uri uri, String selection, String[] args) {
			return db.delete("data", selection, args);
		}

		@Override
		public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("data", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	public final Kontakte kontakte = new Kontakte();

	/** A contact with one number of the type given, and its photo if one is given. */
	public void kontakt(long id, String nummer, int type, byte[] foto) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(CommonDataKinds.Phone.NUMBER, nummer);
		v.put(CommonDataKinds.Phone.TYPE, type);
		kontakte.insert(Data.CONTENT_URI, v);
		if (foto == null)
			return;
		v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		v.put(CommonDataKinds.Photo.PHOTO, foto);
		kontakte.insert(Data.CONTENT_URI, v);
	}

	/** One column of a contact's data row of the kind given, null without such a row. */
	public Object kontaktDaten(long id, String mimetype, String spalte) {
		Cursor c = kontakte.query(Data.CONTENT_URI, new String[] { spalte }, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] { String.valueOf(id), mimetype }, null);
		Object wert = !c.moveToFirst() ? null : c.getType(0) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(0) : c.getString(0);
		c.close();
		return wert;
	}

	public final Store calls = new Store(CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER, CallLog.Calls.TYPE);
	public final Store sms = new Store("_id", "address", "date", "body", "type");

	/** A fresh process on a phone with an empty call log and SMS store. */
	public Phone() {
		neuerProzess();
		register("call_log", calls);
		register("sms", sms);
		register(ContactsContract.AUTHORITY, kontakte);
	}

	private static void register(String authority, ContentProvider store) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		store.attachInfo(app(), info);
		ShadowContentResolver.registerProviderInternal(authority, store);
	}

	public void call(String nummer, int type, int dauer, long datum) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, nummer);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DURATION, dauer);
		v.put(CallLog.Calls.DATE, datum);
		app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	public void sentSms(String address, String body, long datum) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", datum);
		v.put("type", 2);
		app().getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	/** Runs the main looper until the condition holds, as the phone would go on meanwhile. */
	public static void until(java.util.function.BooleanSupplier condition) {
		long ende = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > ende)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The phone's last Saturday, 10:00, the day the calls and SMS of the tests are made. */
	public static Calendar samstag() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
			c.add(Calendar.DATE, -1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Sets the billing day so that the period holds the last Saturday; gives that Saturday. */
	public static long rechnungstag() {
		Calendar tag = samstag();
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("Rechnungstag", String.valueOf(Math.min(tag.get(Calendar.DAY_OF_MONTH), 28))).commit();
		return tag.getTimeInMillis();
	}

	/** Starts the app from its launcher activity and waits until ZIELNETZDB is filled. */
	public MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> count("CALLS") == calls.rows.size() && count("SMS") == sms.rows.size());
		return main;
	}

	/**
	 * The ServiceController as the host runs it when Statistik starts and binds it, then Statistik
	 * opened from the app's start screen.
	 */
	public Statistik statistik(MainActivity main) {
		service = Robolectric.buildService(ServiceController.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ServiceController.class), service.onBind(null));
		main.findViewById(R.id.buttonStatistik).performClick();
		Statistik statistik = Robolectric.buildActivity(Statistik.class, shadowOf(main).getNextStartedActivity()).setup().get();
		until(() -> statistik.mService != null);
		return statistik;
	}

	public ServiceController service;

	/** Taps an item of Statistik's options menu, as the legacy menu key opens it. */
	public static void menu(Statistik statistik, int id) {
		RoboMenu menu = new RoboMenu(statistik);
		statistik.onCreateOptionsMenu(menu);
		statistik.onPrepareOptionsMenu(menu);
		statistik.onOptionsItemSelected(menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog shown last. */
	public static void tap(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of a table of ZIELNETZDB, read through the app's own connection. */
	public static int count(String table) {
		Cursor c = DatabaseHelper.getInstance().query("SELECT * FROM " + table);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A fresh process of the app: no static state left from before. */
	public static void neuerProzess() {
		try {
			for (String name : new String[] { "mInstance", "mDataBase", "_context" })
				set(DatabaseHelper.class, name, null);
			set(DatabaseHelper.class, "tablesChecked", false);
			set(DatabaseHelper.class, "justCreated", false);
			set(MainActivity.class, "appContext", null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
