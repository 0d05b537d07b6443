/*
 * Draws a level's fan: a reflection or shadow layer, the fan body and its spinning blades. init
 * copies one level's bitmap references and left/right positions into the cur_ fields. updateState
 * then flips the blade frame and picks the side from the wind direction. draw renders the three
 * layers at the chosen side. Before init, bitmapManager is null, so draw does nothing; init must
 * also come before updateState, which reads the copied positions.
 */
package com.nordano.tossit.graphics;

import android.graphics.Canvas;
import android.graphics.Point;

import com.nordano.tossit.wqq.R;

public class Fan {
    /**
     * Frame indices passed to drawBitmapFrame: fan and reflection use 0 for the left side and 1
     * for the right, and the blade index alternates 0 and 1.
     */
    private int curFanIndex = 0;
    private int curBladeIndex = 0;
    private int curReflectionIndex = 0;

    private BitmapManager bitmapManager;
    private Wind wind;

    //current values
    private int level;

    /**
     * Bitmap references for the current level, copied from one of the lvlN sets in init.
     */
    private int cur_fanBitmapRef;
    private int cur_bladeBitmapRef;
    private int cur_fanReflectionBitmapRef;

    /**
     * Left and right positions of the current level; updateState copies one side into the three
     * active points below.
     */
    private Point cur_leftFanTopLeftDip;
    private Point cur_rightFanTopLeftDip;
    private Point cur_leftBladeTopLeftDip;
    private Point cur_rightBladeTopLeftDip;
    private Point cur_leftReflectionTopLeftDip;
    private Point cur_rightReflectionTopLeftDip;

    /**
     * Active positions used by draw, each pointing at either the left or the right point of the
     * current level.
     */
    private Point cur_FanTopLeftDip;
    private Point cur_BladeTopLeftDip;
    private Point cur_ReflectionTopLeftDip;

    //lvl 1
    private final int lvl1_fanBitmapRef = R.drawable.lvl1_fan_hdpi;
    private final int lvl1_bladeBitmapRef = R.drawable.lvl1_fan_blade_hdpi;
    private final int lvl1_fanReflectionBitmapRef = R.drawable.lvl1_fan_reflection_hdpi;

    private final Point lvl1_leftFanTopLeftDip = new Point(0, 198);
    private final Point lvl1_rightFanTopLeftDip = new Point(268, 198);
    private final Point lvl1_leftBladeTopLeftDip = new Point(1, 194);
    private final Point lvl1_rightBladeTopLeftDip = new Point(267, 194);
    private final Point lvl1_leftReflectionTopLeftDip = new Point(0, 379);
    private final Point lvl1_rightReflectionTopLeftDip = new Point(268, 379);


    //lvl 2
    private final int lvl2_fanBitmapRef = R.drawable.lvl2_fan_hdpi;
    private final int lvl2_bladeBitmapRef = R.drawable.lvl2_fan_blade_hdpi;
    private final int lvl2_fanReflectionBitmapRef = R.drawable.lvl2_fan_shadow_hdpi;

    private final Point lvl2_leftFanTopLeftDip = new Point(0, 168);
    private final Point lvl2_rightFanTopLeftDip = new Point(276, 168);
    private final Point lvl2_leftBladeTopLeftDip = new Point(0, 168);
    private final Point lvl2_rightBladeTopLeftDip = new Point(276, 168);
    private final Point lvl2_leftReflectionTopLeftDip = new Point(-25, 319);
    private final Point lvl2_rightReflectionTopLeftDip = new Point(273, 319);

    //lvl 3
    private final int lvl3_fanBitmapRef = R.drawable.lvl3_fan_hdpi;
    private final int lvl3_bladeBitmapRef = R.drawable.lvl3_fan_blades_hdpi;
    /**
     * Level 3 has no reflection. Because draw only draws references above 0, the -1 skips that
     * layer.
     */
    private final int lvl3_fanReflectionBitmapRef = -1;

    private final Point lvl3_leftFanTopLeftDip = new Point(0, 195);
    private final Point lvl3_rightFanTopLeftDip = new Point(291, 195);
    private final Point lvl3_leftBladeTopLeftDip = new Point(0, 195);
    private final Point lvl3_rightBladeTopLeftDip = new Point(291, 195);
    /**
     * Never read when drawing, because the level-3 reflection layer is skipped.
     */
    private final Point lvl3_leftReflectionTopLeftDip = null;
    private final Point lvl3_rightReflectionTopLeftDip = null;


