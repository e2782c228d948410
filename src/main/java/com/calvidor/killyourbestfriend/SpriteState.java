/*
 * Holds a sprite's bitmap, position, scale, screen size and draw settings. It has no methods, so
 * other code reads and changes its fields directly.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

final class SpriteState {
    public Bitmap bitmap;
    int spare;
    int counter = 0;
    int x;
    int y;
    Paint paint;
    boolean dead = false;
    int alphaLimit = 255;
    public Matrix matrix = new Matrix();
    public Matrix inverse = new Matrix();
    public Boolean visible = true;
    float rotation = 0;
    float scale;
    int phase = 0;
    int screenWidth;
    int screenHeight;

    /**
     * Note the parameter order: the screen's height comes before its width.
     */
    SpriteState(Bitmap bitmap, float scale, int x, int y, int screenHeight, int screenWidth) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.bitmap = bitmap;
        // Each instance gets its own Paint, while the no-argument constructor leaves paint and
        // bitmap null.
        paint = new Paint();
    }

    public SpriteState() {

    }
}
