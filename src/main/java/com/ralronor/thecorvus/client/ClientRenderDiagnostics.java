package com.ralronor.thecorvus.client;

import com.ralronor.thecorvus.TheCorvus;
import com.ralronor.thecorvus.port.LegacyClient;

/**
 * Opt-in (ClientConfig.RENDER_DIAGNOSTICS): totals the CPU time of visible Corvus renders and logs
 * it with the frame rate every five seconds.
 */
final class ClientRenderDiagnostics {
    private static final long PERIOD = 5_000_000_000L;
    private static long windowStart, total;
    private static int renders, sampled;

    private ClientRenderDiagnostics() {
    }

    /** A start of 0 means diagnostics are off. Sampled counts renders that took the plain pose. */
    static void record(long startNanos, boolean sampledPose) {
        if (startNanos == 0L) return;
        long now = System.nanoTime();
        if (renders == 0) windowStart = startNanos;
        total += now - startNanos;
        renders++;
        if (sampledPose) sampled++;
        if (now - windowStart < PERIOD) return;
        TheCorvus.LOG.info("Corvus render: {} renders ({} sampled), {} us in all, {} us each, fps={}",
                renders, sampled, total / 1000, total / 1000 / renders, LegacyClient.fps());
        total = 0;
        renders = sampled = 0;
    }
}
