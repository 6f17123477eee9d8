/*
 * Requests a client sends to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library: the requests a client sends the download
 * service. Flag 1 allows downloading over cellular.
 */
public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/** Registers the client's messenger; the service then tells it its state. */
	void onClientUpdated(Messenger clientMessenger);
}
