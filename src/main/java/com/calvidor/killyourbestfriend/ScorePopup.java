/*
 * Draws a number as a short, rising, blinking popup taken from a digit sheet that is cut into
 * eleven equal columns and three rows. The constructor fixes the sheet, the value and a top-left
 * anchor. Each draw call renders every digit from row blinks, lifts the popup and counts a frame,
 * so callers keep drawing it once per frame until isFinished turns true.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ScorePopup {
    public Boolean finished = false;
    public int frameCount = 0;
    public int blinks = 2;
    static Rect srcRect = new Rect();
    static Rect dstRect = new Rect();
    public Bitmap digits;
    public int value;
    public int posX;
    public int posY;
    public int screenWidth;
    public int screenHeight;
    public int digitWidth;
    public int digitHeight;

    public ScorePopup() {

    }

    ScorePopup(Bitmap bitOverlay, int x, int y, int score, int width, int height) {
        posX = x;
        posY = y;
        digits = bitOverlay;
        value = score;
        screenWidth = width;
        screenHeight = height;
        // The sheet has eleven columns, but draw maps digit n to column n and reads only the first
        // ten.
        digitWidth = bitOverlay.getWidth()/11;
        digitHeight = bitOverlay.getHeight();
        // Shifts the anchor one column left and up by half the full sheet height, not half a row.
        posX -= digitWidth;
        posY = posY - digitHeight/2;
        blinks = 2;
    }

    public final Boolean isFinished() {
        return finished;
    }

    public final void draw(Canvas canvas) {
        String string_value = String.valueOf(value);
        char[] chars_value = string_value.toCharArray();
        Rect src = new Rect();
        Rect dst = new Rect();
        int digit_height = 0;
        int digit_skip = 0;
        int digit_posX = 0;
        int digit_posY = 0;
        int digit_width = digitWidth;

        digit_height = digitHeight/3;

        for(int i=0; i<string_value.length(); i++) {
            // The source column is the digit's value times the cell width, and the screen x moves
            // one cell right per character after posX. For 42 with 30-pixel cells, '4' reads
            // source x 120 and lands at posX, and '2' reads x 60 and lands at posX + 30.
            if(chars_value[i] == '0'){ digit_posX = 0*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '1'){ digit_posX = 1*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '2'){ digit_posX = 2*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '3'){ digit_posX = 3*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '4'){ digit_posX = 4*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '5'){ digit_posX = 5*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '6'){ digit_posX = 6*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '7'){ digit_posX = 7*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '8'){ digit_posX = 8*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            if(chars_value[i] == '9'){ digit_posX = 9*digitWidth; digit_posY = blinks*digit_height; digit_width = digitWidth; digit_skip = digitWidth*i; digit_skip += posX;}
            src = new Rect(digit_posX, digit_posY, digit_posX+digit_width, digit_posY+digit_height);
            dst = new Rect(digit_skip, posY, digit_skip+digit_width, posY+digit_height);
            canvas.drawBitmap(digits, src, dst, null);
            // Each digit lifts posY by screenHeight*3/800, which is 3 px on an 800-high screen, so
            // later digits sit higher and the whole popup climbs from frame to frame.
            posY -= screenHeight*3/800;
        }

        frameCount++;
        // blinks drops on every second frame: 1 at frame 2, 0 at frame 4 and -1 at frame 6. The
        // popup therefore finishes after its sixth draw, before the frameCount > 6 test can
        // matter.
        if(frameCount%2 == 0) blinks--;
        if(frameCount > 6 || blinks < 0) finished = true;
    }
}