    //lvl 4
    private final int lvl4_fanBitmapRef = R.drawable.lvl1_fan_hdpi;
    private final int lvl4_bladeBitmapRef = R.drawable.lvl1_fan_blade_hdpi;
    private final int lvl4_fanReflectionBitmapRef = R.drawable.lvl1_fan_reflection_hdpi;

    private final Point lvl4_leftFanTopLeftDip = new Point(0, 208);
    private final Point lvl4_rightFanTopLeftDip = new Point(268, 208);
    private final Point lvl4_leftBladeTopLeftDip = new Point(1, 204);
    private final Point lvl4_rightBladeTopLeftDip = new Point(267, 204);
    private final Point lvl4_leftReflectionTopLeftDip = new Point(0, 389);
    private final Point lvl4_rightReflectionTopLeftDip = new Point(268, 389);

    //lvl 7
    private final int lvl7_fanBitmapRef = R.drawable.lvl1_fan_hdpi;
    private final int lvl7_bladeBitmapRef = R.drawable.lvl1_fan_blade_hdpi;
    private final int lvl7_fanReflectionBitmapRef = R.drawable.lvl7_fan_reflection_hdpi;

    private final Point lvl7_leftFanTopLeftDip = new Point(0, 198);
    private final Point lvl7_rightFanTopLeftDip = new Point(268, 198);
    private final Point lvl7_leftBladeTopLeftDip = new Point(1, 194);
    private final Point lvl7_rightBladeTopLeftDip = new Point(267, 194);
    private final Point lvl7_leftReflectionTopLeftDip = new Point(0, 379);
    private final Point lvl7_rightReflectionTopLeftDip = new Point(268, 379);

    /**
     * The wind is kept so that updateState can read its direction on every update.
     */
    public Fan(Wind wind) {
        this.wind = wind;
    }

    /**
     * Must run before draw, since it sets bitmapManager and every cur_ field that draw reads.
     */
    public void init(int level) {
        bitmapManager = BitmapManager.getInstance();

        this.level = level;
        // Levels 2, 3 and 4 have their own sets, and 7 and 9 share the level-7 set. Any other
        // value, such as 1, 5, 6, 8 or an out-of-range level, falls to the level-1 set.
        switch (level) {
            case 2:
                cur_fanBitmapRef = lvl2_fanBitmapRef;
                cur_bladeBitmapRef = lvl2_bladeBitmapRef;
                cur_fanReflectionBitmapRef = lvl2_fanReflectionBitmapRef;

                cur_leftFanTopLeftDip = lvl2_leftFanTopLeftDip;
                cur_rightFanTopLeftDip = lvl2_rightFanTopLeftDip;

                cur_leftBladeTopLeftDip = lvl2_leftBladeTopLeftDip;
                cur_rightBladeTopLeftDip = lvl2_rightBladeTopLeftDip;

                cur_leftReflectionTopLeftDip = lvl2_leftReflectionTopLeftDip;
                cur_rightReflectionTopLeftDip = lvl2_rightReflectionTopLeftDip;

                break;
            case 3:
                cur_fanBitmapRef = lvl3_fanBitmapRef;
                cur_bladeBitmapRef = lvl3_bladeBitmapRef;
                cur_fanReflectionBitmapRef = lvl3_fanReflectionBitmapRef;

                cur_leftFanTopLeftDip = lvl3_leftFanTopLeftDip;
                cur_rightFanTopLeftDip = lvl3_rightFanTopLeftDip;

                cur_leftBladeTopLeftDip = lvl3_leftBladeTopLeftDip;
                cur_rightBladeTopLeftDip = lvl3_rightBladeTopLeftDip;

                cur_leftReflectionTopLeftDip = lvl3_leftReflectionTopLeftDip;
                cur_rightReflectionTopLeftDip = lvl3_rightReflectionTopLeftDip;

                break;
            case 4:
                cur_fanBitmapRef = lvl4_fanBitmapRef;
                cur_bladeBitmapRef = lvl4_bladeBitmapRef;
                cur_fanReflectionBitmapRef = lvl4_fanReflectionBitmapRef;

                cur_leftFanTopLeftDip = lvl4_leftFanTopLeftDip;
                cur_rightFanTopLeftDip = lvl4_rightFanTopLeftDip;

                cur_leftBladeTopLeftDip = lvl4_leftBladeTopLeftDip;
                cur_rightBladeTopLeftDip = lvl4_rightBladeTopLeftDip;

                cur_leftReflectionTopLeftDip = lvl4_leftReflectionTopLeftDip;
                cur_rightReflectionTopLeftDip = lvl4_rightReflectionTopLeftDip;

                break;
            case 7:
            case 9:
                cur_fanBitmapRef = lvl7_fanBitmapRef;
                cur_bladeBitmapRef = lvl7_bladeBitmapRef;
                cur_fanReflectionBitmapRef = lvl7_fanReflectionBitmapRef;

                cur_leftFanTopLeftDip = lvl7_leftFanTopLeftDip;
                cur_rightFanTopLeftDip = lvl7_rightFanTopLeftDip;

                cur_leftBladeTopLeftDip = lvl7_leftBladeTopLeftDip;
                cur_rightBladeTopLeftDip = lvl7_rightBladeTopLeftDip;

                cur_leftReflectionTopLeftDip = lvl7_leftReflectionTopLeftDip;
                cur_rightReflectionTopLeftDip = lvl7_rightReflectionTopLeftDip;

                break;
            default:
                cur_fanBitmapRef = lvl1_fanBitmapRef;
                cur_bladeBitmapRef = lvl1_bladeBitmapRef;
                cur_fanReflectionBitmapRef = lvl1_fanReflectionBitmapRef;

                cur_leftFanTopLeftDip = lvl1_leftFanTopLeftDip;
                cur_rightFanTopLeftDip = lvl1_rightFanTopLeftDip;

                cur_leftBladeTopLeftDip = lvl1_leftBladeTopLeftDip;
                cur_rightBladeTopLeftDip = lvl1_rightBladeTopLeftDip;

                cur_leftReflectionTopLeftDip = lvl1_leftReflectionTopLeftDip;
                cur_rightReflectionTopLeftDip = lvl1_rightReflectionTopLeftDip;

                break;
        }

        // Starts on the left side until the first updateState chooses from the wind.
        cur_FanTopLeftDip = cur_leftFanTopLeftDip;
        cur_BladeTopLeftDip = cur_leftBladeTopLeftDip;
        cur_ReflectionTopLeftDip = cur_leftReflectionTopLeftDip;
    }

