package com.download.v1.speed;

/**
 * Transfer speed of one download.
 */
public interface SpeedCalculator2 {

    void reset();

    /** Bytes per second, given the bytes downloaded so far. */
    long computeSpeed(long bytes);
}
