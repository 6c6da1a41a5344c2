/*
 * Gives the mean transfer speed since a baseline, which the first call after reset records.
 */
package com.download.v1.speed;

import android.os.SystemClock;

/**
 * The mean speed since the first figure after reset.
 */
public class SpeedCalculator implements SpeedCalculator2 {
    private long startBytes = -1;
    private long startTime;

    @Override
    public void reset() {
        startBytes = -1;
    }

    @Override
    public long computeSpeed(long bytes) {
        long now = SystemClock.elapsedRealtime();
        // That first call returns 0; later, 500000 more bytes over 2000 ms give 250000 bytes per
        // second.
        if (startBytes < 0) {
            startBytes = bytes;
            startTime = now;
            return 0;
        }
        long elapsed = now - startTime;
        return elapsed <= 0 ? 0 : (bytes - startBytes) * 1000 / elapsed;
    }
}
