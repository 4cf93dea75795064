/*
 * Shows an explanatory text and a checkbox in a dialog and stores the checkbox state when the
 * dialog is confirmed. onCreateDialogView builds the view and fills cb and prefs, which
 * onDialogClosed then reads, so saving depends on the dialog view having been built first.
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

/**
 * isSelected reads a private file named after this class, keyed by the locale's country code. The
 * checkbox reads and writes this preference's own key ("kostenloseNummernAnzeige") in the default
 * preferences.
 */
public class KostenloseNummernAnzeigePreference extends DialogPreference {

	private static final String TAG = KostenloseNummernAnzeigePreference.class.getSimpleName();

	public KostenloseNummernAnzeigePreference(
			Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A country with no stored entry counts as selected.
	 */
	public static boolean isSelected(Context context, Locale l) {
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(l.getCountry(), true);
	}

	private CheckBox cb;
	private SharedPreferences prefs;

	protected View onCreateDialogView() {
		Context context = getContext();
		// prefs must be set before getCheckbox runs, because the checkbox reads its first state
		// from it.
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
		// Keys with no saved value show as checked.
		cb.setChecked(prefs.getBoolean(getKey(), true));
		return cb;
	}

	private View getTextView(Context context) {
		TextView tv= new TextView(context);
		tv.setText("Sie haben die Möglichkeit, in Ihren Kontakten automatisch eine Notiz anlegen zu lassen, in der die Zielnetze der Nummern des Kontaktes angezeigt werden");
		return tv;
	}

	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling leaves the stored value as it was; commit writes synchronously.
		if (positiveResult) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getKey(), cb.isChecked());
			editor.commit();
		}
	}

}
