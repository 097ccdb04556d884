// Stand-in for the Bukkit API's Event (no registry serves the Bukkit API): something that happened
// on the server, of a type that listeners register for, which a listener may cancel.
package org.bukkit.event;

public abstract class Event {

    public enum Type {
        PLAYER_INTERACT, BLOCK_BREAK, BLOCK_PISTON_EXTEND, BLOCK_PISTON_RETRACT, CHUNK_UNLOAD
    }

    public enum Priority {
        Normal
    }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Calls the listener's method for this event. */
    public abstract void deliver(Listener listener);
}
