/*
 * Runs an action on the main Looper while the calling thread spins a nested Looper.loop(), and
 * returns once the action has finished.
 */
package com.lorriria.hoe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainLooperBlocker {

	/**
	 * Takes control of the main Looper until the given action completes.
	 * 
	 * Note that this just wraps Looper.loop(), so anything that would have gone to the queue
	 * will not be executed unless it's sent to this Looper (eg. runOnUiThread)
	 */
	public static void runOnMainLooper(Action action)
	{
		if (action == null) return;
		// new Handler() binds to the calling thread's Looper. Its throw on code -1 is what unwinds
		// the nested loop below, and the catch there discards it.
		final Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == -1) throw new RuntimeException();
			}
		};

		CallbackHandler cb = new CallbackHandler(
				Looper.getMainLooper(),
				action,
				resultHandler);

		cb.sendEmptyMessage(-1);

		try {
			Looper.loop();
		} catch (RuntimeException e) {}
	}
}
