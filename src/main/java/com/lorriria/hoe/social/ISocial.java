/*
 * Base class for the ad-network wrappers. It keeps the owning HOEActivity and provides empty
 * lifecycle hooks for subclasses to override; onBackPressed returns false to mean the press was
 * not handled. Its two native methods send results and display decisions to native code.
 */
package com.lorriria.hoe.social;

import android.os.Bundle;

import com.lorriria.hoe.HOEActivity;

public class ISocial {
	protected final HOEActivity activity;
	public ISocial(HOEActivity activity) {
		this.activity = activity;
	}
  public void onCreate(Bundle savedInstanceState) {
  }
  public void onStart() {
  }
  public void onStop() {
  }
  public void onResume() {
  }
  public void onPause() {
  }
  public boolean onBackPressed() {
    return false;
  }
  public void onDestroy() {
  }
  /**
   * The callback is an opaque handle received from native code and passed back unchanged, along
   * with a message, a success flag and a location.
   */
  public static native void CallCallback(long callback, String message, boolean success, String location);
  public static native boolean CanDisplayInterstitial(String location);

}
