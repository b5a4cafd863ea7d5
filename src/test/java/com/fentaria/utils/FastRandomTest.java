/*
 * Tests FastRandom as a seeded generator: equal seeds give equal draws of every kind, setSeed
 * restarts the sequence, and draws stay in range with a roughly even spread. Collections.shuffle
 * accepts it, so it is a java.util.Random. MathUtils draws through its static random field, which
 * the last test swaps and restores.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FastRandomTest
{
    @Test
    public void sameSeedRepeatsEveryKindOfDraw()
    {
        FastRandom a = new FastRandom(12345L);
        FastRandom b = new FastRandom(12345L);
        for (int i = 0; i < 1000; i++)
        {
            // Draw kinds are interleaved, so the check covers each call consuming the same state
            // in both generators.
            assertEquals(a.nextFloat(), b.nextFloat(), 0f);
            assertEquals(a.nextInt(37), b.nextInt(37));
            assertEquals(a.nextLong(), b.nextLong());
            assertEquals(a.nextBoolean(), b.nextBoolean());
        }

        // Collections.shuffle and Maze.buildMaze take it as a java.util.Random
        List<Integer> listA = new ArrayList<Integer>();
        List<Integer> listB = new ArrayList<Integer>();
        for (int i = 0; i < 50; i++)
        {
            listA.add(i);
            listB.add(i);
        }
        Collections.shuffle(listA, new FastRandom(7L));
        Collections.shuffle(listB, new FastRandom(7L));
        assertEquals(listA, listB);
    }

    @Test
    public void setSeedRestartsTheSequenceAndDifferentSeedsDiffer()
    {
        FastRandom r = new FastRandom(99L);
        int[] first = new int[20];
        for (int i = 0; i < first.length; i++)
        {
            first[i] = r.nextInt();
        }
        // Reseeding with the same value must replay the first 20 ints.
        r.setSeed(99L);
        for (int i = 0; i < first.length; i++)
        {
            assertEquals(first[i], r.nextInt());
        }

        FastRandom other = new FastRandom(100L);
        boolean differs = false;
        for (int i = 0; i < first.length; i++)
        {
            // Only one differing value among 20 is required.
            differs |= first[i] != other.nextInt();
        }
        assertTrue(differs);
        // seed 0 must not get stuck
        FastRandom zero = new FastRandom(0L);
        assertNotEquals(zero.nextLong(), zero.nextLong());
    }

    @Test
    public void drawsStayInRangeAndCoverIt()
    {
        FastRandom r = new FastRandom(3L);
        int[] counts = new int[10];
        for (int i = 0; i < 10000; i++)
        {
            float f = r.nextFloat();
            assertTrue(f >= 0f && f < 1f);
            // 10000 draws over 10 buckets expect 1000 each; the check below allows ±200.
            counts[r.nextInt(10)]++;
        }
        for (int c : counts)
        {
            // expected 1000 each
            assertTrue("bucket count " + c, c > 800 && c < 1200);
        }
    }

    @Test
    public void mathUtilsDrawsFollowTheSwappedGenerator()
    {
        // The static generator is restored in finally so a failure here does not change later
        // tests.
        FastRandom saved = MathUtils.random;
        try
        {
            MathUtils.random = new FastRandom(42L);
            float f1 = MathUtils.randomFloatInRange(2f, 5f);
            int i1 = MathUtils.randomIntInRange(0, 3);
            // Reseeding with 42 must replay both the float and the int draw.
            MathUtils.random = new FastRandom(42L);
            assertEquals(f1, MathUtils.randomFloatInRange(2f, 5f), 0f);
            assertEquals(i1, MathUtils.randomIntInRange(0, 3));

            boolean sawMin = false, sawMax = false;
            for (int i = 0; i < 2000; i++)
            {
                int v = MathUtils.randomIntInRange(0, 3);
                assertTrue(v >= 0 && v <= 3);
                sawMin |= v == 0;
                sawMax |= v == 3;
                float f = MathUtils.randomFloatInRange(-1f, 1f);
                // The float range excludes its upper end, while the int range includes both ends.
                assertTrue(f >= -1f && f < 1f);
            }
            // both ends of the int range are included
            assertTrue(sawMin && sawMax);
        }
        finally
        {
            MathUtils.random = saved;
        }
    }
}
