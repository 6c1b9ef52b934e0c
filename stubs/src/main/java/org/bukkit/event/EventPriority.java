// Stand-in de org.bukkit.event.EventPriority: la prioridad que usa el plugin.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
