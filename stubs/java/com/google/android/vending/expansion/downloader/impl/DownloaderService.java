/*
 * Answers messenger requests by keeping one state and reporting each change to the registered
 * client; no file is fetched and no progress is sent, unlike the library.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

/**
 * Stand-in for the expansion-file downloader library's service. A download must first ask the
 * store's licence server where the files are; that server can't be had and its stand-in always
 * refuses, so a download ends in state 15 (failed, unlicensed) and an alarm tries again later.
 */
public abstract class DownloaderService extends Service {
	public static final int STATE_IDLE = 1;
	public static final int STATE_PAUSED_BY_REQUEST = 7;
	public static final int STATE_FAILED_UNLICENSED = 15;

	private int state = STATE_IDLE;
	private int flags;
	private Messenger client;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE:
				setState(STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE:
				download();
				break;
			case DownloaderServiceMarshaller.MSG_SET_FLAGS:
				flags = m.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
				client = m.replyTo;
				setState(state);
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download();
		// START_NOT_STICKY keeps the system from restarting a killed service, so only the alarm in
		// download retries.
		return START_NOT_STICKY;
	}

	private void download() {
		if (!askLicenceServer(getPublicKey(), getSALT())) {
			setState(STATE_FAILED_UNLICENSED);
			// The alarm goes to the app's receiver, which starts this service again.
			Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 60000,
					PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_IMMUTABLE));
		}
	}

	/** Stand-in for the store's licence server, which can't be had: it always refuses. */
	private static boolean askLicenceServer(String publicKey, byte[] salt) {
		return false;
	}

	/** Keeps the state and tells the registered client. */
	private void setState(int newState) {
		state = newState;
		if (client != null) {
			try {
				client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				client = null;
			}
		}
	}
}
