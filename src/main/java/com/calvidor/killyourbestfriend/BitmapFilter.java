/*
 * Both filters run the photo through one colour matrix by drawing it onto a new ARGB_8888 bitmap
 * of the same size. preProcess raises contrast and postProcess raises saturation. The fourth
 * matrix row leaves alpha as it was, so transparent pixels stay transparent. The source bitmap is
 * only read, and each call returns a fresh bitmap.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters for the friend's photo. Each keeps the size and the alpha of the picture, so the
 * parts made transparent stay transparent.
 */
final class BitmapFilter {

	/**
	 * Raises the contrast a little: colours move 20 % away from mid grey.
	 */
	static Bitmap preProcess(Bitmap bitmap) {
		// Each colour c becomes 1.2·c − 25.6, which is 128 + 1.2·(c − 128); for example 200 →
		// 214.4 → 214 and 100 → 94.4 → 94, as the filter test expects.
		ColorMatrix contrast = new ColorMatrix(new float[] {
				1.2f, 0, 0, 0, -25.6f,
				0, 1.2f, 0, 0, -25.6f,
				0, 0, 1.2f, 0, -25.6f,
				0, 0, 0, 1, 0 });
		return filter(bitmap, contrast);
	}

	/**
	 * Makes the colours 30 % more saturated.
	 */
	static Bitmap postProcess(Bitmap bitmap) {
		ColorMatrix saturation = new ColorMatrix();
		saturation.setSaturation(1.3f);
		return filter(bitmap, saturation);
	}

	private static Bitmap filter(Bitmap bitmap, ColorMatrix matrix) {
		// ARGB_8888 keeps an alpha channel for the transparent parts, whatever config the source
		// has.
		Bitmap filtered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// Drawing at 0,0 on a canvas of equal size covers every pixel once, so no scaling takes
		// place.
		new Canvas(filtered).drawBitmap(bitmap, 0, 0, paint);
		return filtered;
	}
}
