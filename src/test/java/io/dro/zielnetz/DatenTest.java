/*
 * Robolectric tests of Statistik's data tab. After TrafficServiceTest.lauf feeds the traffic
 * service, the tab's totals and graphs show the service's values, and the reset menu entry clears
 * them. Graphs are checked by their drawn pixels, and the data settings screen's send-log entry
 * must start a mail intent.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The data tab of Statistik and its screens. */
@RunWith(RobolectricTestRunner.class)
public class DatenTest {

	static final int MB = TrafficServiceTest.MB;

	Phone phone = new Phone();

	/** Statistik on its data tab, after the alarm ran TrafficService over 5 MB of mobile data. */
	Statistik datenTab() {
		// The two amounts add up to the 5 MB shown as today's, this week's and the used total.
		TrafficServiceTest.lauf(4 * MB, MB);
		Statistik s = phone.statistik(phone.start());
		((TabHost) s.findViewById(R.id.TabHost01)).setCurrentTab(1);
		return s;
	}

	@Test
	public void dataTabShowsTheDayListAndGraphsOfTheBoundService() {
		Statistik s = datenTab();
		assertEquals("5 MB", StatistikTest.text(s, R.id.tvTrafficHeute));
		assertEquals("5 MB", StatistikTest.text(s, R.id.tvTrafficWoche));
		assertEquals("verbraucht: 5 MB", StatistikTest.text(s, R.id.tvTrafficVerbraucht));
		assertTrue(((LinearLayout) s.findViewById(R.id.linearLayoutGraph)).getChildAt(0) instanceof GraphView);
		assertTrue(((LinearLayout) s.findViewById(R.id.LinearLayoutMonate)).getChildAt(0) instanceof GraphView);
	}

	@Test
	public void resetStartsTheListsAndTheTotalAgain() {
		Statistik s = datenTab();
		// Menu entry 4 is the reset; afterwards the month list keeps one entry and the total is
		// zero.
		Phone.menu(s, 4);
		assertEquals("0 MB", StatistikTest.text(s, R.id.tvTrafficHeute));
		assertEquals("verbraucht: 0 MB", StatistikTest.text(s, R.id.tvTrafficVerbraucht));
		assertEquals(1, phone.service.loadMonatsListe().size());
		assertEquals(0, phone.service.loadTrafficBytesGesamt());
	}

	/** True when the graph, drawn 320 x 200 px, shows a green bar above its baseline at 180 px. */
	static boolean balken(GraphView graph) {
		// Lays out and draws the graph at a fixed 320 by 200 and scans only rows above 170, so
		// nothing on or near the baseline counts as a bar.
		Bitmap bild = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		graph.layout(0, 0, 320, 200);
		graph.draw(new Canvas(bild));
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 170; y++)
				if (bild.getPixel(x, y) == Color.parseColor("#ff83ba20"))
					return true;
		return false;
	}

	/**
	 * Native graphics mode is needed so drawing produces real pixels for getPixel.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGraphWithoutDataHasNoBarsAndShortLabelsAreDrawn() {
		Statistik s = datenTab();
		Phone.menu(s, 4);
		assertFalse(balken((GraphView) ((LinearLayout) s.findViewById(R.id.linearLayoutGraph)).getChildAt(0)));
		String[] stunden = new String[24];
		for (int i = 0; i < 24; i++)
			stunden[i] = String.valueOf(i);
		float[] werte = new float[24];
		// Only hour 10 has a value, so a single bar should appear.
		werte[10] = 3;
		assertTrue(balken(new GraphView(s, werte, "Verbrauch pro Stunde (MB)", stunden, new String[] { "3", "0" }, GraphView.BAR)));
	}

	@Test
	public void sendLogMailsTheAppsLogLines() {
		Statistik s = datenTab();
		Phone.menu(s, 2);
		// Menu entry 2 started the data settings activity; its intent is replayed to build that
		// screen.
		PreferenceActivity daten = (PreferenceActivity) Robolectric.buildActivity(Statistik.LimitverwaltungData.class, shadowOf(s).getNextStartedActivity()).setup().get();
		Preference sendLog = daten.findPreference("sendLog");
		sendLog.performClick(daten.getPreferenceScreen());
		Intent mail = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:debug@api-host.example"), mail.getData());
		// The mail text carries the log lines, recognised here by the DatabaseHelper class name.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("io.dro.zielnetz.DatabaseHelper"));
	}
}
