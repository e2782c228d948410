package com.calvidor.killyourbestfriend;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A blood-spray dot that drifts, falls and fades, sized and scaled to the screen.
 */
public final class Particle {    
	/* Position. */
    private float x;
    private float y;
    
    /* Velocity. */
    private double velX;
    private double velY;
    
    /* Gravity */
    private double gravity = 5.52f;
    
    private float radius;
    
    /* Color and alpha value of the particle. */
    private int color;
    public static int minDrift = -5;
    public static int maxDrift = 5;
    
    /* 0 while alive, 1 once expired. */
    private int state;
    
    /* Maximum lifetime of a particle, in ticks. */
    private int maxAge;
    
    /* Current lifetime of the particle. */
    private int age;

    public int screenWidth;

    public int screenHeight;

    public int baseSize = 0;
    
    /* Construct a new particle based on the source. */
    public Particle(int posX, int posY, int srcColor, int size, int width, int height) {
        x = posX;
        y = posY;
        state = 0;
        maxAge = 35;
        age = 0;

        screenWidth = width;
        screenHeight = height;
        // The size is scaled to an 800-pixel-high reference; size 30 on a 1600-pixel-high screen
        // gives 60.
        baseSize = size * screenHeight / 800;

        // minDrift / 3 is integer division (-5 / 3 = -1), so velX falls in [-1, 1) and velY in
        // [-10, -5), always upward.
        velX = randomDouble(minDrift / 3, maxDrift / 3);
        velY = randomDouble(minDrift * 2, minDrift);

        // |velY| is always above 5, so this scaling always runs; on a 480x800 screen both factors
        // are 0.7.
        if(velX * velX + velY * velY > maxDrift * maxDrift) {
            velX *= 0.7 * screenWidth / 480;
            velY *= 0.7 * screenHeight / 800;
        }

        /* Random size and color for this particle. */
        int rand = randomInt(0, 4);

        // randomInt(0, 4) yields 0..4, so 3 in 5 particles take the source colour and the rest are
        // smaller dark red ones.
        if(rand < 3) {
            radius = randomInt(baseSize / 3, baseSize / 2);
            color = srcColor;
            paint.setColor(color);
        } else if(rand == 3) {
            radius = randomInt(baseSize/4, baseSize / 3);
            color = Color.argb(255, 100, 0, 0);
            paint.setColor(color);
        } else if(rand == 4) {
            radius = randomInt(baseSize/4, baseSize / 3);
            color = Color.argb(255, 80, 0, 0);
            paint.setColor(color);
        }
    }
    
    /* This function generates a random double between low and high. */
    private static double randomDouble(double low, double high) {
        return low + (Math.random() * (high - low));
    }
    
    /* This function generates a random int between low and high, inclusive. */
    private static int randomInt(int low, int high) {
        // Example: randomInt(2, 4) truncates 2 + r * 3, giving 2, 3 or 4.
        return (int) (low + Math.random() * (high - low + 1));
    }
    
    static final Paint paint = new Paint();
    /* Render the particle on screen. */
    public final void draw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }
    
    /* True while the particle is still alive (state 0). */
    public final boolean isAlive() {
        if(state == 0) return true;
        else return false;
    }
    
    /* Update the particle's position on screen. */
    public final void update() {
        if(state == 1) return;

        // Gravity per update is 0.25 at 800 pixels high and scales with the screen height.
        velY += 0.25 * screenHeight / 800;

        x += velX;
        y += velY;

        /* Alpha. */
        int alpha = (color >>> 24) - 2;

        // Alpha drops by 2 per update, so from 255 it would need about 128 updates. The 35-update
        // maxAge ends the particle first, at alpha 185.
        if(alpha <= 0) {
            state = 1;
            return;
        }  else {
        	// The lowered alpha is written back into the top byte, and the RGB bits are kept.
        	color = (color & 0x00FFFFFF) + (alpha << 24);
        	paint.setAlpha(alpha);
            age++;
        }
                
        /* Age too high? */
        if(age >= maxAge) 
            state = 1;      
    }
}
