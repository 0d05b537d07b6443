package com.nordano.tossit.common.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;

import com.nordano.tossit.common.stage.GameStage;
import com.nordano.tossit.common.stage.StageLevel1;
import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.common.utils.VibratorManager;
import com.nordano.tossit.wqq.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Throws on level 1 through the stage's own trash and trajectory: the swipe goes through
 * Trash.setVector, then the flight runs as the calc thread runs it, calculateCurrentPoint every
 * 5 ms of flight time until the trajectory stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ThrowTest {

    @Before
    public void setUpScreen() {
        // a 480x800 px, 240 dpi phone, as the launcher sets it
        StatUtils.screenWidthPix = 480;
        // 480x800 px at 240 dpi is 1.5 px per dip, so the dip sizes are 480 / 1.5 = 320 and 800 /
        // 1.5 ≈ 533.
        StatUtils.screenHeightPix = 800;
        StatUtils.screenDensityX = 240;
        StatUtils.screenDensityY = 240;
        StatUtils.screenWidthDip = 320;
        StatUtils.screenHeightDip = 533;
        Settings.gameResources = RuntimeEnvironment.getApplication().getResources();
        VibratorManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Pairs with the init in setUpScreen.
        VibratorManager.release();
    }

    @Test
    public void straightThrowsScoreAndAWideOneResetsTheStreak() {
        // Wind 0.5 counts as still air here.
        GameStage stage = startLevel1(0.5f);

        // dead straight: start and apex x are both 0, the Parabola.set x1 == x2 case
        throwAndLand(stage, 0);
        assertEquals(1, stage.score.getStreak());
        throwAndLand(stage, 0);
        assertEquals(2, stage.score.getStreak());
        // 100 px sideways over a 200 px swipe misses the bin, and a miss sets the streak back to
        // 0.
        throwAndLand(stage, 100);
        assertEquals(0, stage.score.getStreak());
    }

    @Test
    public void windCarriesTheThrowSideways() {
        GameStage still = startLevel1(0.5f);
        // wind 0.2 blows to the right on screen
        GameStage windy = startLevel1(0.2f);

        int stillX = throwAndLand(still, 10);
        int windyX = throwAndLand(windy, 10);
        // With wind 0.2 the same swipe lands more than 100 px further right than in still air, and
        // misses.
        assertTrue(windyX + " vs " + stillX, windyX > stillX + 100);
        assertEquals(0, windy.score.getStreak());
        // aimed 80 px left: a miss in still air, in the bin with the wind
        throwAndLand(still, -80);
        assertEquals(0, still.score.getStreak());
        throwAndLand(windy, -80);
        assertEquals(1, windy.score.getStreak());
    }

    private static GameStage startLevel1(float wind) {
        // Each stage uses the wind that is set when it is built, so this is set before new
        // StageLevel1.
        Settings.windMagnitude = wind;
        GameStage stage = new StageLevel1();
        stage.initGameObjects();
        return stage;
    }

    /**
     * Swipes 200 px up from the trash and dx px sideways, flies the throw, puts the trash back
     * at the start as Trash.updateState does when the throw time runs out, and returns the screen
     * x where the throw came to rest.
     */
    private static int throwAndLand(GameStage stage, int dx) {
        stage.updateGameObjectsState(SystemClock.uptimeMillis());
        Point start = stage.startPointOnScreen;
        PointF down = new PointF(start.x, start.y);
        // Failing here tells a start point off the trash apart from a wrong landing.
        assertTrue(stage.trash.isPointOnTrash(down));
        stage.trash.setVector(down, new PointF(start.x + dx, start.y - 200));

        TrajectoryAbstract flight = stage.trash.trajectory;
        flight.setMode(3);
        // Steps are 5 ms of flight time. The 2600 ms cap, at most 519 steps, turns a throw that
        // never stops into a failure at the next assert instead of an endless loop.
        for (int ms = 5; flight.isRunning() && ms < 2600; ms += 5) {
            flight.calculateCurrentPoint(ms / 1000f);
        }
        assertTrue(!flight.isRunning());
        // The centre of the last drawn rectangle, in pixels, is where the throw came to rest.
        int landedX = flight.rectToDrawInPix.centerX();
        // This makes the next throw's touch-down at startPointOnScreen land on the trash again.
        stage.trash.moveToStartPosition();
        return landedX;
    }
}
