/*
 * SurfaceView that drives the default camera through its own surface lifecycle. The constructor
 * registers the callback, and surfaceCreated opens the camera and attaches the surface.
 * surfaceChanged starts the preview, and surfaceDestroyed stops and releases the camera.
 */
package com.calvidor.killyourbestfriend;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class CapturePreview extends SurfaceView implements SurfaceHolder.Callback {	

	public CapturePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		holder = getHolder();
        holder.addCallback(this); //called after the surface is created and before the surface is destroyed
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //deprecated setting
        
	}

	/**
	 * Static, so every instance shares one camera.
	 */
	static Camera camera;
	SurfaceHolder holder;
	
	
	   public void surfaceCreated(SurfaceHolder holder) {
	        
	            try {
	                // Camera.open() with no index opens the first back-facing camera; any
	                // exception here is printed.
	                camera = Camera.open();
	                camera.setPreviewDisplay(holder);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        
	    }
	 
	    public void surfaceDestroyed(SurfaceHolder holder) {
	        if (camera == null) return;
	        camera.stopPreview(); //stop the preview
	        camera.release(); //release the camera
	    }
	 
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        if (camera == null) return;
	        // The parameters are read and written back unchanged before startPreview.
	        Camera.Parameters parameters = camera.getParameters();
	        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
	        camera.setParameters(parameters);
	        camera.startPreview();
	        
	    }


}
