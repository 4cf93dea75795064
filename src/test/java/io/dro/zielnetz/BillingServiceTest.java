package io.dro.zielnetz;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** BillingService binds the market's billing service and keeps its interface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingServiceTest.Target10ContextImpl.class)
public class BillingServiceTest {

	/**
	 * The phone as the platform is for an app that targets SDK 10: an implicit service intent is
	 * only warned about, refused from target 21 on.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Target10ContextImpl extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (Phone.app().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	@Test
	public void keepsTheMarketInterfaceOnceConnected() {
		Binder market = new Binder();
		shadowOf(Phone.app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND"),
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), market);
		BillingService billing = Robolectric.buildService(BillingService.class).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(market, billing.mService.asBinder());
	}
}
