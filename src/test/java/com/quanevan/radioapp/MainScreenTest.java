/*
 * Drives BBSActivityAAC under Robolectric: the launcher target and layout, phone calls gated by
 * SIM state and CALL_PHONE permission, and the page and mail buttons. It also covers the play
 * buttons, which start, switch and stop stations through RadioService. setUp opens a local status
 * server with the default stations. It keeps the RadioService that Host.android hands to
 * bindService, so the tests read the same isPlaying flags that the screen and RadioManager use.
 */
package com.quanevan.radioapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanevan.radioapp.player.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import statusserver.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private RadioService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.statusServer(StatusServer.DEFAULT_STATIONS);
		service = Host.android();
	}

	@After
	public void tearDown() throws Exception {
		Host.server.close();
	}

	@Test
	public void launcherOpensMainScreenWithStationRowsAndButtons() throws Exception {
		// The application class named in the manifest must be BBSApplication.
		assertTrue(app instanceof BBSApplication);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(BBSActivityAAC.class.getName(), launcher.getComponent().getClassName());

		Activity screen = Host.open(BBSActivityAAC.class).get();
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay1));
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay2));
		assertEquals(R.drawable.phone, Host.image(screen, R.id.imgPhone2));
		assertEquals(app.getString(R.string.phone1), ((TextView) screen.findViewById(R.id.txtPhoneNumber1)).getText().toString());
		// Only checks that each label is not empty, not what it says.
		for (int id : new int[] { R.id.btnBBSLogo, R.id.btnSchdule, R.id.btnMail, R.id.btnFacebook, R.id.btnTwitter, R.id.btnLinkedin })
			assertFalse(((Button) screen.findViewById(id)).getText().toString().isEmpty());
	}

	@Test
	public void callsStationWhenSimReadyAndPermissionGranted() throws Exception {
		Activity screen = Host.open(BBSActivityAAC.class).get();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

		// Without a SIM, the phone icon gives a toast and no call.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		Host.click(screen, R.id.imgPhone1);
		assertEquals("There is no network to call", ShadowToast.getTextOfLatestToast());

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// With a ready SIM but no CALL_PHONE permission, the screen asks for the permission and
		// shows a toast instead of calling.
		Host.click(screen, R.id.txtPhoneNumber1);
		assertEquals("Please grant permission to call", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE },
				shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		// getNextStartedActivity takes the earliest unread activity, so exactly one was started
		// here, and it is not a call.
		assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(screen).getNextStartedActivity());

		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		// Once the permission is granted, the information text of station 2 dials its number
		// straight away.
		Host.click(screen, R.id.txtInformation2);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100002", call.getDataString());
	}

	@Test
	public void buttonsOpenStationPages() throws Exception {
		Activity screen = Host.open(BBSActivityAAC.class).get();
		int[] buttons = { R.id.btnBBSLogo, R.id.btnSchdule, R.id.btnFacebook, R.id.btnTwitter, R.id.btnLinkedin };
		// Kept in the order of buttons, since each click is checked against the next started
		// activity.
		String[] pages = { "https://radio.example", "https://radio.example/station1and2schedule",
				"https://www.facebook.com/ExampleRadio", "https://twitter.com/exampleradio", "http://www.linkedin.com/company/0000000" };
		for (int i = 0; i < buttons.length; i++) {
			Host.click(screen, buttons[i]);
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void mailButtonOpensChooserForMailToStation() throws Exception {
		Activity screen = Host.open(BBSActivityAAC.class).get();
		Host.click(screen, R.id.btnMail);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "mobile@radio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void playButtonsStartSwitchAndStopStationsWithNotification() throws Exception {
		Activity screen = Host.open(BBSActivityAAC.class).get();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);

		// Host.android gives every source media info, so idling the looper takes the player
		// through prepareAsync to STARTED, and startForeground posts the notification.
		Host.click(screen, R.id.imgPlay1);
		ShadowMediaPlayer first = Host.lastPlayer();
		assertEquals(State.STARTED, first.getState());
		assertNotNull(shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID));
		assertEquals(R.drawable.pause_i, Host.image(screen, R.id.imgPlay1));

		Host.click(screen, R.id.imgPlay2);
		// play stops the old player first, so switching releases the first MediaPlayer and moves
		// the flags to station 2.
		assertEquals(State.END, first.getState());
		assertEquals(State.STARTED, Host.lastPlayer().getState());
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay1));
		assertEquals(R.drawable.pause_i, Host.image(screen, R.id.imgPlay2));
		assertFalse(service.isPlaying1);
		assertTrue(service.isPlaying2);

		Host.click(screen, R.id.imgPlay2);
		// A second click on the playing station stops it, and stopForeground(true) removes the
		// notification.
		assertEquals(State.END, Host.lastPlayer().getState());
		assertNull(shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID));
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay2));
		assertFalse(service.isPlaying2);
	}

	@Test
	public void playingStationOutlivesScreenAndServiceStopsOnlyWhenIdle() throws Exception {
		ActivityController<BBSActivityAAC> first = Host.open(BBSActivityAAC.class);
		Host.click(first.get(), R.id.imgPlay2);
		first.destroy();
		// With isPlaying2 still true, destroying the screen must not stop the service, and the
		// player keeps going.
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(State.STARTED, Host.lastPlayer().getState());

		ActivityController<BBSActivityAAC> second = Host.open(BBSActivityAAC.class);
		// A new screen takes its button images from the service flags, so station 2 shows pause.
		assertEquals(R.drawable.play_i, Host.image(second.get(), R.id.imgPlay1));
		assertEquals(R.drawable.pause_i, Host.image(second.get(), R.id.imgPlay2));
		Host.click(second.get(), R.id.imgPlay2);
		// With both flags now false, destroying the screen stops RadioService.
		second.destroy();
		assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
