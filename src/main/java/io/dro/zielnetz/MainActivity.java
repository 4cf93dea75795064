package io.dro.zielnetz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Startbildschirm: oeffnet Statistik und Einstellungen, legt die Datenbank an, startet den
 * ServiceController und bietet die Laenderdaten an
 */
public class MainActivity extends Activity {

	private static Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// vor allem anderen, DatabaseHelper oeffnet die db mit diesem Context
		appContext = getApplicationContext();
		setContentView(R.layout.main);
		findViewById(R.id.buttonStatistik).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Statistik.class));
			}
		});
		findViewById(R.id.buttonEinstellungen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Einstellungen.class));
			}
		});
		// Konto-Id fuer den Zielnetz Server ("timestamp")
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getString("AndId", null) == null)
			prefs.edit().putString("AndId", String.valueOf(System.currentTimeMillis())).commit();
		// legt ZIELNETZDB an und fuellt sie beim ersten Start
		DatabaseHelper.getInstance();
		startService(new Intent(this, ServiceController.class));
		Locationing locationing = new Locationing(this);
		try {
			String location = locationing.getGSMLocation();
			if (!locationing.isLanguageInstalled(location))
				locationing.showAssetLoader(location);
		} catch (Exception e) {
			// ohne SIM-Betreiber kein Land, die App startet trotzdem
			e.printStackTrace();
		}
	}

	public static Context getAppContext() {
		return appContext;
	}
}
