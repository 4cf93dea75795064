package com.nullwire.trace;

/**
 * Stand-in for the globals of the nullwire crash reporting library, which no Maven registry
 * serves. Only the member the app reads is here.
 */
public class G {

	/** Android release of the phone; the app appends its account id for the log mails. */
	public static String ANDROID_VERSION = null;
}
