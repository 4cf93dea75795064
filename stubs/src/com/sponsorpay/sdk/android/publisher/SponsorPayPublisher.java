package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the SponsorPay publisher SDK, which no Maven registry serves: it shows no
 * ads; it only builds the intent for its offer wall screen, carrying the user id.
 */
public class SponsorPayPublisher {

	public static final String EXTRA_USERID = "EXTRA_USERID";

	public static Intent getIntentForOfferWallActivity(Context context, String userId, boolean shouldStayOpen, Long overridingAppId) {
		Intent intent = new Intent(context, OfferWallActivity.class);
		intent.putExtra(EXTRA_USERID, userId);
		return intent;
	}
}
