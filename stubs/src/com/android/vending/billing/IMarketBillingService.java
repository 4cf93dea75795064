package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Plain stand-in for the Android Market billing interface, which no Maven registry serves. It
 * carries no purchase call, so nothing is ever paid through it.
 */
public interface IMarketBillingService extends IInterface {

	public static abstract class Stub extends Binder implements IMarketBillingService {

		public static IMarketBillingService asInterface(final IBinder obj) {
			if (obj == null)
				return null;
			return new IMarketBillingService() {
				public IBinder asBinder() {
					return obj;
				}
			};
		}
	}
}
