/*
 * Service that binds, when created, to the market billing service through its action intent and
 * keeps the interface it returns in mService; it offers no binding of its own, since onBind
 * returns null.
 */
package io.dro.zielnetz;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

public class BillingService extends Service implements ServiceConnection{

	IMarketBillingService mService;
	
	public BillingService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	    try {
	        // BIND_AUTO_CREATE starts the billing service if needed; a false result or a
	        // SecurityException is only logged, and mService stays null.
	        boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, BIND_AUTO_CREATE);
	        if (bindResult) {
	            Log.i("Billing", "Service bind successful.");
	            }
	        else
	            {
	        	Log.e("Billing", "Could not bind to the MarketBillingService.");
	            }
	        } 
	    catch (SecurityException e) 
	        {
	        Log.e("Billing", "Security exception: " + e);
            }
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    Log.i("Billing", "MarketBillingService connected.");
	    // Wraps the raw binder in an IMarketBillingService proxy for calls into the billing
	    // service.
	    mService = IMarketBillingService.Stub.asInterface(service);
	    }
	    
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    }

}
