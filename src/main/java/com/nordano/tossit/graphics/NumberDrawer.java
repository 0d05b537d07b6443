/*
 * Draws a non-negative int as a row of digit frames from one bitmap strip. calculateDigits splits
 * the number into digitsToDraw, least significant first, and records the most significant index.
 * draw walks that array backward so digits come out left to right. Each digit is placed one frame
 * width further right.
 */
package com.nordano.tossit.graphics;

import android.graphics.Canvas;
import android.graphics.Point;

import com.nordano.tossit.common.utils.StatUtils;

public class NumberDrawer {
    private int digitsBitmapRef = -1;
    private Point curDigitPos = new Point(0, 0);
    private BitmapManager bitmapManager;
    private int theNumberToDraw = 0;
    private final int MAX_DIGIT_COUNT = 10;
    /**
     * Holds digits least significant first; lastDigitIndex is the most significant one, at most 9.
     */
    private int[] digitsToDraw = new int[MAX_DIGIT_COUNT];
    private int lastDigitIndex = 0;
    /**
     * Width of one digit frame in dip, used as the horizontal step between digits.
     */
    private int digitBitmapWidthDip = 0;

    public Point posTopLeftDip = new Point(0, 0);

    public NumberDrawer(int digitsBitmapRef) {
        this.digitsBitmapRef = digitsBitmapRef;
    }

    /**
     * Must run before draw, since it sets bitmapManager and the frame width.
     */
    public void init(int theNumberToDraw, int xTopLeftDip, int yTopLeftDip) {
        bitmapManager = BitmapManager.getInstance();

        digitBitmapWidthDip = StatUtils.pixelToDip_X(bitmapManager.getSingleBitmapFrameWidth(digitsBitmapRef));

        this.theNumberToDraw = theNumberToDraw;
        posTopLeftDip.x = xTopLeftDip;
        posTopLeftDip.y = yTopLeftDip;

        calculateDigits();
    }

    public void setNumberToDraw(int numberToDraw) {
        theNumberToDraw = numberToDraw;
        calculateDigits();
    }

    /**
     * Releases the working objects. Afterwards draw does nothing, while init or setNumberToDraw
     * would fail writing into the null array.
     */
    public void cleanUp() {
        curDigitPos = null;
        digitsToDraw = null;
        bitmapManager = null;
    }

    private void calculateDigits() {
        int curModulusDivider = 10;
        int curIntegerDivider = 1;

        int i = 0;
        for (i = 0; i < MAX_DIGIT_COUNT; i++) {
            digitsToDraw[i] = 0;
        }

        // Example 407: i=0 gives 7, i=1 gives 0, i=2 gives 4, and since 1000 > 407 it stops with
        // lastDigitIndex 2. For 0, the first pass stores 0 and stops at index 0, so one "0" is
        // drawn.
        for (i = 0; i < MAX_DIGIT_COUNT; i++) {
            digitsToDraw[i] = (theNumberToDraw % (curModulusDivider)) / curIntegerDivider;
            if (curModulusDivider > theNumberToDraw) {
                lastDigitIndex = i;
                return;
            }
            curModulusDivider = curModulusDivider * 10;
            curIntegerDivider = curIntegerDivider * 10;
        }

        lastDigitIndex = MAX_DIGIT_COUNT - 1;
    }

    /**
     * The digit value selects the frame, so digit n draws frame n of the strip. For 407 the x
     * offsets are 0, 1 and 2 frame widths, showing 4, 0, 7. One Point is reused for every digit.
     */
    public void draw(Canvas c) {
        if (bitmapManager != null) {
            curDigitPos.y = posTopLeftDip.y;
            for (int i = lastDigitIndex; i >= 0; i--) {
                curDigitPos.x = posTopLeftDip.x + digitBitmapWidthDip * (lastDigitIndex - i);
                bitmapManager.drawBitmapFrame(c, digitsBitmapRef, digitsToDraw[i], curDigitPos);
            }
        }
    }
}
