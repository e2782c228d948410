/*
 * Scores a touch on a target sprite by reading a colour-coded mask. The constructor copies the
 * mask's pixels, centres the sprite's box at half the screen width and at the screen height
 * divided by 2.4, and picks the overlay offset for its kind. scoreAt maps the touch from screen
 * space into mask pixels, allowing for the current rotation, and then looks up a score by colour.
 * A touch off the mask, or a colour that falls in no band, scores 0.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

final class ScoreTarget {
    int spare;
    int red;
    int green;
    int blue;
    int alpha;
    int pixelColor;
    int overlayX;
    int overlayY;
    int kind;
    int level;
    int width;
    int height;
    boolean hit = false;
    int maxFrames = 255;
    int count = 0;
    RectF bounds;
    int originX;
    int originY;
    float scale;
    int left, top, right, bottom;
    public Bitmap sprite;
    public Bitmap mask;
    public Bitmap overlay;
    public int[] maskPixels;
    public float[] maskFloats;
    public Matrix matrix = new Matrix();
    public Matrix inverse = new Matrix();
    public Boolean visible = true;
    float rotation = 0;
    public final int KIND_1 = 1;
    public final int KIND_2 = 2;
    public final int KIND_3 = 3;
    public final int KIND_4 = 4;
    public final int KIND_5 = 5;
    public final int KIND_6 = 6;
    public final int KIND_7 = 7;
    int index;
    Paint paint;
    public Bitmap rotatedBitmap;

    public ScoreTarget() {

    }

    ScoreTarget(Bitmap spriteBitmap, Bitmap maskBitmap, Bitmap overlayBitmap, float speed, int xx, int yy, int typeIndex, int screenWidth, int screenHeight) {
        originX = xx;
        originY = yy;
        scale = speed;
        level = screenHeight;
        height = screenHeight;
        width = screenWidth;
        kind = typeIndex;
        sprite = spriteBitmap;
        mask = maskBitmap;
        overlay = overlayBitmap;
        // Both arrays hold one entry per mask pixel, stored row by row with the mask's width as
        // the stride; maskFloats holds the same values cast to float.
        maskPixels = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
        maskFloats = new float[maskBitmap.getWidth() * maskBitmap.getHeight()];
        mask.getPixels(maskPixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        for(int i=0; i<maskPixels.length; i++) maskFloats[i] = (float)maskPixels[i];

        // The edges use integer halves, so an odd sprite width, such as 101, gives a box of 100.
        left = screenWidth/2 - sprite.getWidth()/2;
        top = (int)((double)screenHeight/2.4 - sprite.getHeight()/2);
        right = screenWidth/2 + sprite.getWidth()/2;
        bottom = (int)((double)screenHeight/2.4 + sprite.getHeight()/2);
        bounds = new RectF(left, top, right, bottom);

        // The photo's place on the sprite is a fraction of a 750-unit sprite; a 750-wide sprite of
        // kind 1 gets overlayX 308. Kinds outside 1..7 leave both at 0.
        if(kind == KIND_1) {
            overlayX = sprite.getWidth()*308/750;
            overlayY = sprite.getHeight()*68/750;
        }

        if(kind == KIND_2) {
            overlayX = sprite.getWidth()*324/750;
            overlayY = sprite.getHeight()*32/750;
        }

        if(kind == KIND_3) {
            overlayX = sprite.getWidth()*303/750;
            overlayY = sprite.getHeight()*84/750;
        }

        if(kind == KIND_4) {
            overlayX = sprite.getWidth()*320/750;
            overlayY = sprite.getHeight()*94/750;
        }

        if(kind == KIND_7) {
            overlayX = sprite.getWidth()*324/750;
            overlayY = sprite.getHeight()*46/750;
        }

        if(kind == KIND_5) {
            overlayX = sprite.getWidth()*338/750;
            overlayY = sprite.getHeight()*48/750;
        }

        if(kind == KIND_6) {
            overlayX = sprite.getWidth()*324/750;
            overlayY = sprite.getHeight()*35/750;
        }
    }

    /**
     * Each channel must lie within 80% to 120% of its reference. A reference of 0 therefore needs
     * an exact 0, and a reference of 255 accepts 204 and up.
     */
    private boolean colorMatches(int rr, int gg, int bb) {
        return red <= rr*1.2 && red >= rr*0.8 && green <= gg*1.2 && green >= gg*0.8 && blue <= bb*1.2 && blue >= bb*0.8;
    }

    public final int scoreAt(int x, int y) {
        int returnScore = 0;
        alpha = 0;
        green = 0;
        red = 0;
        blue = 0;
        // The box is rebuilt from the stored edges on each call before it is rotated, so rotations
        // never pile up. Only its rotated width and height are used below.
        bounds.set(left, top, right, bottom);
        inverse.setRotate(rotation);
        inverse.mapRect(bounds);
        // The touch is taken relative to originX and originY and shifted by half of the extra size
        // the rotation adds to the box. It is then scaled from sprite pixels to mask pixels, so a
        // mask half the sprite's size halves both coordinates.
        float translationX = x - originX + (bounds.width() - sprite.getWidth()) / 2;
        float translationY = y - originY + (bounds.height() - sprite.getHeight()) / 2;
        float transformX = translationX * ((float)mask.getWidth() / sprite.getWidth());
        float transformY = translationY * ((float)mask.getHeight() / sprite.getHeight());
        // A rotated copy of the whole mask is built on every call, sized by Bitmap.createBitmap to
        // hold the rotated image.
        rotatedBitmap = Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), inverse, false);
        // A touch outside the rotated mask scores 0.
        if(transformX >= 0 && transformY >= 0 && (int)transformX < rotatedBitmap.getWidth() && (int)transformY < rotatedBitmap.getHeight()) {
            pixelColor = rotatedBitmap.getPixel((int)transformX, (int)transformY);
            alpha = (pixelColor & 0x0000ff00) >> 24;
            // The green, red and blue reads follow ARGB packing: red in bits 16 to 23, green in 8
            // to 15, blue in 0 to 7.
            green = (pixelColor & 0x0000ff00) >> 8;
            red = (pixelColor & 0x00ff0000) >> 16;
            blue = (pixelColor & 0x000000ff);
            rotatedBitmap = null;
            inverse.reset();

            // The bands are tested in order and the first match wins. They can overlap: with red
            // 255, green 160 and blue 0, the 150 band (green 120 to 180) gives 3 before the 180
            // band is tried. Pure black gives 300 and pure green gives 200.
            if(colorMatches(0, 0, 0)) returnScore=300;
            else if(colorMatches(0, 255, 0)) returnScore=200;
            else if(colorMatches(255, 255, 255)) returnScore=100;
            else if(colorMatches(255,0,0)) returnScore=50;
            else if(colorMatches(255, 255, 0)) returnScore=1;
            else if(colorMatches(255, 50, 0)) returnScore=2;
            else if(colorMatches(255, 150, 0)) returnScore=3;
            else if(colorMatches(255, 180, 0)) returnScore=5;
            else if(colorMatches(100,100,0)) returnScore=6;
            else if(colorMatches(0,0,255)) returnScore=7;
            else if(colorMatches(0, 255, 255)) returnScore=9;
            else if(colorMatches(0, 200, 255)) returnScore=10;
            else if(colorMatches(0, 100, 255)) returnScore=11;
            else if(colorMatches(0, 0, 100)) returnScore=12;
            else if(colorMatches(255, 0, 255)) returnScore=13;
            else if(colorMatches(100, 0, 100)) returnScore=15;
            else if(colorMatches(200, 200, 200)) returnScore=17;
            else if(colorMatches(150, 150, 150)) returnScore=19;
            else if(colorMatches(100, 100, 100)) returnScore=21;
            else if(colorMatches(50, 50, 50)) returnScore=23;
        }

        return returnScore;
    }
}
