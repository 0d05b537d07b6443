/*
 * Draws one background bitmap through the shared BitmapManager, either whole or from a source
 * rectangle into a destination rectangle. init must run first, or both draw methods do nothing.
 */
package com.nordano.tossit.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.nordano.tossit.wqq.R;

public class Background {
    private int bgBitmapRef = R.drawable.lvl1_bg_hdpi;
    private BitmapManager bitmapManager;

    public Background(int bitmapRef) {
        bgBitmapRef = bitmapRef;
    }

    public void init() {
        bitmapManager = BitmapManager.getInstance();
    }

    public void draw(Canvas canvas) {
        if (bitmapManager != null) {
            // Drawn at x 0, y -45, so the image starts above the top edge.
            bitmapManager.drawBitmap(canvas, bgBitmapRef,
                    0, -45);
        }
    }

    public void drawRect(Canvas canvas, Rect srcRect, Rect dstRect) {
        if (bitmapManager != null) {
            bitmapManager.drawBitmap(canvas, bgBitmapRef, srcRect, dstRect);
        }
    }
}
