package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the expansion-file downloader library: sends a client's requests to the download
 * service's messenger.
 */
public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_PAUSE = 1;
	public static final int MSG_REQUEST_CONTINUE = 2;
	public static final int MSG_SET_FLAGS = 3;
	public static final int MSG_CLIENT_UPDATED = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE, 0, null);
			}

			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE, 0, null);
			}

			public void setDownloadFlags(int flags) {
				send(MSG_SET_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_CLIENT_UPDATED, 0, clientMessenger);
			}

			// Flags and the client messenger travel in arg1 and replyTo here, where the library
			// packs them into a Bundle.
			private void send(int what, int arg, Messenger replyTo) {
				Message m = Message.obtain(null, what, arg, 0);
				m.replyTo = replyTo;
				try {
					service.send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
