/*
 * Robolectric tests of DownloaderActivity with HOEDownloaderService bound and started. Setup wires
 * the service's binder to bindService, builds the screen, checks that the screen started the
 * service, runs that start command and idles the looper. Here the service ends in the unlicensed
 * failure state, which later steps return to. Tests push states or progress into the screen, click
 * its buttons, and check texts, visibility and started intents.
 */
package com.lorriria.hoe.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.lorriria.hoe.HOEActivity;
import com.lorriria.play.egypt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	Application app;
	ServiceController<HOEDownloaderService> service;
	DownloaderActivity screen;

	@Before
	public void openScreen() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(HOEDownloaderService.class).create();
		// bindService for this intent is answered with the created service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HOEDownloaderService.class),
				new ComponentName(app, HOEDownloaderService.class), service.get().onBind(null));
		screen = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HOEDownloaderService.class.getName(), started.getComponent().getClassName());
		// The start command is run by hand with the intent the screen sent.
		service.withIntent(started).startCommand(0, 1);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsTheLicenceRefusal() {
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));
		assertFalse(shown(R.id.downloaderDashboard));
		assertEquals("Resume", text(R.id.pauseButton));
	}

	@Test
	public void stateChangesSetTheViews() {
		screen.onDownloadStateChanged(4);
		assertTrue(shown(R.id.downloaderDashboard));
		assertFalse(((ProgressBar) screen.findViewById(R.id.progressBar)).isIndeterminate());
		assertEquals("Pause", text(R.id.pauseButton));
		((TextView) screen.findViewById(R.id.statusText)).setText("unchanged");
		// Repeating the same state leaves the status text alone, so the text is only rewritten
		// when the state changes.
		screen.onDownloadStateChanged(4);
		assertEquals("unchanged", text(R.id.statusText));

		screen.onDownloadStateChanged(8);
		assertFalse(shown(R.id.downloaderDashboard));
		assertTrue(shown(R.id.approveCellular));
		assertEquals("Resume", text(R.id.pauseButton));

		screen.onDownloadStateChanged(6);
		assertTrue(shown(R.id.downloaderDashboard));
		assertFalse(shown(R.id.approveCellular));
		assertTrue(((ProgressBar) screen.findViewById(R.id.progressBar)).isIndeterminate());
	}

	@Test
	public void progressSetsSpeedTimePercentageAndFraction() {
		// Total 4194304 bytes, 1048576 done, 3725000 ms left, speed 2.048.
		screen.onDownloadProgress(new DownloadProgressInfo(4194304, 1048576, 3725000, 2.048f));
		// 2.048 shows as 2.00 KB/s, that is 2.048 × 1000 / 1024.
		assertEquals("2.00 KB/s", text(R.id.progressAverageSpeed));
		// 3725000 ms is 3725 s, or 1 h 2 min 5 s.
		assertEquals("Time left: 1:02:05", text(R.id.progressTimeRemaining));
		assertEquals("25%", text(R.id.progressAsPercentage));
		assertEquals("1.00MB / 4.00MB", text(R.id.progressAsFraction));
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressBar);
		// Bar values are the byte counts divided by 256: 4194304 / 256 = 16384 and 1048576 / 256 =
		// 4096.
		assertEquals(16384, bar.getMax());
		assertEquals(4096, bar.getProgress());
	}

	@Test
	public void buttonsPauseContinueAndOpenWifiSettings() {
		screen.onDownloadStateChanged(4);
		screen.findViewById(R.id.pauseButton).performClick();
		assertEquals("Resume", text(R.id.pauseButton));
		idle();
		// The click flips the label at once; the status changes only after the service answers on
		// the looper.
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request), text(R.id.statusText));

		screen.findViewById(R.id.pauseButton).performClick();
		assertEquals("Pause", text(R.id.pauseButton));
		idle();
		// Resuming lets the service run again, and it ends at the unlicensed failure once more.
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));

		screen.onDownloadStateChanged(9);
		screen.findViewById(R.id.resumeOverCellular).performClick();
		// Approving the cellular download hides the approval view at once.
		assertFalse(shown(R.id.approveCellular));
		idle();
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), text(R.id.statusText));

		screen.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void completionOpensTheGame() {
		screen.onDownloadStateChanged(5);
		assertEquals(HOEActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// On completion the screen opens the game and finishes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAlarmRestartsTheServiceWhileADownloadIsNeeded() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The first scheduled alarm's PendingIntent carries the intent checked below.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(HOEAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		new HOEAlarmReceiver().onReceive(app, alarm);
		// Running the receiver by hand starts the downloader service again.
		assertEquals(HOEDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
