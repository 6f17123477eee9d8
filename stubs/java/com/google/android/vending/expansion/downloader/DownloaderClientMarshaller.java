package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library: connects a client to the download service
 * and turns the service's messages into the client's calls.
 */
public class DownloaderClientMarshaller {
	public static final int MSG_STATE_CHANGED = 10;
	public static final int MSG_PROGRESS = 11;

	public static final int DOWNLOAD_REQUIRED = 2;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					if (m.what == MSG_STATE_CHANGED)
						client.onDownloadStateChanged(m.arg1);
					else if (m.what == MSG_PROGRESS)
						client.onDownloadProgress((DownloadProgressInfo) m.obj);
				}
			});

			private final ServiceConnection connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				c.unbindService(connection);
			}
		};
	}

	/**
	 * Starts the service unless no download is needed.
	 * @return 0 when none is needed, else DOWNLOAD_REQUIRED
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		// The notification PendingIntent is dropped here.
		return startDownloadServiceIfRequired(context, (Intent) null, serviceClass);
	}

	/**
	 * No check for the expansion files or a licence is made and 0 is never returned, unlike the
	 * library, which starts the service only when files are missing.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws NameNotFoundException {
		// The service records no download that never completed, so one is always still needed.
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
