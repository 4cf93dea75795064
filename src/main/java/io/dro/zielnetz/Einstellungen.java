/*
 * Settings activity that, on creation, registers the com.nullwire.trace exception handler with a
 * report address and then builds its list from the preferences XML resource.
 */
package io.dro.zielnetz;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.nullwire.trace.ExceptionHandler;

public class Einstellungen extends PreferenceActivity{

	Intent ZielnetzService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExceptionHandler.register(this, "http://trace.example/Zielnetz/trace.php");
		addPreferencesFromResource(R.xml.preferences);
	}
}
