package com.nordano.tossit.common.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The flight curves against the worked numbers in the stage comments. */
public class ParabolaTest {

    @Test
    public void vertexFormPeaksAtTheGivenPoint() {
        // StageLevel1: start height 0, apex 330 at tMiddle 0.75 give a = -586.67, b = 880
        Parabola p = new Parabola(0f, 0f, 0f);
        p.set(0f, 0f, 0.75f, 330f, 0);
        // Vertex form: a = -330 / 0.75² = -586.67 and b = -2a · 0.75 = 880, with c the start
        // height 0.
        assertEquals(-586.67f, p.getA(), 0.01f);
        assertEquals(880f, p.getB(), 0.01f);
        assertEquals(0f, p.getC(), 0.001f);
        assertEquals(330f, p.value(0.75f), 0.01f);
    }

    /**
     * With c = -108: 775² - 4 · 484.375 · 108 = 391375, and the larger root (775 + 625.6) / 968.75
     * = 1.446. The smaller root, about 0.154, is on the way up.
     */
    @Test
    public void maxRootIsTheWayDown() {
        // StageLevel6: -484.375t² + 775t reaches the bin top 108 on the way down at t = 1.446
        assertEquals(1.446f, new Parabola(-484.375f, 775f, 0f).getMaxRoot(108f), 0.001f);
        // StageLevel7: -586.67t² + 880t reaches 119 at about 1.35
        assertEquals(1.35f, new Parabola(-586.67f, 880f, 0f).getMaxRoot(119f), 0.005f);
    }
}
