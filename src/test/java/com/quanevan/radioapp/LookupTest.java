/*
 * Checks how the screens look up their stream addresses at a local status server. Addresses it
 * returns are played, and an error answer or a closed server leaves the resource addresses. A
 * screen destroyed during the lookup dismisses its progress dialog. With no network, an alert
 * appears whose OK button finishes the screen.
 */
package com.quanevan.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import statusserver.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.statusServer(StatusServer.DEFAULT_STATIONS);
		Host.android();
	}

	@After
	public void tearDown() throws Exception {
		Host.server.close();
	}

	/**
	 * Clicks a play button and returns the source of the newest MediaPlayer, which Host.android's
	 * create listener records, so it shows the address the screen ended up with.
	 */
	private DataSource playedStream(Activity screen, int playButton) {
		Host.click(screen, playButton);
		return Host.lastPlayer().getDataSource();
	}

	@Test
	public void stationsPlayStreamsThatStatusServerGives() throws Exception {
		Activity screen = Host.open(BBSActivityAAC.class).get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8001"), playedStream(screen, R.id.imgPlay1));
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8002"), playedStream(screen, R.id.imgPlay2));
	}

	@Test
	public void stationsKeepResourceStreamsOnErrorAnswerOrServerDown() throws Exception {
		Host.server.close();
		// The wrong password makes the server answer with its error JSON, so the screen keeps the
		// address from its string resources.
		Host.statusServer("STATION1_USERNAME:OTHER_PASSWORD=127.0.0.1:8001");
		Activity refused = Host.open(BBSActivityAAC.class).get();
		assertEquals(DataSource.toDataSource(app.getString(R.string.station1)), playedStream(refused, R.id.imgPlay1));

		// With the server closed the request fails outright, and station 2 also falls back to its
		// resource address.
		Host.server.close();
		Activity unanswered = Host.open(BBSActivityAAC.class).get();
		assertEquals(DataSource.toDataSource(app.getString(R.string.station2)), playedStream(unanswered, R.id.imgPlay2));
	}

	@Test
	public void screenClosedDuringLookupTakesItsDialogAlong() throws Exception {
		for (Class<? extends Activity> screen : List.of(BBSActivityAAC.class, BBSActivityAACOld.class)) {
			CountDownLatch lookupDone = new CountDownLatch(1);
			// Accepts connections but never answers, so the lookup hangs until this socket closes
			// at the end of the try, after the screen is destroyed.
			try (ServerSocket silentServer = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(silentServer.getLocalPort()));
				Robolectric.buildActivity(screen).setup().pause().stop().destroy();
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch falls only after
				// any lookup queued there earlier has ended.
				AsyncTask.SERIAL_EXECUTOR.execute(lookupDone::countDown);
			}
			assertTrue(lookupDone.await(10, TimeUnit.SECONDS));
			// Runs what the finished lookup posted to the main thread, so it meets the destroyed
			// screen before the next screen opens.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void noNetworkShowsAlertWhoseOkClosesScreen() throws Exception {
		// No active network makes ConnectionDetector report false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity screen = Host.open(BBSActivityAAC.class).get();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
