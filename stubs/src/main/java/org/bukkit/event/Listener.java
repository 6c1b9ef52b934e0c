package org.bukkit.event;

/** Stand-in de org.bukkit.event.Listener. */
public interface Listener {
}
