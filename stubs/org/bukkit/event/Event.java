// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.event;

public abstract class Event {
    // Stand-in: the flag of every event that implements Cancellable lives here.
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
