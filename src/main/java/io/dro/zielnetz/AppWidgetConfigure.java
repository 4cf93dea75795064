/*
 * Activity that lets the user set up one home-screen widget instance: which of six networks it
 * shows, an SMS or minutes mode, a white or coloured icon set and a background transparency step.
 * onCreate binds the views and reads the widget id from the launching intent. It then fills the
 * controls from that widget's preferences through loadPref and refreshes the preview. Each
 * checkbox, design button or transparency button redraws the preview at once. The selection lives
 * in static fields shared by the instance code and the static savePref and loadPref, so the fields
 * keep their values between openings in one process and must be bound before either method runs.
 * The save button stores the settings, redraws the widget, sends update broadcasts and returns
 * RESULT_OK with the widget id.
 */
package io.dro.zielnetz;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.Toast;

public class AppWidgetConfigure extends Activity {

	
    /**
     * Static so that the static savePref and loadPref can read and set the checkboxes;
     * widgetConfig points them at the views of the instance that called it last.
     */
    static CheckBox CBgesamt;
    static CheckBox CBd1;
    static CheckBox CBd2;
    static CheckBox CBep;
    static CheckBox CBo2;
    static CheckBox CBfn;
	/**
	 * Checked means SMS mode, which is stored as "Sms"; otherwise "Min" is stored.
	 */
	static RadioButton SMSorMIN;
    Button buttonDesignL;
    Button buttonDesignR;
    Button ButtonTransL;
    Button ButtonTransR;
    /**
     * Preview icons, one per network, bound by setVorschauPadding and setWidgetCells; the design
     * listener uses them, so they must be bound before any design click.
     */
    ImageView ImageViewVorschauGE;
    ImageView ImageViewVorschauD1;
    ImageView ImageViewVorschauD2;
    ImageView ImageViewVorschauEP;
    ImageView ImageViewVorschauO2;
    ImageView ImageViewVorschauFN;

    /**
     * True selects the white icon set, stored as style "white", and false the coloured one; each
     * design button press flips it.
     */
    static Boolean WidgetConfigDesignChanged = false;
	/**
	 * Number of checked networks as counted by the last setWidgetCells; savePref stores it
	 * unchanged.
	 */
	static int clickedNetze = 6;
	/**
	 * Transparency step from -2 to 2: 0 keeps the background chosen for the network count, plus or
	 * minus 1 the transparent one, plus or minus 2 the empty one.
	 */
	static int backGroundtyp = 0;
	
