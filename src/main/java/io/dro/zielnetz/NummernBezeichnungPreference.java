/*
 * Dialog preference with a warning text and a checkbox that turns on adding the target network to
 * a mobile number's label, stored as "nummernbezeichnung" in the default preferences.
 * onCreateDialogView builds the text view and checkbox and also sets prefs and cb for
 * onDialogClosed to use when the dialog is confirmed. isSelected reads a separate private file
 * named after the class, keyed by the locale's country.
 */
package io.dro.zielnetz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public class NummernBezeichnungPreference extends DialogPreference {

	private static final String TAG = NummernBezeichnungPreference.class.getSimpleName();

	public NummernBezeichnungPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NummernBezeichnungPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static boolean isSelected(Context context, Locale l) {
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// Missing country entries read as true, unlike the checkbox below.
		return prefs.getBoolean(l.getCountry(), true);
	}

	private CheckBox cb;
	private SharedPreferences prefs;
	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		// Must be set before getCheckbox reads from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		ScrollView v = new ScrollView(context);
		LinearLayout layout= new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		v.addView(layout);
		layout.addView(getTextView(context));
		layout.addView(getCheckbox(context));
		return v;
	}

	private View getCheckbox(Context context) {
		cb=new CheckBox(context);
		cb.setText("aktivieren");
		// Defaults to unchecked, so the label change stays off until the user confirms it.
		cb.setChecked(prefs.getBoolean("nummernbezeichnung", false));
		return cb;
	}

	private View getTextView(Context context) {
		TextView tv= new TextView(context);
		tv.setText("Sie haben die Möglichkeit, in die Bezeichnung einer Handynummer das Zielnetz eintragen zu lassen. \"Mobil\" wird dann in z.B. \"(D1 Congstar) Mobil\" geändert.\n\nACHTUNG:\nDies hat zur Folge, dass manche Programme die auf Ihre Kontakte zugreifen wie z.B. Outlook, die Handynummern nicht mehr erkennen. Nutzen Sie diese Funktion nur, wenn Sie mit keinen dieser externen Programmen arbeiten");
		return tv;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only a confirmed dialog writes the checkbox state; commit saves it synchronously.
		if (positiveResult) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("nummernbezeichnung", cb.isChecked());
			editor.commit();
		}
	}

}
