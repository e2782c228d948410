/*
 * takePicture here runs the shutter and JPEG callbacks at once on the caller's thread and skips
 * the raw one; Android's camera calls them later, asynchronously.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * STAND-IN for the device's camera. Robolectric's camera shows nothing and hands over an empty
 * picture; this one, once installed, is a front-facing camera that sees the JPEG the run gives
 * it: the preview shows it, and taking a picture hands it over.
 */
@Implements(Camera.class)
public class FrontCamera extends ShadowCamera {
	private static byte[] picture;
	@RealObject
	private Camera camera;

	public static void install(byte[] jpeg) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		picture = jpeg;
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		Canvas preview = getPreviewDisplay() == null ? null : getPreviewDisplay().lockCanvas();
		if (preview != null) {
			Bitmap scene = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			preview.drawBitmap(scene, null, new Rect(0, 0, preview.getWidth(), preview.getHeight()), null);
			getPreviewDisplay().unlockCanvasAndPost(preview);
		}
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(picture, camera);
		}
	}
}
