/*
 * Stand-in for the Android device's part in starting the app (not part of the app): under Robolectric it
 * starts the app from its launcher entry, runs the main looper while the app's own threads work, starts the
 * services the app asks for, follows the screens the app opens until MainActivity shows, and writes a PNG of each screen it lands on (and of a
 * dialog the main screen shows) to target/screens. It uses the stand-in server (stubs/server) already
 * listening at 127.0.0.1:18080, or starts one for the run.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	static final String MAIN = "com.selleno.outplay.MainActivity";
	static final File SCREENS = new File("target/screens");
	static int startId;
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void start() throws Exception {
		boolean ownServer = !listening();
		if (ownServer) {
			StubServer.start();
		}
		System.out.println("StartApp: " + (ownServer ? "started the stand-in server" : "using the server listening at port " + StubServer.PORT));
		try {
			SCREENS.mkdirs();
			// The launcher entry, as the home screen finds it.
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			Assert.assertFalse("no launcher activity", found.isEmpty());
			intent.setClassName(pkg, found.get(0).activityInfo.name);
			int screen = 0;
			while (true) {
				Activity activity = open(intent);
				screen++;
				if (MAIN.equals(activity.getClass().getName())) {
					// Let the main screen load what it asks the server for.
					run(5000, () -> false);
					write(activity.getWindow().getDecorView(), null, String.format("%02d_%s.png", screen, "main"));
					Dialog dialog = ShadowDialog.getLatestDialog();
					if (dialog != null && dialog.isShowing()) {
						write(activity.getWindow().getDecorView(), dialog.getWindow().getDecorView(),
								String.format("%02d_%s.png", ++screen, "main_dialog"));
					}
					System.out.println("StartApp: MainActivity shows; screens in " + SCREENS.getAbsolutePath());
					return;
				}
				write(activity.getWindow().getDecorView(), null,
						String.format("%02d_%s.png", screen, activity.getClass().getSimpleName()));
				Intent[] next = new Intent[1];
				Assert.assertTrue(activity.getClass().getSimpleName() + " opened no screen", run(30000, () -> {
					next[0] = shadowOf(activity).getNextStartedActivity();
					return next[0] != null;
				}));
				intent = next[0];
			}
		} finally {
			if (ownServer) {
				StubServer.stop();
			}
		}
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(300, () -> false);
		return activity;
	}

	/**
	 * Runs the main looper (and starts the services asked for) until the condition holds or the time is up,
	 * while the app's threads work.
	 */
	@SuppressWarnings("unchecked")
	static boolean run(long millis, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				try {
					String name = service.getComponent().getClassName();
					// One instance per service, created on its first start, as the system keeps it.
					ServiceController<? extends Service> controller = services.get(name);
					if (controller == null) {
						controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), service).create();
						services.put(name, controller);
					}
					controller.withIntent(service).startCommand(0, ++startId);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Draws a window (and a dialog over it, dimmed behind) into a PNG. */
	static void write(View decor, View dialog, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.save();
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		File file = new File(SCREENS, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("StartApp: wrote " + file);
	}

	static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", StubServer.PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
