/*
 * Java side of an SDL game activity that also exposes static entry points for in-app billing,
 * Flurry analytics, three ad networks and reading assets from APK expansion files. Methods that
 * take a long ptr report their outcome asynchronously by passing it back unchanged to the native
 * actionResponseCallback. Shared static fields hold each service once it is created, and every
 * service added to socials receives this activity's lifecycle and back-button events.
 * initializePlayStore must run before loadInventory or purchase, and each ad network's initializer
 * must run before its show and has-cached calls.
 */
package com.lorriria.hoe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.Helpers;
import com.lorriria.hoe.crypto.BillingHelper;
import com.lorriria.hoe.crypto.BillingResult;
import com.lorriria.hoe.crypto.Inventory;
import com.lorriria.hoe.crypto.InventoryListener;
import com.lorriria.hoe.crypto.LevelEntry;
import com.lorriria.hoe.crypto.PurchaseListener;
import com.lorriria.hoe.crypto.SetupListener;
import com.lorriria.hoe.crypto.SkuDetails;
import com.lorriria.hoe.crypto.Validator;
import com.lorriria.hoe.social.AppLovinSocial;
import com.lorriria.hoe.social.ChartboostSocial;
import com.lorriria.hoe.social.ISocial;
import com.lorriria.hoe.social.VungleSocial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.libsdl.app.SDLActivity;

public class HOEActivity extends SDLActivity {
	/**
	 * status is "Succeded", "Canceled" or "DLCPurchase" in this class, and success mirrors whether
	 * the operation worked.
	 */
	public static native void actionResponseCallback (long ptr, String status, String info, boolean success);
	public static native void nativeLog (String text);
	public native void initializeHOEInstance ();
	public native void googleGamesHandleActivityResult (int requestCode, int resultCode, Intent data);

	static {
		// Runs once when the class loads; NeonSupport's own static block has already scanned
		// /proc/cpuinfo by the time hasNeon answers.
		if (NeonSupport.hasNeon())
			System.loadLibrary("HOE-NEON");
		else
			System.loadLibrary("HOE");
	}

	static BillingHelper billingHelper = null;
	static Inventory inventory = null;
	public static String flurryAppID = null;
	static ChartboostSocial chartboost = null;
	static AppLovinSocial applovin = null;
    static VungleSocial vungle = null;
	static ZipResourceFile expansionZip = null;

	/**
	 * Iterators work on a snapshot, so a service added by an initializer while a lifecycle loop is
	 * running does not throw ConcurrentModificationException.
	 */
	static List<ISocial> socials = new CopyOnWriteArrayList<ISocial>();

	/**
	 * Clears every static service reference and replaces socials with a new list, so later
	 * initializer calls create fresh instances.
	 */
	public static void initialize () {
		billingHelper = null;
		inventory = null;
		flurryAppID = null;
		chartboost = null;
		applovin = null;
        vungle = null;
		expansionZip = null;

		socials = new CopyOnWriteArrayList<ISocial>();
	}