	Button configOkButton;
	/**
	 * Widget id from the launching intent; it stays 0, the value of
	 * AppWidgetManager.INVALID_APPWIDGET_ID, when the extra is absent. It is the suffix of every
	 * preference key.
	 */
	int mAppWidgetId = 0;
    private static final String PREFS_NAME = "io.dro.zielnetz.ZielnetzWidgetProvider";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set first so that leaving by any route other than the save button reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config_layout);

        // Must run before loadPref, which sets the static checkboxes bound here.
        widgetConfig();

		configOkButton = (Button)findViewById(R.id.save_button);
		configOkButton.setOnClickListener(configOkButtonOnClickListener);
		
		// Bound before loadPref, which may check it.
		SMSorMIN = (RadioButton)findViewById(R.id.radioSms);

		buttonDesignL = (Button)findViewById(R.id.buttonDesignL);
		buttonDesignL.setOnClickListener(designButtonOnClickListener);
        buttonDesignR = (Button)findViewById(R.id.buttonDesignR);
        buttonDesignR.setOnClickListener(designButtonOnClickListener);

        ButtonTransR = (Button)findViewById(R.id.ButtonTransR);
        ButtonTransR.setOnClickListener(transButtonOnClickListener);
        ButtonTransL = (Button)findViewById(R.id.ButtonTransL);
        ButtonTransL.setOnClickListener(transButtonOnClickListener);
		
		//letztes Intent erfassen
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
        // Fills checkboxes, style flag and transparency step from this widget id's keys; an id
        // with no saved keys gets all networks checked and the white style.
        loadPref(this, mAppWidgetId);
        
        //toggle in Vorschau um Design zu übernehmen.
        buttonDesignL.performClick();
        buttonDesignL.performClick();
        // Applies the loaded checkbox states and background to the preview and recounts
        // clickedNetze.
        setWidgetCells();

	}

	/**
	 * Binds the six network checkboxes, makes each one redraw the preview when clicked, and sets
	 * the preview background from backGroundtyp. Step 0 has no case, so the layout's background
	 * stays. Because loadPref runs later, backGroundtyp may still hold the value from an earlier
	 * opening at this point.
	 */
	private void widgetConfig(){
    	CBgesamt = (CheckBox) findViewById(R.id.checkBoxGesamt);
        CBd1 = (CheckBox) findViewById(R.id.checkBoxD1);
        CBd2 = (CheckBox) findViewById(R.id.checkBoxD2);
        CBep = (CheckBox) findViewById(R.id.checkBoxEp);
        CBo2 = (CheckBox) findViewById(R.id.checkBoxO2);
        CBfn = (CheckBox) findViewById(R.id.checkBoxFestnetz);
        // Also binds the preview icon fields. Padded for all six networks, as in a fresh process:
        // the static clickedNetze may still hold 0 from a widget saved without networks.
        setVorschauPadding(6);

        CBgesamt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });
        CBd1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });
        CBd2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });
        CBep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });
        CBo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });
        CBfn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              setWidgetCells();
            }
        });

        ImageView widgetCells = (ImageView)findViewById(R.id.imageViewVorschau);
        switch (backGroundtyp) {
            case (-2):
                widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                break;
            case (-1):
                widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                break;
            case (1):
                widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                break;
            case (2):
                widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                break;
        }

	}

	/**
	 * Recounts the checked networks and shows only their preview icons. For three or more it picks
	 * the background for that count, which a nonzero backGroundtyp then replaces with the
	 * transparent or empty one, and it updates the padding. Below three it only shows a toast and
	 * leaves background and padding as they were.
	 */
	void setWidgetCells(){

        ImageView widgetCells = (ImageView)findViewById(R.id.imageViewVorschau);
        // Reset so the six checks below give the exact count; savePref stores this value.
        clickedNetze = 0;
		ImageViewVorschauGE = (ImageView)findViewById(R.id.ImageViewVorschauGE);
		ImageViewVorschauD1 = (ImageView)findViewById(R.id.ImageViewVorschauD1);
		ImageViewVorschauD2 = (ImageView)findViewById(R.id.ImageViewVorschauD2);
		ImageViewVorschauEP = (ImageView)findViewById(R.id.ImageViewVorschauEP);
		ImageViewVorschauO2 = (ImageView)findViewById(R.id.ImageViewVorschauO2);
        ImageViewVorschauFN = (ImageView)findViewById(R.id.ImageViewVorschauFN);

        ImageViewVorschauGE.setVisibility(View.GONE);
        if (CBgesamt.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauGE.setVisibility(View.VISIBLE);
        }
        ImageViewVorschauD1.setVisibility(View.GONE);
        if (CBd1.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauD1.setVisibility(View.VISIBLE);
        }
        ImageViewVorschauD2.setVisibility(View.GONE);
        if (CBd2.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauD2.setVisibility(View.VISIBLE);
        }
        ImageViewVorschauEP.setVisibility(View.GONE);
        if (CBep.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauEP.setVisibility(View.VISIBLE);
        }
        ImageViewVorschauO2.setVisibility(View.GONE);
        if (CBo2.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauO2.setVisibility(View.VISIBLE);
        }
        ImageViewVorschauFN.setVisibility(View.GONE);
        if (CBfn.isChecked()) {
        	clickedNetze ++;
            ImageViewVorschauFN.setVisibility(View.VISIBLE);
        }

        if (clickedNetze < 3){
        	Toast t = Toast.makeText(this, "Bitte mindestens 2 Netz auswählen", 3000);
	    	t.show();}
        else{
        	// Example: four checked with backGroundtyp 0 keeps background_4x1x4, while
        	// backGroundtyp -1 replaces it with background_4x1x6_trans.
        	if (clickedNetze ==6) widgetCells.setBackgroundResource(R.drawable.background_4x1x6);
        	if (clickedNetze ==5) widgetCells.setBackgroundResource(R.drawable.background_4x1x5);
        	if (clickedNetze ==4) widgetCells.setBackgroundResource(R.drawable.background_4x1x4);
        	if (clickedNetze ==3) widgetCells.setBackgroundResource(R.drawable.background_4x1x3);
        	if (clickedNetze ==2) widgetCells.setBackgroundResource(R.drawable.background_4x1x2);

            switch (backGroundtyp) {
                case (-2):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                    break;
                case (-1):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                    break;
                case (1):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                    break;
                case (2):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                    break;
            }
        	// Spreads the visible icons over the preview width for the new count.
        	setVorschauPadding (clickedNetze);
        }
	}
	
	/**
	 * Gives every preview icon the same left and right padding so the given number of icons spread
	 * across the preview. The parameter shadows the static field of the same name.
	 */
	void setVorschauPadding(int clickedNetze){

        ImageView imageViewVorschau = (ImageView)findViewById(R.id.imageViewVorschau);

        int width = imageViewVorschau.getWidth();
        // Before the first layout pass the view reports a width of 0, so the display width is used
        // instead.
        if (width == 0) {
         	Display display = getWindowManager().getDefaultDisplay();
         	width = display.getWidth();
         }
		// Each icon's share of the width, width/n, loses 32 for the icon and 120/n as a margin,
		// and the rest is halved for the two sides; 120/n is integer division done before the
		// rounding. Example: width 480 and n 6 give ((480-192)/6 - 20)/2 = (48-20)/2 = 14, and n 4
		// gives (88-30)/2 = 29.
		int abstand = ((width - (clickedNetze*32))/clickedNetze - (Math.round(120/clickedNetze)))/2;
		Log.e("Viewwidth:"+String.valueOf(width),"abstand:"+String.valueOf(abstand));
        

		ImageViewVorschauGE = (ImageView)findViewById(R.id.ImageViewVorschauGE);
		ImageViewVorschauD1 = (ImageView)findViewById(R.id.ImageViewVorschauD1);
		ImageViewVorschauD2 = (ImageView)findViewById(R.id.ImageViewVorschauD2);
		ImageViewVorschauEP = (ImageView)findViewById(R.id.ImageViewVorschauEP);
		ImageViewVorschauO2 = (ImageView)findViewById(R.id.ImageViewVorschauO2);
		ImageViewVorschauFN = (ImageView)findViewById(R.id.ImageViewVorschauFN);

        ImageViewVorschauGE.setPadding(abstand,0,abstand,0);
        ImageViewVorschauD1.setPadding(abstand,0,abstand,0);
        ImageViewVorschauD2.setPadding(abstand,0,abstand,0);
        ImageViewVorschauEP.setPadding(abstand,0,abstand,0);
        ImageViewVorschauO2.setPadding(abstand,0,abstand,0);
        ImageViewVorschauFN.setPadding(abstand,0,abstand,0);
        
        
		
	}
	
	/**
	 * Save handler: stores the settings under this widget's id, redraws the widget, sends update
	 * broadcasts and returns the id with RESULT_OK, which the host needs to accept the
	 * configuration.
	 */
	private View.OnClickListener configOkButtonOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
            final Context context = AppWidgetConfigure.this;
            // Runs first so that the preferences, written synchronously by commit, are stored
            // before the widget is redrawn.
            savePref(context, mAppWidgetId);

			// It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            try{
                // Any exception from the redraw is printed and ignored, so saving and closing
                // still go ahead.
                ZielnetzWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);
            }catch (Exception e){e.printStackTrace();}

            if (getIntent().getAction().equals("WIDGET_CONFIG_CHANGED")) {
                Intent updateIntent = new Intent();
                updateIntent.setAction("WIDGET_Config_UPDATE");
                updateIntent.putExtra("quelle", "statistikRecreateStats");
                sendBroadcast(updateIntent);
            }else{
                Intent updateIntent = new Intent();
                updateIntent.setAction("WIDGET_Config_UPDATE");
                updateIntent.putExtra("quelle", "statistikRecreateStats");
                sendBroadcast(updateIntent);
            }
            // 3x1x3-Widgets wieder im eigenen Layout zeichnen
            sendBroadcast(new Intent("ZielnetzWidget_3x1x3_UPDATE").putExtra("quelle", "statistikRecreateStats"));

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            Log.e("SaveWidgetID:",String.valueOf(mAppWidgetId));
            setResult(RESULT_OK, resultValue);
            finish();
		}
    };



    /**
     * Each press of either design button switches between the white and coloured icon sets and
     * flips WidgetConfigDesignChanged to match, so after a press the flag names the icons now
     * shown.
     */
    private View.OnClickListener designButtonOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (WidgetConfigDesignChanged == false){
             ImageViewVorschauGE.setBackgroundDrawable(null);
             ImageViewVorschauGE.setImageResource(R.drawable.sum_white);
             ImageViewVorschauD1.setImageResource(R.drawable.d1_white_30px);
             ImageViewVorschauD2.setImageResource(R.drawable.d2_white_30px);
             ImageViewVorschauEP.setImageResource(R.drawable.ep_white_30px);
             ImageViewVorschauO2.setImageResource(R.drawable.o2_white_30px);
             ImageViewVorschauFN.setImageResource(R.drawable.festnetz_white_32px);

             WidgetConfigDesignChanged = true;
            }else{
            	ImageViewVorschauGE.setBackgroundDrawable(null);
                ImageViewVorschauGE.setImageResource(R.drawable.sum);
                ImageViewVorschauD1.setImageResource(R.drawable.d1_32px);
                ImageViewVorschauD2.setImageResource(R.drawable.d2_32px);
                ImageViewVorschauEP.setImageResource(R.drawable.ep2_32px);
                ImageViewVorschauO2.setImageResource(R.drawable.o2_32px);
                ImageViewVorschauFN.setImageResource(R.drawable.festnetz_32px);

                WidgetConfigDesignChanged = false;
            }
        }
    };



    /**
     * Moves backGroundtyp by the tag of the pressed view, "plus" up and "minus" down, wraps to 0
     * past either end, and shows the matching preview background. Example: 2 plus gives 3, which
     * wraps to 0, and -2 minus also wraps to 0. A view with any other tag only redraws the current
     * step.
     */
    private View.OnClickListener transButtonOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Log.e("OnClickListener",String.valueOf(v.getTag()));
            ImageView widgetCells = (ImageView)findViewById(R.id.imageViewVorschau);
            if (String.valueOf(v.getTag()).equals("plus")){
                backGroundtyp++;
                if (backGroundtyp>2) {backGroundtyp=0;}
            }
            else if (String.valueOf(v.getTag()).equals("minus")){
                backGroundtyp--;
                if (backGroundtyp<-2) {backGroundtyp=0;}
            }
            Log.e("OnClickListener",String.valueOf(backGroundtyp));

            switch (backGroundtyp) {
                case (-2):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                    break;
                case (-1):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                    break;
                case (0):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6);
                    break;
                case (1):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_trans);
                    break;
                case (2):
                    widgetCells.setBackgroundResource(R.drawable.background_4x1x6_leer);
                    break;
            }
        }
    };

    /**
     * Writes every setting under its name plus the widget id, so each widget keeps its own set;
     * for id 42 the first key is PREF_clickedNetze42. The static views must already be bound, and
     * commit writes synchronously before it returns.
     */
    static void savePref(Context context, int mAppWidgetId) {

    	SharedPreferences.Editor pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    	pref.putInt("PREF_clickedNetze" + mAppWidgetId, clickedNetze);
        pref.putBoolean("PREF_CBgesamt" + mAppWidgetId, CBgesamt.isChecked());
        pref.putBoolean("PREF_CBd1" + mAppWidgetId, CBd1.isChecked());
        pref.putBoolean("PREF_CBd2" + mAppWidgetId, CBd2.isChecked());
        pref.putBoolean("PREF_CBep" + mAppWidgetId, CBep.isChecked());
        pref.putBoolean("PREF_CBo2" + mAppWidgetId, CBo2.isChecked());
        pref.putBoolean("PREF_CBfn" + mAppWidgetId, CBfn.isChecked());
        Log.e("SMSorMIN.isChecked()",String.valueOf(SMSorMIN.isChecked()));
        if (SMSorMIN.isChecked()) pref.putString("PREF_SMSorMIN" + mAppWidgetId, "Sms");
        else pref.putString("PREF_SMSorMIN" + mAppWidgetId, "Min");
        // The style value follows the icons shown: white when the flag is true, coloured
        // otherwise.
        if (WidgetConfigDesignChanged) pref.putString("PREF_Style"  + mAppWidgetId, "white");
        else pref.putString("PREF_Style"  + mAppWidgetId, "coloured");
        pref.putInt("PREF_TransparencyStyle" + mAppWidgetId, backGroundtyp);

        pref.commit();
    }

    /**
     * Reads one widget id's settings into the static views and fields; missing keys give checked
     * networks, step 0 and the white style.
     */
    static void loadPref(Context context, int mAppWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getBoolean("PREF_CBgesamt" + mAppWidgetId, true))CBgesamt.setChecked(true);
        else CBgesamt.setChecked(false);
        if (settings.getBoolean("PREF_CBd1" + mAppWidgetId, true))CBd1.setChecked(true);
        else CBd1.setChecked(false);
        if (settings.getBoolean("PREF_CBd2" + mAppWidgetId, true))CBd2.setChecked(true);
        else CBd2.setChecked(false);
        if (settings.getBoolean("PREF_CBep" + mAppWidgetId, true))CBep.setChecked(true);
        else CBep.setChecked(false);
        if (settings.getBoolean("PREF_CBo2" + mAppWidgetId, true))CBo2.setChecked(true);
        else CBo2.setChecked(false);
        if (settings.getBoolean("PREF_CBfn" + mAppWidgetId, true))CBfn.setChecked(true);
        else CBfn.setChecked(false);
        backGroundtyp = settings.getInt("PREF_TransparencyStyle" + mAppWidgetId, 0);
        if (settings.getString("PREF_Style" + mAppWidgetId,"white").equals("white"))WidgetConfigDesignChanged = true;
        else WidgetConfigDesignChanged = false;
        // SMSorMIN is only ever checked here, never unchecked, so for "Min" it keeps the state the
        // layout gives it.
        if (settings.getString("PREF_SMSorMIN" + mAppWidgetId,"Min").equals("Sms")) SMSorMIN.setChecked(true);
    }

    /**
     * Returning true marks back and home as handled, so the default back handling that would close
     * the activity does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }else return super.onKeyDown(keyCode, event);
    }

}
