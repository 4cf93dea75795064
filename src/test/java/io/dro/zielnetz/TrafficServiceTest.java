/*
 * Runs TrafficService as its alarm would, one lauf per run, after setting Robolectric's shadow
 * mobile byte counters to the totals given. Each lauf builds a new instance, yet the tests read
 * all later results through the first instance's load methods, so the counts pass between runs
 * through stored state.
 */
package io.dro.zielnetz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/** TrafficService as the alarm starts it, with the host's mobile byte counters. */
@RunWith(RobolectricTestRunner.class)
public class TrafficServiceTest {

	/**
	 * 1024 × 1024 = 1,048,576 bytes; the largest use, 10 * MB = 10,485,760, still fits an int.
	 */
	static final int MB = 1024 * 1024;

	/** One run of the service, as the alarm starts it, after the counters reached the bytes given. */
	static TrafficService lauf(int rx, int tx) {
		ShadowTrafficStats.setMobileRxBytes(rx);
		ShadowTrafficStats.setMobileTxBytes(tx);
		return Robolectric.buildService(TrafficService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void bytesSinceTheLastRunAndOneWarning() {
		// The first run at 0/0 sets the starting point, so only growth after it counts.
		TrafficService service = lauf(0, 0);
		service.saveMaxTrafficBytes(10 * MB);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE));

		// 6 MB in plus 1 MB out since the last run: today's entry is 7 MB, still under the 10 MB
		// limit, so nothing is posted.
		lauf(6 * MB, MB);
		String heute = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(heute + ":" + 7 * MB, service.loadTagesListe().get(0));
		assertEquals(0, notifications.size());

		// Another 2 + 1 MB brings today to exactly 10 MB, and reaching the limit is enough for the
		// one warning.
		lauf(8 * MB, 2 * MB);
		assertEquals(heute + ":" + 10 * MB, service.loadTagesListe().get(0));
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()) + ":" + 10 * MB, service.loadMonatsListe().get(0));
		assertEquals(10 * MB, service.loadTrafficBytesGesamt());
		assertEquals(1, notifications.size());
		Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Statistik.LimitverwaltungData.class.getName(), tap.getComponent().getClassName());
		Intent update = shadowOf(Phone.app()).getBroadcastIntents().get(shadowOf(Phone.app()).getBroadcastIntents().size() - 1);
		assertEquals("ZielnetzWidget_UPDATE", update.getAction());
		assertEquals("TrafficRecreateStats", update.getStringExtra("quelle"));

		// One more MB past the limit leaves the count at one, so the warning is not repeated.
		lauf(9 * MB, 2 * MB);
		assertEquals(1, notifications.size());
	}

	@Test
	public void theDataBillingDayStartsTheTotalAgain() {
		TrafficService service = lauf(0, 0);
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()), service.loadResetedOnDay());
		lauf(3 * MB, 0);
		// a month passes, today is the data billing day
		Calendar vormonat = Calendar.getInstance();
		vormonat.add(Calendar.MONTH, -1);
		// The marker goes back to last month and the reset day to today, so the next run finds a
		// billing day that has not been handled yet.
		service.saveResetedOnDay(new SimpleDateFormat("yyyyMM").format(vormonat.getTime()));
		service.saveKalenderResetDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		service.saveMonatsListe(new Vector<String>(List.of(new SimpleDateFormat("yyyyMM").format(vormonat.getTime()) + ":" + 3 * MB)));
		lauf(4 * MB, 0);
		// The total starts again at 0, even though this run counted 1 MB more.
		assertEquals(0, service.loadTrafficBytesGesamt());
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()), service.loadResetedOnDay());
		// the new month starts with the new period, not with the old period's total
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()) + ":0", service.loadMonatsListe().get(0));
		// The day list is not reset: 3 MB from the earlier run plus 1 MB now gives 4 MB.
		assertEquals(4 * MB, Long.parseLong(service.loadTagesListe().get(0).split(":")[1]));
	}
}
