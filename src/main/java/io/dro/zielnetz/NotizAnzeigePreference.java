/*
 * Lets the user switch automatic contact notes on or off through a dialog with a text and a
 * checkbox, stored under the key "notizen" in the default preferences. onCreateDialogView fills cb
 * and prefs, which onDialogClosed reads on a positive result, so the dialog view has to exist
 * before it closes. isSelected reads a separate private file named after the class, keyed by
 * country and defaulting to true.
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

public class NotizAnzeigePreference extends DialogPreference {

	private static final String TAG = NotizAnzeigePreference.class.getSimpleName();

	public NotizAnzeigePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotizAnzeigePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static boolean isSelected(Context context, Locale l) {
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(l.getCountry(), true);
	}

	private CheckBox cb;
	private SharedPreferences prefs;
	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		// Set before getCheckbox, which reads the saved state from it.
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
		// The box is checked when no value has been saved yet.
		cb.setChecked(prefs.getBoolean("notizen", true));
		return cb;
	}

	private View getTextView(Context context) {
		TextView tv= new TextView(context);
		tv.setText("Sie haben die Möglichkeit, in Ihren Kontakten automatisch eine Notiz anlegen zu lassen, in der die Zielnetze der Nummern des Kontaktes angezeigt werden");
		return tv;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A negative result discards the checkbox change; commit writes synchronously.
		if (positiveResult) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("notizen", cb.isChecked());
			editor.commit();
		}
	}

}
