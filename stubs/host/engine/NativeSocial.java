package engine;

import com.lorriria.hoe.social.ISocial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine's side of ISocial: the ad callbacks are printed and kept in
 * NativeEngine.calls, and every interstitial may be displayed.
 */
@Implements(ISocial.class)
public class NativeSocial {

	@Implementation
	protected static void CallCallback(long callback, String message, boolean success, String location) {
		NativeEngine.record("CallCallback " + callback + " " + message + " " + success + " " + location);
	}

	@Implementation
	protected static boolean CanDisplayInterstitial(String location) {
		NativeEngine.record("CanDisplayInterstitial " + location);
		return true;
	}
}
