/*
 * Runs a front-camera capture screen that places the shot into a green-screen template and stores
 * the result. onCreate scales the green template to the screen and writes it to GREENBACK.png in
 * the public Pictures folder. It also shows the plain target overlay and attaches the front camera
 * to CameraPreview. onCaptureClick triggers takePicture. onPictureTaken then reads both images
 * back from disk, rotates and mirrors them, layers them, clears the green areas, and crops, scales
 * and filters the result before writing it over the saved picture. onPause and onResume release
 * and reopen the camera, and onDestroy recycles the bitmaps.
 */
package com.calvidor.killyourbestfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvidor.killyourbestfriend.util.ImageSaver;
import com.calvidor.killyourbestfriend.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity implements PictureCallback {

	private Camera camera;

	private CameraPreview preview;
	private Bitmap targetBitmap;
	private Bitmap snapshotBitmap;
	private Bitmap greenbackBitmap;
	private Bitmap targetGreenBitmap;
	private int screenHeight;
	private int screenWidth;
	private Bitmap combine=null;
	
	/**
	 * Returns the first front-facing camera that opens. A camera that throws on open is skipped
	 * and the search goes on; null means none opened.
	 */
	private static Camera openFrontCamera() {
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    int cameraCount = Camera.getNumberOfCameras();
	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
	        Camera.getCameraInfo( camIdx, cameraInfo );
	        if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
	            try {
	                return Camera.open( camIdx );
	            } catch (RuntimeException e) {
	            }
	        }
	    }

	    return null;
	}
	
	/**
	 * Clears alpha in dstBmp wherever greenBitmap is strongly green, keeping the RGB values, over
	 * greenBitmap's w by h area, so dstBmp must be at least that large. A pixel counts as green
	 * when g exceeds four times r and four times b. For example, r=10, g=200, b=20 gives 200>40
	 * and 200>80, so the pixel goes transparent, while r=60 fails because 200 is not above 240.
	 * Black never matches, since 0 is not above 0.
	 */
	private static void makeGreenTransparent(Bitmap dstBmp, Bitmap greenBitmap) {
		int h=greenBitmap.getHeight(), w=greenBitmap.getWidth();
		int DETECTION_GREEN_PERCENTAGE=4;
		// loop through all pixels
		int[] dstArray = new int[w * h];
		int[] green = new int[w * h];
		dstBmp.getPixels(dstArray, 0, w, 0, 0, w, h);
		greenBitmap.getPixels(green, 0, w, 0, 0, w, h);
		
		for (int i = 0; i < green.length; i++) {
			int r = (green[i] & 0xff0000)>>16;
			int g = (green[i] & 0x00ff00)>>8;
			int b = (green[i] & 0x0000ff);
		    if (g>r*DETECTION_GREEN_PERCENTAGE && g>b*DETECTION_GREEN_PERCENTAGE)
		    dstArray[i] = Color.argb(0, (dstArray[i]&0xff0000)>>16, (dstArray[i]&0xff00)>>8, (dstArray[i]&0x0000ff));
		}
		dstBmp.setPixels(dstArray, 0, w, 0, 0, w, h);
		
	}
	
	
	/**
	 * Hides the processing view, then asks only for the JPEG callback, whose bytes arrive in
	 * onPictureTaken.
	 */
	public void onCaptureClick(View view)
	  {
		

	      // Hide the image view.
	      ImageView iv = (ImageView) findViewById(R.id.image_processing);
	      iv.setVisibility(View.INVISIBLE);

	      // Take the picture.
	      camera.takePicture(null, null, this);
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(metrics);
		screenHeight=metrics.heightPixels;
		screenWidth =metrics.widthPixels;
		
		// The template is scaled to the full screen so that, after the 90 degree turn in
		// onPictureTaken, its width equals screenHeight, which the crop there relies on.
		targetGreenBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.cam_target_green);
		targetGreenBitmap= Bitmap.createScaledBitmap(targetGreenBitmap,screenWidth, screenHeight, true);
		
	
		File sdCardDirectory = new File(
				Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES),
				"ExampleStudio");

		// The template is written here and read back in onPictureTaken. An existing file is
		// deleted first, and a failed write is only printed.
		sdCardDirectory.mkdirs();
		File sdCardFile = new File(sdCardDirectory, "GREENBACK.png");
		if (sdCardFile.exists()) {
			sdCardFile.delete();
		}
		try (FileOutputStream out = new FileOutputStream(sdCardFile)) {

			targetGreenBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		setContentView(R.layout.activity_camera);
		targetBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.cam_target);
		targetBitmap= Bitmap.createScaledBitmap(targetBitmap,screenWidth, screenHeight, true);
		ImageView v = (ImageView) findViewById(R.id.camera_green);
    	v.setImageBitmap(targetBitmap);
    	
		
		// The result stays cancelled unless onPictureTaken replaces it with OK.
		setResult(RESULT_CANCELED);
		camera = openFrontCamera();
		// Without a front camera the preview is never attached and the activity closes, which also
		// leaves preview null, so onResume will not try to reopen a camera.
		if (camera != null) {
			this.preview = (CameraPreview) findViewById(R.id.camera_preview);
			this.preview.setCamera(camera);
			
		} else {
			Toast.makeText(getBaseContext(),
					"Problem with the Camera.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Each bitmap is recycled at most once and then nulled, so a bitmap that was never created
		// is skipped.
		if (targetGreenBitmap != null) {
			targetGreenBitmap.recycle();
			targetGreenBitmap = null;
		}
		if (targetBitmap != null) {
			targetBitmap.recycle();
			targetBitmap = null;
		}
		if (snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		if (greenbackBitmap != null) {
			greenbackBitmap.recycle();
			greenbackBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing in onPause frees the camera while this screen is hidden; onResume reopens it.
		if (this.camera != null) {
			this.camera.release();
			this.camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens only when onCreate attached a preview, that is, when a front camera was found at
		// start.
		if (this.camera == null && this.preview != null) {
			this.camera = openFrontCamera();
			this.preview.setCamera(camera);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Logger.log("Picture taken");

	     File path = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "ExampleStudio");
		
	     File imageFile;
	    // The directory is created if it is missing; only a failure to create it aborts the
	    // capture.
	    if (!path.exists() && !path.mkdirs()) {
	        	Logger.log("failed to create directory");
	            Toast.makeText(getBaseContext(), "Problem saving the picture.", Toast.LENGTH_SHORT).show();
	            finish();
	            return;
	    } else {
	        imageFile = new File(path.getPath() + File.separator +
	            "KILLYOURBESTFRIEND.png");
	    }
	     
	    
	 	// The raw picture bytes go to KILLYOURBESTFRIEND.png first and are decoded back below. The
	 	// same file is later overwritten with the composite.
	 	ImageSaver.save(data, imageFile);

		
		String fullPath = imageFile.getAbsolutePath();

		// The path handed back to the caller is set before processing, so it names the file that
		// ends up holding the composite.
		Intent i = new Intent();
		i.putExtra("com.calvidor.killyourbestfriend.ui.CameraActivity.EXTRA_IMAGE_PATH", fullPath );
		setResult(RESULT_OK, i);
		
				greenbackBitmap = BitmapFactory.decodeFile(
						new File(path, "GREENBACK.png").getPath(), null);
				snapshotBitmap = BitmapFactory.decodeFile(
						imageFile.getPath(), null);
				
				
					
				//rotate
				Matrix matrix0 = new Matrix();
				// On API level 14 and up, both images are mirrored horizontally after a rotation:
				// 270 degrees for the shot and 90 for the template. preRotate places the rotation
				// before the mirror. Below that level the identity matrix leaves the copy
				// unturned.
				if (Build.VERSION.SDK_INT > 13) {
					Matrix mir = new Matrix();
					float[] mValues = {-1,0,0,0,1,0,0,0,1};
                    mir.setValues(mValues);
					matrix0.postConcat(mir);
					matrix0.preRotate(270);
				}
				snapshotBitmap = Bitmap.createBitmap(snapshotBitmap, 0, 0, snapshotBitmap.getWidth(), snapshotBitmap.getHeight(),
						matrix0, true);
				
				
				
				
				
				Matrix matrix1 = new Matrix();
				
				if (Build.VERSION.SDK_INT > 13) {
					
					Matrix mir = new Matrix();
					float[] mValues = {-1,0,0,0,1,0,0,0,1};
					mir.setValues(mValues);
					matrix1.postConcat(mir);
					matrix1.preRotate(90);
				}
				greenbackBitmap = Bitmap.createBitmap(greenbackBitmap, 0, 0, greenbackBitmap.getWidth(), greenbackBitmap.getHeight(),
						matrix1, true);
				
			Bitmap src=snapshotBitmap;
			Bitmap dest=greenbackBitmap;


		        // Because resizedSrc is scaled to dest's size, dw-sw/2 and dh-sh/2 are always 0,
		        // so the shot is drawn at the origin. For example, width 481 gives 240-240.
		        int dw = dest.getWidth()/2;
		        int dh = dest.getHeight()/2;
		        Bitmap resizedSrc = Bitmap.createScaledBitmap(src, dest.getWidth(), dest.getHeight(), true);
		        int sw = resizedSrc.getWidth();
		        int sh = resizedSrc.getHeight();
		        Bitmap.Config config = resizedSrc.getConfig();
		        // getConfig can return null, so ARGB_8888 is the fallback, which also gives the
		        // alpha channel that makeGreenTransparent writes.
		        if(config == null) {
		            config = Bitmap.Config.ARGB_8888;
		        }

		        combine = Bitmap.createBitmap(dest.getWidth(), dest.getHeight(), config);
		        Canvas comboImage = new Canvas(combine);

		        Paint paint= new Paint();
		        // The shot is drawn first and the template on top. makeGreenTransparent then
		        // clears alpha where the template is green, using dest as the mask because combine
		        // has dest's size.
		        comboImage.drawBitmap(resizedSrc, (float) (dw-sw/2), dh-sh/2, paint);
		        comboImage.drawBitmap(dest, 0f, 0f, paint);
		      
		        makeGreenTransparent(combine, dest);
		        
		        // The crop box is given against a 480 by 800 reference, with x scaled by
		        // screenHeight, which is the rotated template's width. For a 480 wide, 800 high
		        // screen this gives left=150, top=114, width=500 and height=250, since 418*480/800
		        // is truncated.
		        int left=90*screenHeight/480;
		        int top=190*screenWidth/800;
		        int width=300*screenHeight/480;
		        int height=418*screenWidth/800;
		        combine= Bitmap.createBitmap(combine,left, top, width, height);
		        
		    	// The final size uses a 720 by 1280 reference. The same screen gives
		    	// 800*135/720=150 by 480*198/1280=74 after truncation.
		    	width = screenHeight * 135 / 720;
		    	height = screenWidth * 198 / 1280;
				
				combine = Bitmap.createScaledBitmap(combine, width, height, true);
				
		        // Both filters run in this order, and each replaces combine.
		        combine = BitmapFilter.preProcess(combine);

		        combine = BitmapFilter.postProcess(combine);
		        
		        // Storing the composite in snapshotBitmap lets onDestroy recycle it.
		        snapshotBitmap=combine;
		        
		        
		        
		        	
		    	        File sdCardDirectory = new File(
		    	    			Environment.getExternalStoragePublicDirectory(
		    	    					Environment.DIRECTORY_PICTURES),
		    	    			"ExampleStudio");

		    	    	// This is the same file as imageFile, so the raw picture is replaced by
		    	    	// the composite.
		    	    	File sdCardFile= new File(sdCardDirectory,"KILLYOURBESTFRIEND.png");
		    	    	if (sdCardFile.exists()) {
		    	    		sdCardFile.delete();
		    	    	}
		    	        try (FileOutputStream out = new FileOutputStream(sdCardFile)) {
		    	        	
		    	            snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		    	            out.flush();

		    	        } catch (Exception e) {
		    	           e.printStackTrace();
		    	        }
		        
		        
		        
				// Only the template is recycled here; the composite stays referenced until
				// onDestroy.
				greenbackBitmap.recycle();
				greenbackBitmap = null;
					

		// This activity closes and MainActivity is started with the hasTakenSnapshot extra, in
		// addition to the OK result already set.
		finish();
		Intent share = new Intent(getApplicationContext(), MainActivity.class);
		share.putExtra("hasTakenSnapshot", "hasTakenSnapshot");
		startActivity(share);
	
	}
	
	}
