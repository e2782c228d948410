package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sprite that travels in a straight line from a start point to an end point, one animation frame
 * per step.
 */
final class Projectile {
    private Bitmap[] frames;
    /* Position. */
    public double posX;
    public double posY;

    public double startX;
    /* Initial location. */
    public double startY;

    public double endX;
    /* Target location. */
    public double endY;

    public double distance;

    public double stepLength;
    int step = 0;
    int frame = 0;
    boolean finished = false;
    boolean paused = false;
    boolean hidden = false;

    public int frameCount = 0;
    private int tick = 0;
    int originX;
    int originY;
    double angle;

    public Projectile() {

    }

    /**
     * (currentX, currentY) is the start and (x, y) is the end. The angle is taken from (originX,
     * originY) to the end, not from the start. `frames` drives update(), while the bitmap count
     * drives draw() and advance().
     */
    Projectile(int currentX, int currentY, int x, int y, Bitmap[] bitmaps, int originX, int originY, int frames) {
        this.originX = originX;
        this.originY = originY;
        this.posX = currentX;
        this.posY = currentY;
        this.frames = bitmaps;

        this.startX = currentX;
        this.startY = currentY;

        this.endX = x;
        this.endY = y;

        // Calculate the distance to the target.
        this.distance = (startX - x) * (startX - x) + (startY - y) * (startY - y);
        // Example: start (0, 0) and end (30, 40) give a distance of 50; with 10 frames each step
        // is 5.
        this.distance = Math.sqrt(this.distance);

        frameCount = frames;

        // The length of each step for updating position.
        this.stepLength = this.distance / frameCount;

        // The angle is alpha, tan(a) = opposite / adjacent.
        this.angle = (float) (originY - y) / (double) (originX - x);
        // This is double division, so originX == x gives infinity or NaN instead of an exception.
        // atan returns -90..90 degrees, so the cosine used for x is never negative.
        this.angle = Math.atan(this.angle);
        this.angle = -this.angle;

        this.step = 0;
    }

    static final Paint paint = new Paint();

    public final void draw(Canvas canvas) {
        // The bitmap is centred on the position. Drawing the last frame marks the projectile
        // finished.
        canvas.drawBitmap(frames[step], (float) posX - frames[step].getWidth() / 2, (float) posY - frames[step].getHeight() / 2, paint);
        if (step == frames.length - 1) {
            finished = true;
        }
    }

    public final void advance() {
        // Update the position. opposite = sin(alpha) * hypotenuse, adjacent = cos(alpha) * hypotenuse.
        double alphaX = Math.cos(angle);
        double alphaY = Math.abs(Math.sin(angle));

        // tick cycles 0, 2, 3→0, so the position moves on every other call.
        if (tick++ > 1) {
            tick = 0;
        } else {
            // When the next step would be the last frame, it snaps to the end point instead of
            // interpolating. Once finished, no step matches the loop, so nothing moves.
            if (finished || step + 1 != frames.length - 1) {
                for (int i = 0; i < frames.length - 1; i++) {
                    if (step == i) {
                        posX = startX - alphaX * (stepLength * (i + 1));
                        posY = startY - alphaY * (stepLength * (i + 1));
                        step = i + 1;
                        tick++;
                        break;
                    }
                }
            } else {
                step = frames.length - 1;
                posX = endX;
                posY = endY;
                tick++;
            }
        }
    }

    /**
     * Example with frameCount 10: calls 1 to 9 move along the line, and call 10 snaps to the end
     * and sets finished.
     */
    public final void update() {
        // Update the position. opposite = sin(alpha) * hypotenuse, adjacent = cos(alpha) * hypotenuse.
        double alphaX = Math.cos(angle);
        double alphaY = Math.abs(Math.sin(angle));

        if (!finished) {
            if (step + 1 < frameCount) {
                for (int i = 0; i < frameCount; i++) {
                    if (step == i) {
                        posX = startX - alphaX * (stepLength * (i + 1));
                        posY = startY - alphaY * (stepLength * (i + 1));
                        step = i + 1;
                        break;
                    }
                }
            } else {
                posX = endX;
                posY = endY;
                finished = true;
            }
        }
    }
}
