/*
 * Installs a default handler for uncaught exceptions that POSTs the stack trace, package name and
 * G.ANDROID_VERSION form-encoded to the given URL, then passes the exception on to the previous
 * handler; a second register leaves the installed one in place.
 */
package com.nullwire.trace;

import android.content.Context;
import android.os.Build;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the nullwire crash reporting library, which no Maven registry serves: register
 * fills G and sends the stack trace of every uncaught exception to the URL given, then hands the
 * exception on to the handler that was there before.
 */
public class ExceptionHandler {

	public static void register(Context context, final String url) {
		if (G.ANDROID_VERSION == null)
			G.ANDROID_VERSION = Build.VERSION.RELEASE;
		final String packageName = context.getPackageName();
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		if (before instanceof Reporter)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new Reporter(url, packageName, before));
	}

	private static class Reporter implements Thread.UncaughtExceptionHandler {
		private final String url;
		private final String packageName;
		private final Thread.UncaughtExceptionHandler before;

		Reporter(String url, String packageName, Thread.UncaughtExceptionHandler before) {
			this.url = url;
			this.packageName = packageName;
			this.before = before;
		}

		public void uncaughtException(Thread thread, Throwable throwable) {
			StringWriter trace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(trace));
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(4000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				String body = "package_name=" + URLEncoder.encode(packageName, "UTF-8")
						+ "&android_version=" + URLEncoder.encode(String.valueOf(G.ANDROID_VERSION), "UTF-8")
						+ "&stacktrace=" + URLEncoder.encode(trace.toString(), "UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (before != null)
				before.uncaughtException(thread, throwable);
		}
	}
}