    public void updateState(long globalTime) {
        // Flips the blade frame on every call (0, 1, 0, ...), so the blades advance one frame per
        // update.
        curBladeIndex = 1 - curBladeIndex;
        // DIR_TO_RIGHT (0) selects frame 0 and the left-hand positions; any other value selects
        // frame 1 and the right-hand positions, so fan, reflection and blade always switch sides
        // together.
        if (wind.getWindDirection() == Wind.DIR_TO_RIGHT) {
            curFanIndex = 0;
            curReflectionIndex = 0;

            cur_FanTopLeftDip = cur_leftFanTopLeftDip;
            cur_ReflectionTopLeftDip = cur_leftReflectionTopLeftDip;
            cur_BladeTopLeftDip = cur_leftBladeTopLeftDip;
        }
        else {
            curFanIndex = 1;
            curReflectionIndex = 1;

            cur_FanTopLeftDip = cur_rightFanTopLeftDip;
            cur_ReflectionTopLeftDip = cur_rightReflectionTopLeftDip;
            cur_BladeTopLeftDip = cur_rightBladeTopLeftDip;
        }
    }

    /**
     * Layers go back to front: the reflection first, then the fan body over it, then the blades on
     * top.
     */
    public void draw(Canvas canvas) {
        if (bitmapManager != null) {
            // Only references above 0 are drawn. That skips level 3's -1 along with its null
            // position.
            if (cur_fanReflectionBitmapRef > 0) {
                bitmapManager.drawBitmapFrame(
                        canvas,
                        cur_fanReflectionBitmapRef,
                        curReflectionIndex,
                        cur_ReflectionTopLeftDip
                );
            }
            bitmapManager.drawBitmapFrame(
                    canvas,
                    cur_fanBitmapRef,
                    curFanIndex,
                    cur_FanTopLeftDip
            );
            bitmapManager.drawBitmapFrame(
                    canvas,
                    cur_bladeBitmapRef,
                    curBladeIndex,
                    cur_BladeTopLeftDip
            );
        }
    }
}
