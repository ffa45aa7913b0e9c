package net.minecraftforge.eventbus.api;

/** Stand-in for Forge 47's event base: every event may be cancelled; the bus skips cancelled ones. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
