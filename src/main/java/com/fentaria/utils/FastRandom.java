package com.fentaria.utils;

import java.util.Random;

/**
 * A java.util.Random whose bits come from a 64 bit xorshift generator instead of the synchronized
 * linear congruential one. All the inherited draws (nextInt(n), nextFloat(), nextBoolean(),
 * Collections.shuffle...) are built on next(bits), so the same seed always gives the same
 * sequence, which is what makes generated environments repeatable from their seed.
 */
public class FastRandom extends Random
{
    private static final long serialVersionUID = 1L;

    /**
     * Generator state, never 0. It has no initializer on purpose: Random's constructor calls
     * setSeed before this class's field initializers would run, and an initializer would then
     * overwrite the seeded state.
     */
    private long state;

    /**
     * Seeded from the clock, so every instance gives a different sequence.
     */
    public FastRandom()
    {
        this(System.nanoTime());
    }

    public FastRandom(long seed)
    {
        super(seed);
    }

    /**
     * Restarts the sequence. Equal seeds give equal sequences.
     */
    @Override
    public synchronized void setSeed(long seed)
    {
        // Also clears Random's cached nextGaussian value.
        super.setSeed(seed);
        // Spread the seed bits (splitmix64 finalizer) so nearby seeds such as 1 and 2 start far
        // apart; xorshift must never hold 0.
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        state = (z == 0) ? 0x2545F4914F6CDD1DL : z;
    }

    @Override
    protected int next(int bits)
    {
        long x = state;
        x ^= x << 13;
        x ^= x >>> 7;
        x ^= x << 17;
        state = x;
        // The high bits of xorshift are the better ones.
        return (int) (x >>> (64 - bits));
    }
}
