/*
 * Builds a settings dialog with a warning text and three buttons, each of which drops one table
 * (CALLS, SMS or CONTACTS) of the private SQLite database ZIELNETZDB. Every click opens the
 * database, drops its table and closes it again. Each click also sets the restart flag. When the
 * dialog closes with that flag set, a non-cancelable alert is shown whose only button calls
 * DatabaseHelper.resetTablesChecked and then starts MainActivity. The alert relies on the context
 * field, which is filled only in onCreateDialogView, so the dialog view must have been created
 * before onDialogClosed runs.
 */
package io.dro.zielnetz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatenbankAnzeigePreference extends DialogPreference {

	private static final String TAG = DatenbankAnzeigePreference.class.getSimpleName();

	private SharedPreferences prefs;
	private Button ButtonDelCalls, ButtonDelContacts, ButtonDelSmss;
	Context context;
	/**
	 * Set by any delete click and cleared in onDialogClosed; it alone decides whether closing the
	 * dialog shows the restart alert. One flag serves all three buttons, so deleting two tables
	 * still yields a single alert.
	 */
	boolean restart = false;

	// Datenbanken
	String MY_DB_NAME = "ZIELNETZDB";
	String MY_DB_TABLE_CALLS = "CALLS";
	String MY_DB_TABLE_SMS = "SMS";
	String MY_DB_TABLE_CONTACTS = "CONTACTS";
	/**
	 * Shared by the three click handlers; each click reassigns it, drops one table and closes it
	 * at the end of that click.
	 */
	SQLiteDatabase myDB = null;

	public DatenbankAnzeigePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected View onCreateDialogView() {
		// Kept in the field so onDialogClosed can build the restart alert with it; until this
		// method runs the field is null.
		final Context context = getContext();
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		ScrollView v = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		v.addView(layout);

		// The order of addView calls is the on-screen order: text, then calls, SMS and contacts
		// buttons, stacked vertically inside a ScrollView so the long text can scroll.
		layout.addView(getTextView(context));
		layout.addView(getButtonDelCalls(context));
		layout.addView(getButtonDelSmss(context));
		layout.addView(getButtonDelContacts(context));

		return v;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setIcon(R.drawable.iconmain);
		// Null text leaves the dialog without OK and Cancel buttons, so each delete button acts at
		// once and the dialog is closed without a confirm step.
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		super.onPrepareDialogBuilder(builder);
	}

	private View getButtonDelCalls(final Context context) {
		ButtonDelCalls = new Button(context);
		ButtonDelCalls.setText("Anrufe löschen");

		ButtonDelCalls.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Set before the database is touched, so even a drop that fails twice still leads
				// to the restart alert when the dialog closes.
				restart = true;

				// IF EXISTS makes repeated clicks harmless. If the drop throws, the database is
				// closed, opened again and the drop tried once more; a second failure is only printed.
				myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE, null);

				try {
					myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_CALLS);
				} catch (Exception e) {
					try {
						myDB.close();
						myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE,
								null);
						myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_CALLS);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				myDB.close();

			}
		});
		return ButtonDelCalls;
	}

	private View getButtonDelSmss(final Context context) {
		ButtonDelSmss = new Button(context);
		ButtonDelSmss.setText("SMS löschen");

		ButtonDelSmss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same open, drop, retry-once and close steps as the calls button, here for the
				// SMS table.
				restart = true;

				myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE, null);

				try {
					myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_SMS);
				} catch (Exception e) {
					try {
						myDB.close();
						myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE,
								null);
						myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_SMS);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				myDB.close();

			}
		});
		return ButtonDelSmss;
	}

	private View getButtonDelContacts(final Context context) {
		ButtonDelContacts = new Button(context);
		ButtonDelContacts.setText("Kontakte löschen");

		ButtonDelContacts.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same steps again for the contacts table, which the warning text says holds the
				// user's earlier lookups, so dropping it loses them.
				restart = true;

				myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE, null);

				try {
					myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_CONTACTS);
				} catch (Exception e) {
					try {
						myDB.close();
						myDB = context.openOrCreateDatabase(MY_DB_NAME, Context.MODE_PRIVATE,
								null);
						myDB.execSQL("DROP TABLE IF EXISTS " + MY_DB_TABLE_CONTACTS);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				myDB.close();
			}
		});
		return ButtonDelContacts;
	}

	private View getTextView(Context context) {
		TextView tv = new TextView(context);
		tv.setText("!Diese Funktionen sind noch im Betastadium - Benutzung auf eigene Gefahr!\n" +
				"\nSollte die Zielnetz Anruf-, SMS oder Kontakt-Datenbank beschädigt sein, falsche Einträge (Zielnetze) enthalten oder " +
				"Sie einfach alle Einträge (aus Telefonbuch, Anruf- sowie SMSprotokoll) neu einlesen lassen wollen, können Sie dies hier durchführen.\n" +
				"\n!Achtung!\nWenn Sie die Kontaktdatenbank löschen, verlieren Sie sämtliche getätigten Zielnetzabfragen!" +
				" Die Datenbanken werden geleert und bei Neustart der App wieder gefüllt!");
		return tv;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// positiveResult is ignored because the dialog has no OK button; only the restart flag
		// chooses whether the alert appears.
		if (restart) {
			// the next opening of this dialog asks only after a new drop
			restart = false;
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// setCancelable(false) with a single positive button means the alert stays until
			// "Beenden" is pressed.
			builder.setMessage("Um die Datenbanken neu zu erstellen, wird Zielnetz neu gestartet")
					.setCancelable(false)
					.setPositiveButton("Beenden",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									// The helper's reset runs before MainActivity is started,
									// using the preference's own context for the intent.
									DatabaseHelper.resetTablesChecked();
									context.startActivity(new Intent(getContext(), MainActivity.class));

								}
							});
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}
}
