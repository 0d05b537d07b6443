package com.nordano.tossit.graphics;

import android.graphics.Rect;

/**
 * A grid of equal frames over one scaled bitmap: cols columns and rows rows, numbered row by row
 * from 0, so frame i sits in column i % cols and row i / cols. E.g. the wind arrows' 2 x 10 sheet
 * holds the direction in the column and the speed in the row.
 */
public class BitmapFrames {

	private final int cols;
	private final int frameWidthPix, frameHeightPix;

	/**
	 * @param ref the drawable the grid splits; the manager keeps the grid under the same id
	 */
	public BitmapFrames(int ref, int bitmapWidthPix, int bitmapHeightPix, int cols, int rows) {
		this.cols = cols;
		// Integer division: if the sheet's width does not divide by cols, the pixels left over at
		// the right are never used. E.g. 725 px over 6 columns gives 120-px frames and leaves 5
		// px.
		frameWidthPix = bitmapWidthPix / cols;
		frameHeightPix = bitmapHeightPix / rows;
	}

	public int getFrameWidth() {
		return frameWidthPix;
	}

	public int getFrameHeight() {
		return frameHeightPix;
	}

	/**
	 * Writes the pixel rect of frame index inside the bitmap into out.
	 */
	public void getFrameRect(int index, Rect out) {
		// The index is not bounds-checked, so an index of cols·rows or more gives a rect below the
		// bitmap.
		int left = (index % cols) * frameWidthPix;
		int top = (index / cols) * frameHeightPix;
		out.set(left, top, left + frameWidthPix, top + frameHeightPix);
	}
}
