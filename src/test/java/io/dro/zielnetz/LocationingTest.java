/*
 * Tests for the country-resource offer that Locationing shows at start and for downloading a
 * country's zip. Before each test a local HttpServer serves an in-memory zip holding one entry,
 * and the SIM operator is set so that the phone resolves to Deutschland. The laden helper points
 * Locationing at that server, clicks the offer's load button and runs the main looper. The tests
 * then check the result text in the dialog and isLanguageInstalled.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The country resources offered at the start and fetched by ResLoader. */
@RunWith(RobolectricTestRunner.class)
public class LocationingTest {

	HttpServer downloads;

	@Before
	public void downloadServer() throws Exception {
		// The zip is built in memory with a single entry; the try-with-resources closes the zip
		// stream and writes its central directory before the bytes are served.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("netze/vorwahlen.txt"));
			out.write("0151;D1\n".getBytes());
		}
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local;
		// the tests read the chosen port from getAddress.
		downloads = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only this path has a handler, so a request for another country's file finds no context.
		downloads.createContext("/Zielnetz/assets/DE.zip", exchange -> {
			// The content length is the zip's exact byte count, sent before the body.
			exchange.sendResponseHeaders(200, zip.size());
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(zip.toByteArray());
			}
		});
		downloads.start();
		TelephonyManager tm = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Set on the application's TelephonyManager before MainActivity reads the location.
		shadowOf(tm).setSimOperator("26201");
	}

	@After
	public void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		downloads.stop(0);
	}

	/**
	 * Returns the first TextView, depth first, whose text starts with the prefix, or null. Buttons
	 * are TextViews too, which lets it find the "Laden" button.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The offer's load button, against the download server of this machine. */
	static Dialog laden(Locationing locationing, String server, String location) {
		// The server is replaced before the offer is shown, so the download goes to the local
		// server.
		locationing.server = server;
		locationing.showAssetLoader(location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The call throws NullPointerException if the dialog has no view starting with "Laden".
		find(dialog.getWindow().getDecorView(), "Laden").performClick();
		// Runs the work posted to the main looper, so the dialog shows the final result before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void loadedCountryResourcesAreInstalled() {
		// Only the fresh-process reset and the stores are needed here; the Phone itself is not
		// kept.
		new Phone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Locationing locationing = new Locationing(main);
		assertEquals("Deutschland", locationing.getGSMLocation());
		// Constructing Locationing already shows the offer for the detected country.
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Für Ihr Land fehlen noch Daten. Jetzt laden für: Deutschland") != null);
		assertFalse(locationing.isLanguageInstalled("Deutschland"));

		Dialog dialog = laden(locationing, "http://127.0.0.1:" + downloads.getAddress().getPort(), "Deutschland");
		assertTrue(find(dialog.getWindow().getDecorView(), main.getString(R.string.showAssetLoaderTextLoadSucces)) != null);
		assertTrue(locationing.isLanguageInstalled("Deutschland"));
	}

	@Test
	public void aMissingZipEndsWithTheFailureText() {
		new Phone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Locationing locationing = new Locationing(main);
		// No zip is served for Österreich, so the dialog ends with the failure text and nothing is
		// installed.
		Dialog dialog = laden(locationing, "http://127.0.0.1:" + downloads.getAddress().getPort(), "Österreich");
		assertTrue(find(dialog.getWindow().getDecorView(), main.getString(R.string.showAssetLoaderTextLoadFail)) != null);
		assertFalse(locationing.isLanguageInstalled("Österreich"));
	}
}
