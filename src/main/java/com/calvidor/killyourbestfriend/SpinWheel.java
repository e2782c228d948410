/*
 * A spinning target wheel, drawn rotated about a point at half the screen width and at the screen
 * height divided by 2.4; draw and hitTest both rotate about that point. draw advances angle by the
 * given factor on each call. hitTest uses that same angle to check a touch against a circle around
 * the wheel and turn it into ring points. Once flipped is set, draw plays a strip of frames, shows
 * those points in a ScorePopup and sets finished when both are done.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

final class SpinWheel {
    private ScorePopup popup = new ScorePopup();
    public Bitmap body;
    public Bitmap frameStrip;
    public Bitmap overlayBitmap;
    int posX;
    int posY;
    int height;
    int width;
    Double dx = 0.0;
    Double dy = 0.0;
    boolean flipped = false;
    boolean finished = false;
    int frameIndex = 0;
    int frameTotal = 5;
    int maxAlpha = 255;
    int drawX;
    int drawY;
    static Rect srcRect = new Rect();
    static Rect dstRect = new Rect();
    Paint paint = new Paint();
    public Matrix matrix = new Matrix();
    public Matrix inverse = new Matrix();
    float angle = 0;
    RectF bounds = new RectF();
    RectF hitBounds = new RectF();
    RectF touchRect = new RectF();
    int points = 0;
    float size;
    float localX;
    float localY;
    int sizeBase;
    int ticks;

    public SpinWheel() {

    }

    SpinWheel(Bitmap target, Bitmap frames, Bitmap overlay, int xx, int yy, float scale, int screenWidth, int screenHeight, int guessSize) {
        posX = xx;
        posY = yy;
        body = target;
        frameStrip = frames;
        overlayBitmap = overlay;
        // posX and posY become the body's top-left corner. bounds stays centred on the given point
        // and spans 90% of the body: a 200-pixel body at x 300 gives a box from 210 to 390.
        posX -= body.getWidth()/2;
        posY -= body.getHeight()/2;
        size = scale;
        height = screenHeight;
        width = screenWidth;
        sizeBase = guessSize;
        bounds = new RectF((float)xx - (float)((double)body.getWidth() * 0.9d/2), (float)yy - (float)((double)body.getHeight() * 0.9d/2), (float)xx + (float)((double)body.getWidth() * 0.9d/2), (float)yy + (float)((double)body.getHeight() * 0.9d/2));
        // touchRect starts as a zero-size point at the wheel's centre until a hit moves it.
        touchRect = new RectF(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY());
    }

    public final void draw(Canvas canvas, float factor) {
        ticks++;
        drawX = posX;
        drawY = posY;
        matrix.reset();
        angle = angle + factor;
        // The wrap sets angle to 0 rather than subtracting 360, so 359 plus a factor of 3 gives 0,
        // not 2.
        if(angle > 360) angle = 0;
        matrix.setRotate(angle, width / 2, (float)(height / 2.4));
        // The rotation is set on the canvas itself, so setMatrix(null) must clear it before
        // anything is drawn unrotated, as happens before the popup and at the end of this method.
        canvas.setMatrix(matrix);

        if(flipped == false) {
            canvas.drawBitmap(body, drawX, drawY, paint);
            canvas.drawRect(touchRect, paint);
        }
        else {
            srcRect.top = 0;
            // Selects cell frameIndex of a strip holding frameTotal equal cells side by side; in a
            // 500-wide strip, cell 2 spans x 200 to 300.
            srcRect.left = (frameIndex * frameStrip.getWidth())/frameTotal;
            srcRect.bottom = frameStrip.getHeight();
            srcRect.right = ((frameIndex+1) * frameStrip.getWidth())/frameTotal;
            dstRect.left = drawX; dstRect.top = drawY; dstRect.right = drawX + srcRect.width(); dstRect.bottom = drawY + srcRect.height();
            canvas.drawBitmap(frameStrip, srcRect, dstRect, paint);
            // On the first flipped frame, the cell's rotated screen box sets the popup's place,
            // shifted left by a fifteenth of the overlay's width. The popup shows the points from
            // the last hit.
            if(frameIndex == 0) {
                RectF imageTarget = new RectF();
                imageTarget.set(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                RectF mapped = new RectF();
                matrix.mapRect(mapped, imageTarget);
                popup = new ScorePopup(overlayBitmap, (int)mapped.centerX() - overlayBitmap.getWidth()/15, (int)mapped.centerY(), points, width, height);
            }
            canvas.setMatrix(null);
            popup.draw(canvas);
            // frameIndex climbs to 6. Because a popup finishes on its sixth draw, finished is set
            // on the seventh flipped draw.
            if(frameIndex <= frameTotal) frameIndex++;
            else if(popup.isFinished()) finished = true;
        }

        canvas.setMatrix(null);
    }

    /**
     * hitBounds is the axis-aligned box around the rotated bounds; only its centre is used, as
     * the hit circle keeps the width of bounds at every angle.
     */
    public final boolean hitTest(int x, int y) {
        // Rotating bounds shows where the wheel's centre sits at the current angle.
        inverse.setRotate(angle, width / 2, (float)(height / 2.4));
        inverse.mapRect(hitBounds, bounds);
        Boolean intersects = false;
        dx = (double)x - hitBounds.centerX();
        dy = (double)y - hitBounds.centerY();
        // The touch must fall inside a circle whose radius is half the bounds width. For a width
        // of 180, a touch 60 right and 60 down gives 7200 < 8100, so it hits.
        if(dx*dx + dy*dy < bounds.width()/2*(bounds.width()/2)) {
            intersects = true;
            touchRect.set(x, y, x, y);
            inverse.reset();
            // Turning the touch by -angle undoes the spin. The point is then made relative to the
            // corner of bounds and scaled to sizeBase units, and with sizeBase 400 both
            // coordinates are capped at 380.
            inverse.setRotate(-angle, width / 2, (float)(height / 2.4));
            inverse.mapRect(touchRect);
            localX = touchRect.centerX();
            localY = touchRect.centerY();
            localX = localX - bounds.left;
            localY = localY - bounds.top;
            localX = ((float)sizeBase/bounds.width()) * localX;
            localY = ((float)sizeBase/bounds.height()) * localY;
            if(localX >= sizeBase - sizeBase/20) localX = sizeBase - sizeBase/20;
            if(localY >= sizeBase - sizeBase/20) localY = sizeBase - sizeBase/20;

            // Rings are measured from the centre in sizeBase units. With sizeBase 400: under 80
            // scores 50, 80 to 100 scores 25, 100 to 133 scores 10, 133 to 150 (three quarters of
            // the wheel's radius) scores 5, and further out 1. If no branch matches, points keeps
            // its previous value.
            if((localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) < (sizeBase/5)*(sizeBase/5)) points = 50;
            else if((localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) < (sizeBase/4)*(sizeBase/4) && (localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) >= (sizeBase/5)*(sizeBase/5)) points = 25;
            else if((localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) < (sizeBase/3)*(sizeBase/3) && (localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) >= (sizeBase/4)*(sizeBase/4)) points = 10;
            else if((localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) < (sizeBase*3/8)*(sizeBase*3/8) && (localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) >= (sizeBase/3)*(sizeBase/3)) points = 5;
            else if((localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) < (sizeBase)*(sizeBase) && (localX - sizeBase/2)*(localX - sizeBase/2) + (localY - sizeBase/2)*(localY - sizeBase/2) >= (sizeBase*3/8)*(sizeBase*3/8)) points = 1;

            inverse.reset();
        }

        return intersects;
    }
}
