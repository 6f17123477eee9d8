/*
 * Launcher step that checks whether every listed APK expansion file is present. If one is missing
 * it opens the downloader, otherwise it opens the game, and then it finishes itself.
 * HOEActivity.getExpansionFile reads the same list to build the file paths, so both places agree
 * on the file names.
 */
package com.lorriria.hoe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.Helpers;
import com.lorriria.hoe.downloader.DownloaderActivity;

public class InitializeActivity extends Activity {
	static final ExpansionFileInfo expansionFiles[] = {
            new ExpansionFileInfo(true, 20, 293430965L),
            new ExpansionFileInfo(false, 29, 22526813L)
    };

	boolean hasAllExpansions() {
        boolean allExpansionsOK = true;

		// Stops at the first file that fails Helpers.doesFileExist with the given expected size,
		// so one missing file is enough to require a download.
		for (ExpansionFileInfo fileInfo : expansionFiles) {
            String fileName = Helpers.getExpansionAPKFileName(this, fileInfo.isMain, fileInfo.versionCode);
            boolean fileOK = Helpers.doesFileExist(this, fileName, fileInfo.fileSize, false);
            if (!fileOK) {
                allExpansionsOK = false;
                break;
            }
		}

		return allExpansionsOK;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        boolean needDownload = !hasAllExpansions();
        Intent switchActivity = null;
        if (needDownload) {
            switchActivity = new Intent(getApplicationContext(), DownloaderActivity.class);
        } else {
            switchActivity = new Intent(getApplicationContext(), HOEActivity.class);
        }

        startActivity(switchActivity);
		// Finishing removes this activity, so pressing back from the next screen does not return
		// to it.
		finish();
	}
}
