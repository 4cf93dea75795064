package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the SponsorPay offer wall screen: it has no offers, so it closes at once and
 * returns RESULT_CANCELED to the caller.
 */
public class OfferWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
