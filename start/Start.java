/*
 * Launches the app once on a Robolectric host with a grey front-camera scene and saves a picture
 * of its first screen. The order is launch, at most one handover, surface creation, about 3 s of
 * running, then output: surfaces are looked for only after setup, and they draw only once created.
 * The PNG is assembled from the surface frames, with the view tree drawn on top and a showing
 * dialog centred over it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.killyourbestfriend.MainActivity;

import host.DisplaySurface;
import host.FrontCamera;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host here, Robolectric, with the stand-ins in stubs/: launches
 * MainActivity from the launcher, starts the activity it hands over to, brings the screen's
 * surface up as the system does, lets the first screen appear, prints what it shows and writes
 * it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The device's front camera, with a plain grey scene in front of it.
		Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.GRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		FrontCamera.install(jpeg.toByteArray());

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// When MainActivity hands over, as it does on a device without a photo, the started
		// activity is built from the same intent so that the screen shown is the one the user
		// would reach.
		if (activity.isFinishing() && next != null) {
			// asSubclass throws if the named class is not an Activity, which ends the run with an
			// error.
			Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(started, next).setup().get();
		}
		View root = activity.getWindow().getDecorView();
		List<SurfaceView> surfaces = new ArrayList<SurfaceView>();
		find(root, surfaces);
		// Nothing creates a surface on its own here, so each shown one is created and its
		// callbacks are run, which lets the game's drawing start.
		for (SurfaceView surface : surfaces) {
			DisplaySurface.of(surface).create();
		}
		// Each of the 100 steps sleeps 20 ms of real time for the game's own threads and moves the
		// main looper 30 ms ahead, so posted messages with delays up to about 3 s have run.
		for (int frame = 0; frame < 100; frame++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		describe(root, "  ");
		// Only the most recent dialog is reported, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			describe(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}

		// The surfaces lie under the window, which shows them through its views.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		// Each frame is placed at its surface's position in the window.
		for (SurfaceView surface : surfaces) {
			int[] at = new int[2];
			surface.getLocationInWindow(at);
			canvas.drawBitmap(DisplaySurface.of(surface).frame(), at[0], at[1], null);
		}
		// The decor background is taken off while drawing, or it would paint over the surface
		// frames underneath; it is put back afterwards.
		Drawable background = root.getBackground();
		root.setBackground(null);
		root.draw(canvas);
		root.setBackground(background);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog's window on the screen: a 400x300 dialog on a 480x800 screen is
			// shifted by (40, 250).
			canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
			window.draw(canvas);
		}
		// The target folder must already exist, because FileOutputStream does not create folders.
		FileOutputStream out = new FileOutputStream("target/start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	private static void find(View view, List<SurfaceView> surfaces) {
		// Hidden surfaces are skipped, so only visible ones are created and drawn.
		if (view instanceof SurfaceView && view.isShown()) {
			surfaces.add((SurfaceView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), surfaces);
			}
		}
	}

	private static void describe(View view, String indent) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (!view.isShown()) {
			return;
		}
		// Empty text views print nothing, and newlines are flattened so that each view takes one
		// line.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "image " + view.getWidth() + "x" + view.getHeight());
		} else if (view instanceof SurfaceView) {
			System.out.println(indent + view.getClass().getSimpleName() + " surface " + view.getWidth() + "x" + view.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent is passed on unchanged, so the listing is flat rather than nested.
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
