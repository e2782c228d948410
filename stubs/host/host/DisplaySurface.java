/*
 * The holder draws into a bitmap and copies it out on each post, and create and destroy run the
 * view's callbacks.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * STAND-IN for the display's surfaces. Under Robolectric a SurfaceView's holder gives no canvas
 * and nobody creates or destroys its surface. Here the holder draws on a bitmap the size of the
 * view, keeps the last posted frame, and the run creates and destroys the surface as the system
 * does when the view comes and goes.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private Bitmap buffer;
	private Bitmap posted;
	private volatile boolean created;

	public static DisplaySurface of(SurfaceView view) {
		return (DisplaySurface) Shadow.extract(view);
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The system made the surface: the view's callbacks are told, as the system tells them. */
	public void create() {
		int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
		synchronized (holder) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		created = true;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** The surface goes away: after this no canvas is handed out until it is created again. */
	public void destroy() {
		created = false;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** A copy of the last frame posted on the surface. */
	public Bitmap frame() {
		synchronized (holder) {
			return posted.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	private final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			return created ? new Canvas(buffer) : null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				new Canvas(posted).drawBitmap(buffer, 0, 0, null);
			}
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public Rect getSurfaceFrame() {
			return buffer == null ? new Rect() : new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
		}
	}
}
