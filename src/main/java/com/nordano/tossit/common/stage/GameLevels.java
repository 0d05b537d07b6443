package com.nordano.tossit.common.stage;

import com.nordano.tossit.wqq.R;

/**
 * Maps a level id (1..9) to its place in the level gallery, its Scoreloop game mode and its
 * thumbnail. The gallery lists the levels in order, so level 1 is order 0 and mode 0.
 */
public class GameLevels {

	/**
	 * The gallery thumbnails by order; levels 6 and 8 use the wqq art.
	 */
	private static final int[] ICONS = {
		R.drawable.menu_lvl1_pressed_hdpi,
		R.drawable.menu_lvl2_pressed_hdpi,
		R.drawable.menu_lvl3_pressed_hdpi,
		R.drawable.menu_lvl4_pressed_hdpi,
		R.drawable.menu_lvl5_pressed_hdpi,
		R.drawable.menu_lvl6_pressed_wqq_hdpi,
		R.drawable.menu_lvl7_pressed_hdpi,
		R.drawable.menu_lvl8_pressed_wqq_hdpi,
		R.drawable.menu_lvl9_pressed_hdpi
	};

	/**
	 * 0-based gallery position, also the index into Settings.MAX_THROWS.
	 */
	public static int getOrderByLevel(int levelId) {
		// This holds only for ids 1..9. Id 0 gives -1 and id 10 gives 9, and both index past ICONS
		// in getIconbyId.
		return levelId - 1;
	}

	public static int getLevelIdByOrder(int order) {
		return order + 1;
	}

	/**
	 * Scoreloop modes and gallery order use the same numbers. If one mapping changes, both
	 * directions of its pair must change together.
	 */
	public static int getScoreloopModeByLevel(int levelId) {
		return levelId - 1;
	}

	public static int getLevelByScoreloopMode(int mode) {
		return mode + 1;
	}

	/**
	 * The level's thumbnail drawable, as the level gallery shows it.
	 */
	public static int getIconbyId(int levelId) {
		// Throws ArrayIndexOutOfBoundsException for a level id outside 1..9.
		return ICONS[getOrderByLevel(levelId)];
	}
}
