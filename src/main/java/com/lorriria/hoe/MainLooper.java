/*
 * Moves an Action onto the main thread by posting it to a Handler on the main Looper, without
 * waiting for it to run.
 */
package com.lorriria.hoe;

import android.os.Handler;
import android.os.Looper;

public final class MainLooper {

	/**
	 * Posts the action to the main Looper and returns at once; the action runs later on the main
	 * thread. Unlike MainLooperBlocker, the caller's thread is never blocked.
	 */
	public static void runOnMainLooper(final Action action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				action.run();
			}
		});
	}
}
