package engine;

import android.content.Intent;

import com.lorriria.hoe.HOEActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game engine (libHOE, libHOE-NEON), which can't be had: under Robolectric
 * it supplies HOEActivity's native methods. Each call is printed on one line and kept in calls.
 */
@Implements(HOEActivity.class)
public class NativeEngine extends ShadowActivity {
	public static final List<String> calls = new ArrayList<String>();

	static void record(String call) {
		System.out.println("engine <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void actionResponseCallback(long ptr, String status, String info, boolean success) {
		record("actionResponseCallback " + ptr + " " + status + " " + info + " " + success);
	}

	@Implementation
	protected static void nativeLog(String text) {
		record("nativeLog " + text);
	}

	@Implementation
	protected void initializeHOEInstance() {
		record("initializeHOEInstance");
	}

	@Implementation
	protected void googleGamesHandleActivityResult(int requestCode, int resultCode, Intent data) {
		record("googleGamesHandleActivityResult " + requestCode + " " + resultCode);
	}
}
