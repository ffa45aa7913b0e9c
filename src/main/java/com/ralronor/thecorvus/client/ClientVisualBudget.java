package com.ralronor.thecorvus.client;

import com.ralronor.thecorvus.config.ClientConfig;
import com.ralronor.thecorvus.port.LegacyClient;
import com.ralronor.thecorvus.util.VisualBudget;

/** Whether decorative blood detail is reduced, as ClientConfig.EFFECTS asks. */
final class ClientVisualBudget {
    private static final VisualBudget AUTO = new VisualBudget();

    private ClientVisualBudget() {
    }

    /**
     * LOW always reduces and FULL never does. AUTO follows the frame rate, sampled as frames are
     * drawn; VisualBudget itself takes at most one sample a second.
     */
    static boolean reduced() {
        return switch (ClientConfig.EFFECTS.get()) {
            case LOW -> true;
            case FULL -> false;
            case AUTO -> {
                // No frame limit is read, so VisualBudget assumes an unlimited one.
                AUTO.sample(System.nanoTime(), LegacyClient.fps(), 0);
                yield AUTO.economical();
            }
        };
    }
}