	public static void initializePlayStore (final long ptr) {
		// The helper is created on the calling thread, but setup is posted to the main looper. The
		// result is reported only after setup finishes.
		billingHelper = new BillingHelper(mSingleton, EncodedKeys.decodeString());
		MainLooper.runOnMainLooper(new Action() {
			public void run () {
				billingHelper.startSetup(new SetupListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						// billingHelper is re-checked because initialize() may have cleared it
						// while setup was running.
						if (result.isSuccess() && billingHelper != null) {
							actionResponseCallback(ptr, "Succeded", "Init OK", true);
						} else {
							actionResponseCallback(ptr, "Canceled", "Init Failed", false);
						}
					}
				});
			}
		});
	}

	public static void loadInventory (final List skus, final long ptr) {
		// Needs billingHelper to be non-null, so initializePlayStore must have been called first.
		if (!billingHelper.isSetupDone())
			actionResponseCallback(ptr, "Canceled", "Inventory failed", false);
		else {
			try {
				billingHelper.queryInventory(true, skus, new InventoryListener () {
					@Override
					public void onInventoryLoaded(BillingResult result, Inventory _inventory) {
						if (!result.isSuccess()) {
							actionResponseCallback(ptr, "Canceled", "Inventory failed", false);
						} else {
							// Persisting through Validator lets isPurchased answer from storage
							// before any inventory has loaded in a later run.
							inventory = _inventory;
							actionResponseCallback(ptr, "Succeded", "Inventory success", true);
							Validator.saveLevels(SDLActivity.getContext(), inventory);
						}
					}
				});
			} catch (IllegalStateException e) {
				// An IllegalStateException from queryInventory is reported like any other
				// inventory failure.
				actionResponseCallback(ptr, "Canceled", "Inventory failed", false);
			}
		}
	}

	public static boolean isPurchased (String sku) {
        boolean isPurchased;
        // With no inventory loaded, a stored status of 0 means purchased. With an inventory, an
        // unknown sku counts as not purchased, and an entry with state 0 counts as purchased.
        if (inventory == null) {
            int status = Validator.readLevel(getContext(), sku);
            isPurchased = (status == 0);
        } else {
            LevelEntry entry = inventory.getEntry(sku);
            if (entry == null)
                isPurchased = false;
            else
                isPurchased = entry.getState() == 0;
        }
        return isPurchased;
	}

	public static void purchase (final String sku, final long ptr) {
		if (!billingHelper.isSetupDone())
			actionResponseCallback(ptr, "DLCPurchase", "Not initialized", false);
		else
			billingHelper.launchPurchaseFlow(mSingleton, sku, 0x2711, new PurchaseListener() {
				@Override
				public void onPurchaseFinished(BillingResult result, LevelEntry entry) {
					// Only failures whose response is not 7 are reported as failed. A response of
					// 7 follows the success path, adding the entry and saving it.
					if (result.isFailure() && result.getResponse() != 7)
						actionResponseCallback(ptr, "DLCPurchase", result.getMessage(), false);
					else {
						actionResponseCallback(ptr, "DLCPurchase", sku, true);
						// The inventory is created on demand, so a purchase is recorded even if
						// loadInventory never succeeded.
						if (inventory == null)
							inventory = new Inventory();
						inventory.addEntry(entry);
						Validator.saveLevels(SDLActivity.getContext(), inventory);
					}
				}
			});
	}

	/**
	 * Requires a successful loadInventory; inventory is null until then.
	 */
	public static SkuDetails purchaseDetails (String sku) { return inventory.getSkuDetails(sku); }

	public static boolean startFlurry (String appID) {
		boolean success;
		// Only the first non-null id is accepted, and later calls return false. The stored id also
		// lets onStart reopen the session.
		if (flurryAppID == null && appID != null) {
			flurryAppID = appID;
			success = true;
			MainLooper.runOnMainLooper(new Action() {
				public void run () {
					FlurryAgent.init(mSingleton, flurryAppID);
					FlurryAgent.onStartSession(mSingleton);
				}
			});
		} else {
			success = false;
		}
		return success;
	}

	public static void logEvent (String eventId, HashMap params, boolean timed) {
		FlurryAgent.logEvent(eventId, params, timed);
	}

	public static void endTimedEvent (String eventId, HashMap params) {
		FlurryAgent.endTimedEvent(eventId, params);
	}

	public static void onError (String identifier, String message) {
		FlurryAgent.onError(identifier, message, "Application");
	}

	public static boolean initializeChartboost (final String appId, final String appSignature) {
		boolean success;
		// Creates Chartboost at most once, starts it on the main looper and registers it for
		// lifecycle forwarding. Repeated calls return false.
		if (chartboost == null) {
			chartboost = new ChartboostSocial((HOEActivity)mSingleton);
			success = true;

			MainLooper.runOnMainLooper(new Action() {
				public void run () {
					chartboost.start(appId, appSignature);
				}
			});
			socials.add(chartboost);
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * The work runs later on the main looper, and chartboost must be non-null by then.
	 */
	public static void cbShowInterstitial (final String location, final long ptr) {
		MainLooper.runOnMainLooper(new Action(){
			public void run () {
				chartboost.showInterstitial(location, ptr);
			}
		});
	}

	public static void cbCacheInterstitial (final String location, final long ptr) {
		MainLooper.runOnMainLooper(new Action(){
			public void run () {
				chartboost.cacheInterstitial(location, ptr);
			}
		});
	}

	public static boolean cbHasCachedInterstitial (String location) {
		// Unlike the show and cache calls, this runs directly on the caller's thread.
		return chartboost.hasInterstitial(location);
	}

	public static void cbShowMoreApps (final long ptr) {
		MainLooper.runOnMainLooper(new Action(){
			public void run () {
				chartboost.showMoreApps(ptr);
			}
		});
	}

	/**
	 * Same create-once, start-on-main-looper and register pattern as Chartboost, but with no
	 * return value.
	 */
	public static void initializeApplovin () {
		if (applovin == null) {
			applovin = new AppLovinSocial((HOEActivity)mSingleton);
			MainLooper.runOnMainLooper(new Action(){
				public void run () {
					applovin.initialize();
				}
			});
			socials.add(applovin);
		}
	}

	public static void applovinShowInterstitial (final long ptr) {
		MainLooper.runOnMainLooper(new Action(){
			public void run () {
				applovin.showInterstitial(ptr);
			}
		});
	}

	public static boolean applovinHasCachedInterstitial () {
		return applovin.isInterstitialReady();
	}

    public static void initializeVungle (final String appId) {
        // Same pattern again: created once, initialized with appId on the main looper, then
        // registered in socials.
        if (vungle == null) {
            vungle = new VungleSocial((HOEActivity) mSingleton);
            MainLooper.runOnMainLooper(new Action() {
                public void run() {
                    vungle.init(appId);
                }
            });
            socials.add(vungle);
        }
    }

    public static void vungleShowInterstitial (final long ptr) {
        MainLooper.runOnMainLooper(new Action() {
            public void run() {
                vungle.showAd(ptr);
            }
        });
    }

    public static boolean vungleHasCachedInterstitial () {
        return vungle.isAdPlayable();
    }

	@Override
	protected void onPause () {
		super.onPause();
		for (ISocial s : socials)
			s.onPause();
	}

	@Override
	protected void onResume () {
		super.onResume();
		for (ISocial s : socials)
			s.onResume();
	}

	@Override
	protected void onStart () {
		super.onStart();

		// Each time the activity starts, the session is reopened against this instance; onStop
		// ends it.
		if (flurryAppID != null) {
			FlurryAgent.init(this, flurryAppID);
			FlurryAgent.onStartSession(this);
		}

		for (ISocial s : socials)
			s.onStart();
	}

	@Override
	protected void onStop () {
		super.onStop();

		if (flurryAppID != null)
			FlurryAgent.onEndSession(this);

		for (ISocial s : socials)
			s.onStop();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at the result. Only results it does not consume
		// go to the native games handler and then to super.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			googleGamesHandleActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) { super.onSaveInstanceState(outState); }

	@Override
	protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only services registered before this activity is created receive onCreate, since socials
        // is static and outlives activity instances.
        for (ISocial s : socials)
            s.onCreate(savedInstanceState);

        // Native setup runs after the window flag is set and registered services have been
        // created.
        initializeHOEInstance();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		for (ISocial s : socials)
			s.onDestroy();
	}

    @Override
    public void onBackPressed () {
        // The first service that returns true consumes the press, and later services are not
        // asked.
        for (ISocial s : socials)
            if (s.onBackPressed()) return;
        super.onBackPressed();
    }

    /**
     * The expansion files that InitializeActivity checks, as one zip: the patch's entries stand over
     * the main file's. Opened once; throws IOException while a file can't be opened.
     */
    static ZipResourceFile getExpansionFile () throws IOException {
        if (expansionZip == null) {
            Context ctx = getContext();
            String[] paths = new String[InitializeActivity.expansionFiles.length];
            for (int i = 0; i < paths.length; ++i) {
                ExpansionFileInfo info = InitializeActivity.expansionFiles[i];
                // Each path joins the downloader's save directory with the name derived from
                // isMain and versionCode, in the order of InitializeActivity.expansionFiles.
                paths[i] = new File(Helpers.getSaveFilePath(ctx), Helpers.getExpansionAPKFileName(ctx, info.isMain, info.versionCode)).getPath();
            }
            expansionZip = new ZipResourceFile(paths);
        }
        return expansionZip;
    }

    /**
     * Returns asset names if there are any. Otherwise it returns names from the expansion zip with
     * the directory prefix stripped, e.g. "data" plus "data/a.png" gives "a.png". Returns null when
     * assets throw and the zip yields nothing.
     */
    public static String[] listDirectory (String pathToIterate) {
        AssetManager assetManager = getContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(pathToIterate);
        } catch (IOException e) {
            // Silently ignore this.
        }

        // Try expansion file
        if (files == null || files.length == 0) {
            try {
                ZipResourceFile.ZipEntryRO[] expFiles = getExpansionFile().getEntriesAt(pathToIterate);
                if (expFiles.length > 0) {
                    files = new String[expFiles.length];
                    for (int i = 0; i < expFiles.length; ++i) {
                        // Removes the directory name plus its '/' separator, which assumes every
                        // entry is under pathToIterate + "/".
                        files[i] = expFiles[i].mFileName.substring(pathToIterate.length() + 1);
                    }
                }
            } catch (IOException e) {}
        }

        return files;
    }

    /**
     * Tries assets first, then the expansion zip. If both fail, it returns without creating the
     * target file.
     */
    public static void copyFromAssets (String assetPath, String targetPath) {
        AssetManager mgr = getContext().getAssets();
        InputStream in = null;

        try {
            in = mgr.open(assetPath);
        } catch (IOException e1) {
            try {
                in = getExpansionFile().getInputStream(assetPath);
            } catch (IOException e2) {
                e2.printStackTrace();
                return;
            }
        }

        OutputStream out = null;
        try {
            File f = new File(targetPath);
            // The target file is created before any data is read, so a read or write failure
            // leaves a partial or empty file in place.
            f.createNewFile();

            out = new FileOutputStream(f);

            byte buf[] = new byte[1024];
            int len;
            // Copies in 1 KiB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {}
        }
    }

	public static void registerImage (final String path) {
		MainLooper.runOnMainLooper(new Action(){
			public void run () {
				// Asks the media scanner to index the file so it appears to other apps; the
				// completion result is not used.
				MediaScannerConnection.scanFile(SDLActivity.getContext(), new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String s, Uri uri) {
						// Doesn't need to do anything at this point...
					}
				});
			}
		});
	}

	/**
	 * Absolute path of the shared public Pictures directory on external storage.
	 */
	public static String getPicturesDir () { return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(); }

	/**
	 * Keeps the part before the first underscore: "en_US" gives "en", and a locale with no region,
	 * such as "fr", is returned whole.
	 */
	public static String getPreferredLanguage () { return Locale.getDefault().toString().split("_")[0]; }

    public static long getNativeHeapSize () {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mSingleton.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is the system's available memory in bytes as reported by ActivityManager.
        return mi.availMem;
    }

    /**
     * Sends each line of /proc/cpuinfo to nativeLog. Returns true only if the whole file was read
     * without an IOException.
     */
    public static boolean logProcessorInfo () {
        boolean success = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            String line;
            while ((line = reader.readLine()) != null) {
                HOEActivity.nativeLog(line);
            }
            success = true;
        } catch (IOException ioe) {
            // Silently ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }

        return success;
    }

    public static void openWebsite (String url) {
        // An ACTION_VIEW intent for the parsed URI is started from the game activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mSingleton.startActivity(intent);
    }
}
