package host;

import com.lorriria.hoe.Action;
import com.lorriria.hoe.MainLooperBlocker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the host: MainLooperBlocker loops the main looper again from inside itself until its
 * action has run, and ends that inner loop with an exception. On a device the exception leaves
 * Looper.loop(); Robolectric instead parks its main thread for good. So under Robolectric the
 * action runs at once, on the main thread, where the inner loop would have run it.
 */
@Implements(MainLooperBlocker.class)
public class NestedMainLoop {

	@Implementation
	protected static void runOnMainLooper(Action action) {
		if (action != null)
			action.run();
	}
}
