/*
 * Restarts the expansion download when an alarm broadcast arrives, handing the received intent to
 * the library as the pending intent; a failed package lookup is silently ignored.
 */
package com.lorriria.hoe.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class HOEAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, HOEDownloaderService.class);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

}
