/*
 * A settings dialog for a start day and time and an end day and time. When the dialog view is
 * built, two day spinners and two 24-hour time pickers are created and filled from the default
 * shared preferences. A positive close writes all four values back, with times as "HHmm" strings.
 * The getters re-read those strings. isSelected reads a separate private store named after the
 * class.
 */
package io.dro.zielnetz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

public class WeFlatZeitPreference extends DialogPreference {
	private static final String TAG = WeFlatZeitPreference.class.getSimpleName();
	/**
	 * Assigned only in onCreateDialogView; the get methods and onDialogClosed dereference it, so
	 * they rely on that call having run first.
	 */
	private SharedPreferences prefs;

	public WeFlatZeitPreference(final Context context,
			final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public WeFlatZeitPreference(final Context context,
			final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
	}

	/**
	 * Reads a store other than the dialog's, keyed by the locale's country code (e.g. "DE"); a
	 * missing key counts as selected.
	 */
	public static boolean isSelected(final Context context, final Locale locale) {
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(locale.getCountry(), true);
	}

	/**
	 * Set by the get methods below and read back in onDialogClosed when saving.
	 */
	private TimePicker TPs;
	private TimePicker TPe;
	private Spinner SPe;
	private Spinner SPs;

	@Override
	protected View onCreateDialogView() {

		Context context = getContext();
		// Must be set before the get methods are called further down, since each of them reads
		// prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		final ScrollView scrollView = new ScrollView(context);
		final LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout llayoutZeiten = new LinearLayout(context);
		llayoutZeiten.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout llayoutStart = new LinearLayout(context);
		llayoutStart.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout llayoutEnde = new LinearLayout(context);
		llayoutEnde.setOrientation(LinearLayout.VERTICAL);

		// The text goes on top, then one row holding a start column and an end column, each with
		// its day spinner above its time picker.
		llayout.addView(getTextView(context));
		
		llayoutStart.addView(getSPs(context));
		llayoutStart.addView(getTPs(context));
		llayoutEnde.addView(getSPe(context));
		llayoutEnde.addView(getTPe(context));
		llayoutZeiten.addView(llayoutStart);
		llayoutZeiten.addView(llayoutEnde);
		llayout.addView(llayoutZeiten);
		scrollView.addView(llayout);
		return scrollView;
	}

	private View getTextView(Context context) {
		TextView tv = new TextView(context);
		tv.setText("gilt Ihr Wochenendtarif?\n");
		return tv;
	}

	public TimePicker getTPs(Context context) {
		TPs = new TimePicker(context);
		TPs.setIs24HourView(true);
		try{
			// The first two characters are the hour, e.g. "2230" gives 22. The default "0" is too
			// short, so substring throws and the catch sets 0.
			TPs.setCurrentHour(Integer.valueOf(prefs.getString("WeFlatStartZeit", "0").substring(0, 2)));
		}catch(Exception e){
			TPs.setCurrentHour(0);
		}
		try{
			// The rest of the string is the minutes: "2230" gives 30, and "0" throws and falls
			// back to 0.
			TPs.setCurrentMinute(Integer.valueOf(prefs.getString("WeFlatStartZeit", "0").substring(2)));
		}catch(Exception e){
			TPs.setCurrentMinute(0);
		}
		return TPs;
	}

	public void setTPs(TimePicker tPs) {
		this.TPs = tPs;
	}

	public TimePicker getTPe(Context context) {
		TPe = new TimePicker(context);
		TPe.setIs24HourView(true);
		try {
			// Without a stored value, "23" parses to 23. For minutes, "59".substring(2) is empty,
			// so parsing fails and the catch still sets 59.
			TPe.setCurrentHour(Integer.valueOf(prefs.getString("WeFlatEndeZeit", "23").substring(0,2)));
		} catch(Exception e) {
			TPe.setCurrentHour(23);
		}
		try {
			TPe.setCurrentMinute(Integer.valueOf(prefs.getString("WeFlatEndeZeit", "59").substring(2)));
		} catch (Exception e) {
			TPe.setCurrentMinute(59);
		}
		return TPe;
	}

	public void setTPe(TimePicker tPe) {
		this.TPe = tPe;
	}

	public Spinner getSPs(Context context) {
		SPs = new Spinner(context);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            context, R.array.WEtage, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    SPs.setAdapter(adapter);
	    // The match is on the exact stored text, so a saved day must equal an entry of
	    // R.array.WEtage to be reselected.
	    SPs.setSelection(adapter.getPosition(prefs.getString("WeFlatStartTag", "Samstag")));
		return SPs;
	}

	public Spinner getSPe(Context context) {
		SPe = new Spinner(context);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            context, R.array.WEtage, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    SPe.setAdapter(adapter);
	    SPe.setSelection(adapter.getPosition(prefs.getString("WeFlatEndeTag", "Sonntag")));
		return SPe;
	}

	@Override
	protected void onDialogClosed(final boolean result) {
		// Only a positive close saves; any other close leaves the stored values as they were.
		if (result) {
			SharedPreferences.Editor editor = prefs.edit();
			Log.e("onDialogClosed", SPs.getSelectedItem().toString());
			// The displayed item text is stored, which is what getSPs and getSPe later look up by
			// position.
			editor.putString("WeFlatStartTag", SPs.getSelectedItem().toString());
			editor.commit();
			editor.putString("WeFlatEndeTag", SPe.getSelectedItem().toString());
			editor.commit();
			// times are stored as "HHmm"; adding 100 and dropping the first digit pads to two digits
			editor.putString("WeFlatStartZeit", String.valueOf(TPs.getCurrentHour()+100).substring(1)+String.valueOf(TPs.getCurrentMinute()+100).substring(1));
			editor.commit();
			// For example, 7:05 gives "107" and "105", which become "07" and "05", so "0705" is
			// stored and getTPe splits it at index 2.
			editor.putString("WeFlatEndeZeit", String.valueOf(TPe.getCurrentHour()+100).substring(1)+String.valueOf(TPe.getCurrentMinute()+100).substring(1));
			editor.commit();
		}
	}

}
