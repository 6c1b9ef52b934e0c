// Stand-in de org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
