/*
 * Callbacks a download client receives: connection, state and progress.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library: what the download service tells its client.
 * States: 5 completed, 7 paused by request, 15 failed because the licence check refused.
 */
public interface IDownloaderClient {
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
