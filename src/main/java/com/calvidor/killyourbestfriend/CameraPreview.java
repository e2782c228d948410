/*
 * SurfaceView that shows a camera preview once a camera is handed in. setCamera registers this
 * view as the surface callback, and surfaceCreated then attaches the camera and starts the
 * preview.
 */
package com.calvidor.killyourbestfriend;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before the surface is created, since a callback added later misses surfaceCreated.
	 * Each call registers this view as a callback again.
	 */
	public final void setCamera(Camera camera) {
		this.camera = camera;
		this.holder = getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Any failure to attach or start is printed, and the surface is left without a preview.
		try {
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}




	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
