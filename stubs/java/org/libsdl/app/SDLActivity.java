/*
 * Keeps the last created activity as the static context.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for SDL's activity base, which hosts the native engine and its renderer (not rebuilt
 * here): only the static instance that the game's static methods use.
 */
public class SDLActivity extends Activity {
	protected static SDLActivity mSingleton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;
	}

	public static Context getContext() {
		return mSingleton;
	}
}
