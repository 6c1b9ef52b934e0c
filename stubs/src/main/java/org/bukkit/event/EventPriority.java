package org.bukkit.event;

/** Stand-in de org.bukkit.event.EventPriority: la prioridad que usa el plugin. */
public enum EventPriority {
    NORMAL
}
