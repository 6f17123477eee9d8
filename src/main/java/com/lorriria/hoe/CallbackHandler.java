/*
 * Handler bound to a given Looper that, on message code -1, runs the stored action on that
 * Looper's thread and then posts -1 to resultHandler to signal completion.
 */
package com.lorriria.hoe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CallbackHandler extends Handler {
	final Action callback;
	final Handler resultHandler;

	CallbackHandler(Looper l, Action c, Handler rh) {
		super(l);
		callback = c;
		resultHandler = rh;
	}

	@Override
	public void handleMessage(Message m) {
		if (m.what == -1) {
			callback.run();
			resultHandler.sendEmptyMessage(-1);
		}
	}
}
