// Stand-in de org.bukkit.OfflinePlayer: un nombre, con su UUID de modo offline.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {

    private final String name;
    boolean online;

    public OfflinePlayer(String name, boolean online) {
        this.name = name;
        this.online = online;
    }

    public String getName() { return name; }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() { return online; }

    /** Solo quien entró alguna vez es un Player. */
    public boolean hasPlayedBefore() { return this instanceof Player; }

    /** El jugador en línea con este nombre. */
    public Player getPlayer() { return Bukkit.getOfflinePlayer(name) instanceof Player p && p.isOnline() ? p : null; }
}
