/*
 * Holds a per-instance done flag and two Rects that all instances share because they are static.
 */
package com.calvidor.killyourbestfriend;

import android.graphics.Rect;

/**
 * Holds shared scratch rectangles and a done flag; nothing here draws.
 */
public final class GameItem {
    public Boolean done = false;
    /**
     * These are static, so every GameItem reads and writes the same two objects.
     */
    static Rect srcRect = new Rect();
    static Rect dstRect = new Rect();

    public GameItem() {

    }
}
