package org.bukkit.event;

/** Stand-in de org.bukkit.event.Event. */
public abstract class Event {
}
