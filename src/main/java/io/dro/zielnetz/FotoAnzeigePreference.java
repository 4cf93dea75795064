/*
 * Builds a settings dialog for putting network symbols into contact photos and for restoring the
 * photos. The user first picks a colour with the radio buttons, which stores "NetzfarbeInPhoto"
 * and enables the insert button. The insert button writes "foto" true and the restore button
 * writes "foto" false, and each button enables the other. Progress travels back through the
 * default SharedPreferences: the keys "AnzahlKontakte", "aktuelleFotoId" and "Fotosfertig" set the
 * maximum, the progress and the closing of a progress dialog. Each click also starts a thread with
 * its own Looper, whose Handler is kept in a field and quit on the next click or in onDismiss.
 */
package io.dro.zielnetz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class FotoAnzeigePreference extends DialogPreference {

	private static final String TAG = FotoAnzeigePreference.class.getSimpleName();
	private ProgressDialog myProgressDialogFoto;
	private SharedPreferences prefs;
	private RadioButton RBwhite, RBcolour;
	private RadioGroup RG;
	private Button BTset,BTreset;
	private SharedPreferences.OnSharedPreferenceChangeListener oSPL;

	Handler handler = null;

	public FotoAnzeigePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}
	public FotoAnzeigePreference(final Context context, final AttributeSet attrs,final int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Reads a separate preferences file named after this class, not the default one, keyed by the
	 * locale's country code; a country with no stored entry counts as selected (default true).
	 */
	public static boolean isSelected(final Context context, final Locale locale) {
		final SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return prefs.getBoolean(locale.getCountry(), true);
	}

	@Override
	protected View onCreateDialogView() {
		final Context context = getContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		final ScrollView v = new ScrollView(context);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		v.addView(layout);

		layout.addView(getTextView1(context));
		layout.addView(getRG(context));
		layout.addView(getTextView2(context));
		layout.addView(getResetButton(context));
		layout.addView(getTextViewSetzen(context));
		layout.addView(getSetzenButton(context));
		
		
		// Only the three keys below are handled; every other key is ignored. Example: a write of
		// AnzahlKontakte = 250 sets the maximum to 250, and a later aktuelleFotoId = 100 shows 100
		// of 250. The defaults 1000 and 10 apply only when the key reads back empty. The values
		// are read from prefs, which is the same default preferences object that was registered.
		oSPL = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences sharedPreferences, final String key) {

				if(key.equals("AnzahlKontakte")){
					myProgressDialogFoto.setMax(prefs.getInt("AnzahlKontakte", 1000));
				}

				if(key.equals("Fotosfertig")){
					myProgressDialogFoto.dismiss();
				}

				if(key.equals("aktuelleFotoId")){
					myProgressDialogFoto.setProgress(prefs.getInt("aktuelleFotoId", 10));
				}

			}


		};

		// Registered each time the dialog view is created and unregistered in onDismiss, so it
		// receives progress only while this dialog is open.
		prefs.registerOnSharedPreferenceChangeListener(oSPL);

		return v;
	}


	public RadioGroup getRG(final Context context){
		RG = new RadioGroup(context);
		RG.addView(getRBcolour(context));
		RG.addView(getRBwhite(context));
		RG.setOrientation(LinearLayout.VERTICAL);
		RG.setPadding(10, 0, 0, 15);

		return RG;
	}

	public RadioButton getRBwhite(final Context context){
		RBwhite = new RadioButton(context);
		RBwhite.setText("weiß");
		RBwhite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The insert button is re-enabled on every colour choice unless photos are already
				// marked as done, in which case it stays disabled with the "bereits eingefügt"
				// text.
				BTset.setText("Einfügen");
				BTset.setEnabled(true);

				if(prefs.getBoolean("foto", false)){
					BTset.setEnabled(false);
					BTset.setText("(Einfügen) - bereits eingefügt");

				}

				final SharedPreferences.Editor editor = prefs.edit();
				// The stored value is the German label text itself ("weiß" here, "farbig" in the
				// other button), and commit writes it synchronously.
				editor.putString("NetzfarbeInPhoto", "weiß");
				editor.commit();


			}
		});

		return RBwhite;
	}

	public RadioButton getRBcolour(final Context context){
		RBcolour = new RadioButton(context);
		RBcolour.setText("farbig");

		RBcolour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				BTset.setText("Einfügen");
				BTset.setEnabled(true);

				if(prefs.getBoolean("foto", false)){
					BTset.setEnabled(false);
					BTset.setText("(Einfügen) - bereits eingefügt");

				}

				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("NetzfarbeInPhoto", "farbig");
				editor.commit();


			}
		});


		return RBcolour;
	}

	private View getResetButton(final Context context){
		BTreset = new Button(context);
		BTreset.setText("Wiederherstellen");
		// The restore button is enabled at creation only when "foto" is true, so it is available
		// only after an insert.
		BTreset.setEnabled(false);

		if(prefs.getBoolean("foto", false)){
			BTreset.setEnabled(true);
		}

		BTreset.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Swaps the button states before any work starts: restore becomes disabled and
				// insert becomes available again.
				BTreset.setEnabled(false);
				BTset.setEnabled(true);
				BTset.setText("Einfügen");
				
				myProgressDialogFoto = new ProgressDialog(v.getContext(),ProgressDialog.THEME_TRADITIONAL);
				myProgressDialogFoto.setCancelable(false);
				myProgressDialogFoto.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				myProgressDialogFoto.setTitle("Stelle Fotos wieder her - bitte warten");
				
				
				// the looper of an earlier click ends, onDismiss quits only the last one
				try {
					handler.getLooper().quit();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				// Starts a thread with its own Looper. Looper.loop() blocks until onDismiss or the
				// next click quits that looper through handler.
				new Thread() {
					@Override
					public void run() {
						try {
							Looper.prepare();
							handler = new Handler();
							
							Looper.loop();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}.start();				
				// on the main thread, which also dismisses it when "Fotosfertig" comes
				myProgressDialogFoto.show();
				
				
				// Writing "foto" false with commit is what notifies the registered preference
				// listeners that a restore was asked for.
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("foto", false);
				editor.commit();

				Toast.makeText(v.getContext(), "Fotos werden wiederhergestellt", Toast.LENGTH_LONG).show();


			}
		});

		return BTreset;
	}

	private View getSetzenButton(final Context context) {
		
		BTset = new Button(context);
		// Disabled below and labelled to ask for a colour first; only a radio button click enables
		// it.
		BTset.setText("(Einfügen) - erst Farbe wählen");
		BTset.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				
				myProgressDialogFoto = new ProgressDialog(v.getContext(),ProgressDialog.THEME_TRADITIONAL);
				myProgressDialogFoto.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				myProgressDialogFoto.setCancelable(false);
				myProgressDialogFoto.setTitle("Füge Netzsymbole ein - bitte warten");
				
				
				// the looper of an earlier click ends, onDismiss quits only the last one
				try {
					handler.getLooper().quit();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				new Thread() {
					@Override
					public void run() {
						try {
							Looper.prepare();
							handler = new Handler();
							
							Looper.loop();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}.start();				
				// on the main thread, which also dismisses it when "Fotosfertig" comes
				myProgressDialogFoto.show();

				final SharedPreferences.Editor editor = prefs.edit();
				// Writing "foto" true is the insert counterpart of the restore write; both clicks
				// use the same progress keys.
				editor.putBoolean("foto", true);
				editor.commit();

				Toast.makeText(v.getContext(), "Netzsymbole werden in Kontaktfotos eingefügt", Toast.LENGTH_LONG).show();

				// After an insert, a second insert stays blocked and restore becomes possible,
				// which mirrors the restore click.
				BTset.setEnabled(false);
				BTset.setText("(Einfügen) - bereits eingefügt");
				BTreset.setEnabled(true);



			}
		});
		BTset.setEnabled(false);
		return BTset;
	}

	private View getTextView1(final Context context) {
		final TextView tv = new TextView(context);
		tv.setText("Diese Funktion ist noch im Beta Stadium. Evtl. können Kontaktfotos verloren gehen, daher bitte vorher Kontakt-Backup machen!\n\nfarbige oder weiße Symbole?");
		tv.setPadding(10, 15, 0, 3);

		return tv;
	}

	private View getTextView2(final Context context) {
		final TextView tv = new TextView(context);
		tv.setText("Orginal Kontaktfotos (ohne Netzsymbole) wiederherstellen?");
		tv.setPadding(10, 15, 0, 3);

		return tv;
	}
	
	private View getTextViewSetzen(final Context context) {
		final TextView tv = new TextView(context);
		tv.setText("Netzsymbole in Kontaktfotos einfügen?");
		tv.setPadding(10, 15, 0, 3);

		return tv;
	}

	/**
	 * Empty because every choice is already written to preferences when its button or radio button
	 * is clicked.
	 */
	@Override
	protected void onDialogClosed(final boolean positiveResult) {

	}


	public void onActivityDestroy() {
		Log.e("onActivityDestroy", "onActivityDestroy:");
		super.onActivityDestroy();
	}

	/**
	 * Unregisters the progress listener and quits the looper of the last started thread. The catch
	 * covers the case where no insert or restore was clicked and handler is null.
	 */
	public void onDismiss(DialogInterface dialog) {
		Log.e("onDismiss", "onDismiss:");
		prefs.unregisterOnSharedPreferenceChangeListener(oSPL);
		try {
			handler.getLooper().quit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		super.onDismiss(dialog);
	}

	/**
	 * Like the overrides below it, this only calls the superclass implementation.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
	}
	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}
	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}

	@Override
	protected void onPrepareForRemoval() {
		super.onPrepareForRemoval();
	}

}
