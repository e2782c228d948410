package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

final class SpriteState {
    public Bitmap bitmap;
    int spare;
    int counter = 0;
    int width;
    int height;
    Paint paint;
    boolean dead = false;
    int alphaLimit = 255;
    public Matrix matrix = new Matrix();
    public Matrix inverse = new Matrix();
    public Boolean visible = true;
    float rotation = 0;
    float scale;
    int phase = 0;
    int originX;
    int originY;

    /**
     * Note the parameter order: top comes before left, and they become originY and originX.
     */
    SpriteState(Bitmap bitmap, float scale, int width, int height, int top, int left) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.originX = left;
        this.originY = top;
        this.bitmap = bitmap;
        paint = new Paint();
    }

    public SpriteState() {

    }
}
