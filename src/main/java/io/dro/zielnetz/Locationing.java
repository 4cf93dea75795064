/*
 * Maps the SIM's country to names and codes read from text assets, checks for downloaded resources
 * on external storage, and offers a dialog to fetch them. getGSMLocation returns a country name
 * from the mcclist asset. getCountryISO turns such a name into the code after the colon on its
 * mcclist line, and isLanguageInstalled and showAssetLoader build a folder path and a download URL
 * from that code. Each lookup reads its asset line by line and returns at the first line that
 * contains the search text.
 */
package io.dro.zielnetz;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Locationing {
	
	Context mContext;
	protected String server="https://downloads.example";
	
	public Locationing(Context c) {
		mContext = c;
	}
	
	/**
	 * Takes the first three characters of the SIM operator, the mobile country code, and returns
	 * the text between ';' and ':' on the first mcclist line that contains it; with no match or a
	 * read error, the code itself is returned.
	 */
	public String getGSMLocation() {
		mContext.getApplicationContext();
		TelephonyManager tel = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// This runs outside the try, so an operator string shorter than three characters throws to
		// the caller.
		String networkOperator = tel.getSimOperator().substring(0, 3);
		AssetManager am=mContext.getAssets();
		InputStream assetsFile;
		try {
			assetsFile = am.open("mcclist");

		BufferedReader r = new BufferedReader(new InputStreamReader(assetsFile));
	    StringBuilder total = new StringBuilder();
	    String line;
	    while ((line = r.readLine()) != null) {
	        if (line.contains(networkOperator)) {networkOperator=line.substring(line.indexOf(";")+1,line.indexOf(":")); break;}
	        total.append(line);
	    }
	    r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkOperator;
	}

	public boolean isLanguageInstalled(String language) {
		// The folder is named by the code that getCountryISO returns for the given name.
		File langRes = new File(Environment.getExternalStorageDirectory()+"/Zielnetz/Resources/"+getCountryISO(language));
		return langRes.exists() && langRes.isDirectory();
	}

	public String getCountryNameByCountrycode(String cc) {
		AssetManager am=mContext.getAssets();
		InputStream assetFile;
		try {
			// The asset name ends with the device locale's country, so which list is read follows
			// the current locale; the result is the text before ':', or null when nothing matches
			// or the asset can't be opened.
			assetFile = am.open("cclist"+Locale.getDefault().getCountry());
		BufferedReader r = new BufferedReader(new InputStreamReader(assetFile));
	    StringBuilder total = new StringBuilder();
	    String line;
	    while ((line = r.readLine()) != null) {
	        if (line.contains(cc)) {r.close(); return (line.substring(0,line.indexOf(":")));}
	        total.append(line);
	    }
	    r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
    public String getCountryISO(String country) {

		AssetManager am=mContext.getAssets();
		InputStream assetFile;
		try {
			assetFile = am.open("mcclist");
		BufferedReader r = new BufferedReader(new InputStreamReader(assetFile));
	    StringBuilder total = new StringBuilder();
	    String line;
	    while ((line = r.readLine()) != null) {
	        // Returns everything after the first ':' on the first matching line, or null when no
	        // line matches or reading fails.
	        if (line.contains(country)) {r.close(); return (line.substring(line.indexOf(":")+1));}
	        total.append(line);
	    }
	    r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void showAssetLoader(final String location) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.showAssetLoaderTitle)+"\n"+location);
		// Window features must be requested before setContentView, and the icon is set only after
		// show.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		final LinearLayout ll = new LinearLayout(mContext);
		ll.setVerticalScrollBarEnabled(true);
		ll.setOrientation(ll.VERTICAL);
		final TextView tv = new TextView(mContext);
		tv.setText(mContext.getString(R.string.showAssetLoaderText)+" "+location);
		tv.setWidth(240);
		tv.setPadding(2, 0, 2, 6);
		ll.addView(tv);
		final LinearLayout llbutton = new LinearLayout(mContext);
		llbutton.setMinimumWidth(LayoutParams.MATCH_PARENT);
		llbutton.setOrientation(ll.VERTICAL);
		final Button b1= new Button(mContext);
		b1.setText(mContext.getString(R.string.showAssetLoaderButton1));
		final Button b2= new Button(mContext);
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResLoader rl= new ResLoader(mContext.getApplicationContext());
				try {
					// The archive name is the ISO code for the location plus .zip, under
					// /Zielnetz/assets/ on the server.
					if(rl.loadResources(new URL(server+"/Zielnetz/assets/"+getCountryISO(location)+".zip"))){
						tv.setText(R.string.showAssetLoaderTextLoadSucces);
						// On success the download button is removed and only the close button
						// remains; on failure it stays and can be pressed again.
						llbutton.removeView(b1);
						b2.setText(R.string.schliessen);				    
					}
					else{
						tv.setText(R.string.showAssetLoaderTextLoadFail);
						b2.setText(R.string.schliessen);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		llbutton.addView(b1);
		b2.setWidth(b1.getWidth());
		b2.setText(mContext.getString(R.string.ButtonZurück));
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				dialog.dismiss();
				}catch(Exception e){e.printStackTrace();}
			}
		});
		llbutton.addView(b2);
		ll.setVerticalScrollBarEnabled(true);
		dialog.setContentView(ll);
		ll.setVerticalScrollBarEnabled(true);
		ll.addView(llbutton);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.iconmain);
		
		
	}

	
}
