package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.google.android.vending.expansion.downloader.Helpers;
import com.lorriria.hoe.HOEActivity;
import com.lorriria.hoe.InitializeActivity;
import com.lorriria.hoe.downloader.DownloaderActivity;
import com.lorriria.hoe.downloader.HOEDownloaderService;
import com.lorriria.play.egypt.R;

import engine.CallsScript;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: runs the app under Robolectric, its host here, from its launcher InitializeActivity.
 * It does the part of Android that Robolectric leaves to its caller: it follows each activity that
 * is started, runs the download service when it is started, hands a bound service's binder to the
 * bind (the download service; the store's billing stand-in, selling one product), prints what the
 * download screen shows and, on HOEActivity, runs the engine's calls file.
 * Options, as system properties: calls, the calls file; obb, a folder whose files are copied into
 * the expansion-file folder before launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		String obb = System.getProperty("obb", "");
		if (!obb.isEmpty()) {
			File target = new File(Helpers.getSaveFilePath(app));
			target.mkdirs();
			for (File f : new File(obb).listFiles())
				Files.copy(f.toPath(), new File(target, f.getName()).toPath());
		}
		BillingStore store = new BillingStore(app);
		store.addProduct("full_game", "4.99 EUR", "Full game", "Every level of the game");
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "BillingService"), store);
		// The download service is created once here, before launch, and never destroyed, where
		// Android creates a service on its first bind or start and destroys it once it is unbound
		// and stopped.
		ServiceController<HOEDownloaderService> downloader = Robolectric.buildService(HOEDownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HOEDownloaderService.class),
				new ComponentName(app, HOEDownloaderService.class), downloader.get().onBind(null));

		Activity activity = Robolectric.buildActivity(InitializeActivity.class).setup().get();
		System.out.println("InitializeActivity finishing: " + activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && next.getComponent() != null) {
			System.out.println("started " + next.getComponent().getClassName());
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
				downloader.withIntent(service).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			if (activity instanceof DownloaderActivity) {
				System.out.println("status: " + ((TextView) activity.findViewById(R.id.statusText)).getText());
				System.out.println("button: " + ((TextView) activity.findViewById(R.id.pauseButton)).getText());
				System.out.println("dashboard shown: " + activity.findViewById(R.id.downloaderDashboard).isShown());
				System.out.println("cellular prompt shown: " + activity.findViewById(R.id.approveCellular).isShown());
			}
			if (activity instanceof HOEActivity)
				CallsScript.run(new File(System.getProperty("calls")));
			next = shadowOf(activity).getNextStartedActivity();
		}
		if (next != null)
			System.out.println("opened " + next);
	}
}
