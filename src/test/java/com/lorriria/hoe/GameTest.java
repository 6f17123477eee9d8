/*
 * Robolectric tests of the launch path and of HOEActivity. They cover the expansion-file check,
 * lifecycle forwarding to the engine and social providers, resetting static state, reading game
 * files from assets or expansion ZIPs, and device and media helpers. Engine calls are read from
 * NativeEngine.calls, and expansion files are created in the downloader library's save directory
 * under the names it builds.
 */
package com.lorriria.hoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.vending.expansion.downloader.Helpers;
import com.lorriria.hoe.downloader.DownloaderActivity;
import com.lorriria.hoe.social.ISocial;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	Context app;
	final List<String> seen = new ArrayList<String>();
	boolean consumeBack;

	/**
	 * Records each lifecycle call in seen; its back handling returns consumeBack, so a test
	 * chooses whether a press is consumed.
	 */
	final ISocial provider = new ISocial(null) {
		public void onCreate(Bundle b) { seen.add("create"); }
		public void onStart() { seen.add("start"); }
		public void onResume() { seen.add("resume"); }
		public void onPause() { seen.add("pause"); }
		public void onStop() { seen.add("stop"); }
		public void onDestroy() { seen.add("destroy"); }
		public boolean onBackPressed() { seen.add("back"); return consumeBack; }
	};

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		HOEActivity.initialize();
		NativeEngine.calls.clear();
	}

	File expansionFile(boolean main) {
		File dir = new File(Helpers.getSaveFilePath(app));
		dir.mkdirs();
		// Main files carry version 20 in their names and patch files version 29.
		return new File(dir, Helpers.getExpansionAPKFileName(app, main, main ? 20 : 29));
	}

	void sized(File f, long size) throws Exception {
		RandomAccessFile out = new RandomAccessFile(f, "rw");
		// Creates or resizes the file to exactly this many bytes without writing content, giving
		// the sizes the launch check compares.
		out.setLength(size);
		out.close();
	}

	String launch() {
		InitializeActivity launcher = Robolectric.buildActivity(InitializeActivity.class).setup().get();
		// InitializeActivity must finish itself after starting the next activity, whose class name
		// is returned.
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launchOpensTheGameOnlyWithBothFilesAtTheirSizes() throws Exception {
		assertEquals(DownloaderActivity.class.getName(), launch());
		sized(expansionFile(true), 293430965L);
		// The patch file is one byte short: 22526812 against the 22526813 accepted below, so the
		// downloader opens again.
		sized(expansionFile(false), 22526812L);
		assertEquals(DownloaderActivity.class.getName(), launch());
		// The undersized file is left in place rather than deleted.
		assertTrue(expansionFile(false).exists());
		sized(expansionFile(false), 22526813L);
		assertEquals(HOEActivity.class.getName(), launch());
	}

	@Test
	public void lifecycleReachesTheEngineAndTheProviders() {
		// Added before setup, so the provider sees onCreate, onStart and onResume.
		HOEActivity.socials.add(provider);
		ActivityController<HOEActivity> game = Robolectric.buildActivity(HOEActivity.class).setup();
		assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(Arrays.asList("initializeHOEInstance"), NativeEngine.calls);

		consumeBack = true;
		game.get().onBackPressed();
		assertFalse(game.get().isFinishing());
		consumeBack = false;
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());

		game.get().onActivityResult(7, 1, null);
		// Index 0 is initializeHOEInstance, so the forwarded result sits at index 1.
		assertEquals("googleGamesHandleActivityResult 7 1", NativeEngine.calls.get(1));
		game.pause().stop().destroy();
		assertEquals(Arrays.asList("create", "start", "resume", "back", "back", "pause", "stop", "destroy"), seen);
	}

	@Test
	public void initializeClearsTheStaticState() {
		ActivityController<HOEActivity> game = Robolectric.buildActivity(HOEActivity.class).setup();
		// Added after setup, so the provider missed the start events. After initialize it no
		// longer gets pause either, which leaves seen empty.
		HOEActivity.socials.add(provider);
		assertTrue(HOEActivity.startFlurry("key"));
		assertTrue(HOEActivity.initializeChartboost("app", "signature"));
		HOEActivity.initialize();
		assertTrue(HOEActivity.startFlurry("key"));
		assertTrue(HOEActivity.initializeChartboost("app", "signature"));
		game.pause();
		assertEquals(new ArrayList<String>(), seen);
	}

	/**
	 * Arguments alternate entry name and entry text and must come in pairs.
	 */
	void zip(File f, String... namesAndTexts) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes());
		}
		out.close();
	}

	String copied(String path) throws Exception {
		File target = new File(app.getCacheDir(), "copy");
		// Deleted first so an old copy cannot make a failed copy look successful; null means
		// nothing was written.
		target.delete();
		HOEActivity.copyFromAssets(path, target.getPath());
		return target.exists() ? new String(Files.readAllBytes(target.toPath())) : null;
	}

	@Test
	public void gameFilesComeFromAssetsElseFromTheExpansionZip() throws Exception {
		Robolectric.buildActivity(HOEActivity.class).setup();
		assertArrayEquals(new String[] { "asset.txt" }, HOEActivity.listDirectory("tests"));
		assertEquals("A file from the app's assets.\n", copied("tests/asset.txt"));
		assertArrayEquals(new String[0], HOEActivity.listDirectory("data"));
		assertNull(copied("data/a.txt"));

		zip(expansionFile(true), "data/a.txt", "main a", "data/b.txt", "main b", "data/deeper/c.txt", "c");
		zip(expansionFile(false), "data/a.txt", "patch a");
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, HOEActivity.listDirectory("data"));
		// The patch ZIP's a.txt wins over the main one's; b.txt exists only in the main ZIP.
		assertEquals("patch a", copied("data/a.txt"));
		assertEquals("main b", copied("data/b.txt"));
		assertNull(copied("data/none.txt"));
	}

	@Test
	public void picturesDeviceFactsAndWebsite() throws Exception {
		HOEActivity game = Robolectric.buildActivity(HOEActivity.class).setup().get();
		HOEActivity.registerImage("/pictures/shot.png");
		// registerImage posts the scan, so the path appears only after the main looper runs.
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains("/pictures/shot.png"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/pictures/shot.png"));
		assertTrue(HOEActivity.getPicturesDir().endsWith("/Pictures"));

		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", HOEActivity.getPreferredLanguage());
		// The default locale is restored so later tests do not see French.
		Locale.setDefault(Locale.US);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The reported heap size is the available memory from ActivityManager's MemoryInfo.
		assertEquals(123456789L, HOEActivity.getNativeHeapSize());

		NativeEngine.calls.clear();
		assertTrue(HOEActivity.logProcessorInfo());
		// One nativeLog call is expected per line of the machine's /proc/cpuinfo.
		assertEquals(Files.readAllLines(new File("/proc/cpuinfo").toPath()).size(), NativeEngine.calls.size());
		assertTrue(NativeEngine.calls.get(0).startsWith("nativeLog "));

		HOEActivity.openWebsite("https://example.com/help");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/help", web.getDataString());
	}
}
