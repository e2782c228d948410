/*
 * Runs the camera, game, share and filter screens with native graphics, so bitmaps hold real
 * pixels. The camera test feeds a solid blue JPEG and checks the saved face: its size, a
 * transparent corner and an opaque blue middle. It then plays a round until every target is
 * popped, and checks that the face's colour covers more than 1000 pixels of the game's frame. The
 * other tests cover a missing camera, sharing with and without a snapshot, and the two colour
 * filters.
 */
package com.calvidor.killyourbestfriend;

import static com.calvidor.killyourbestfriend.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ActivityChooserModel;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import host.DisplaySurface;
import host.FrontCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraShareTest {
	private MainActivity game;

	@After
	public void stopGame() {
		stop(game);
	}

	/** The camera screen as a new player reaches it: the launcher hands over to it. */
	private static ActivityController<CameraActivity> cameraScreen() {
		// This works only while no KILLYOURBESTFRIEND.png exists; otherwise the launcher shows the
		// game instead of starting the camera.
		Intent next = shadowOf(launch()).getNextStartedActivity();
		return Robolectric.buildActivity(CameraActivity.class, next).setup();
	}

	private static CameraActivity camera() {
		return cameraScreen().get();
	}

	@Test
	public void theCapturedFaceBecomesTheFriendOnTheCharacter() throws Exception {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// A colour with low red and high blue makes the later red < 60 and blue > 200 check
		// unambiguous.
		picture.eraseColor(Color.rgb(40, 90, 200));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		FrontCamera.install(jpeg.toByteArray());

		// The player leaves the camera screen and comes back before taking the picture.
		CameraActivity camera = cameraScreen().pause().resume().get();
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_green)).getDrawable());
		camera.findViewById(R.id.capture).performClick();
		assertTrue(camera.isFinishing());
		Intent restart = shadowOf(camera).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("hasTakenSnapshot", restart.getStringExtra("hasTakenSnapshot"));
		// The other saved picture is checked too, at a width of 480 against the 640 × 480 JPEG
		// supplied.
		assertEquals(480, BitmapFactory.decodeFile(MainActivity.picture("GREENBACK.png").getPath()).getWidth());

		// The face is cut through the target's window; the green around it is gone.
		Bitmap face = BitmapFactory.decodeFile(MainActivity.picture("KILLYOURBESTFRIEND.png").getPath());
		// This is the same 150 × 74 size that GameRun.givePhoto writes, so the game code sees one
		// face size either way.
		assertEquals(150, face.getWidth());
		assertEquals(74, face.getHeight());
		assertEquals(0, Color.alpha(face.getPixel(2, 2)));
		int middle = face.getPixel(75, 37);
		assertEquals(255, Color.alpha(middle));
		assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 60);

		// The player starts with 0 credits and owns weapon 16, the last entry in weaponNames, and
		// plays with it.
		game = menu(0, 16);
		startRound(game, 16);
		// A pass can miss targets that move, so up to 30 passes run before await gives the final
		// verdict.
		for (int tries = 0; tries < 30 && !game.gameState.wheelsDone; tries++) {
			shootTargets(game);
		}
		await("targets popped", () -> game.gameState.wheelsDone);
		Bitmap frame = DisplaySurface.of(game.gameView).frame();
		int seen = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				int pixel = frame.getPixel(x, y);
				// A pixel counts when its red, green and blue differences from the face middle sum
				// to less than 12; differences of 5, 2 and 2 sum to 9 and count.
				if (Math.abs(Color.red(pixel) - Color.red(middle)) + Math.abs(Color.green(pixel) - Color.green(middle))
						+ Math.abs(Color.blue(pixel) - Color.blue(middle)) < 12) {
					seen++;
				}
			}
		}
		assertTrue("face pixels on the character: " + seen, seen > 1000);
	}

	@Test
	public void withoutAFrontCameraTheScreenSaysSoAndCloses() {
		CameraActivity camera = camera();
		// A missing front camera shows this toast and closes the screen.
		assertEquals("Problem with the Camera.", ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void theSnapshotIsSharedWithTheGamesAddress() throws Exception {
		File snapshot = MainActivity.picture("KillYourBestFriend_snapshot.png");
		snapshot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(snapshot);
		// The picture is 36 wide, so the preview's intrinsic width of 36 shows this file was
		// loaded.
		Bitmap.createBitmap(36, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class).setup();
		ShareActivity share = screen.get();
		assertEquals(36, ((ImageView) share.findViewById(R.id.capture_image)).getDrawable().getIntrinsicWidth());
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(snapshot), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared text must end with the app's package id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.calvidor.killyourbestfriend"));

		// ShareActionProvider's history model must hold the same stream URI as the chooser's
		// intent.
		Intent shared = ActivityChooserModel.get(share, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals(Uri.fromFile(snapshot), shared.getParcelableExtra(Intent.EXTRA_STREAM));
		// Leaving the share screen ends it alone; the game behind it goes on.
		screen.pause().stop().destroy();
		assertTrue(share.isDestroyed());
	}

	@Test
	public void withoutASnapshotTheChooserStillOpens() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// With no snapshot the preview stays empty, but the chooser still starts.
		assertNull(((ImageView) share.findViewById(R.id.capture_image)).getDrawable());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
	}

	@Test
	public void theFiltersKeepSizeAndTransparency() {
		// The photo is a 4 × 2 bitmap in (200, 100, 100) with one transparent pixel, checking both
		// that alpha is kept and the colour arithmetic.
		Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 100, 100));
		photo.setPixel(0, 0, Color.TRANSPARENT);
		Bitmap contrasted = BitmapFilter.preProcess(photo);
		assertEquals(4, contrasted.getWidth());
		assertEquals(2, contrasted.getHeight());
		assertEquals(0, Color.alpha(contrasted.getPixel(0, 0)));
		assertEquals(Color.rgb(214, 94, 94), contrasted.getPixel(1, 1), 0x010101);
		Bitmap saturated = BitmapFilter.postProcess(photo);
		assertEquals(0, Color.alpha(saturated.getPixel(0, 0)));
		assertTrue(Color.red(saturated.getPixel(3, 1)) > 200 && Color.green(saturated.getPixel(3, 1)) < 100);
	}
}
