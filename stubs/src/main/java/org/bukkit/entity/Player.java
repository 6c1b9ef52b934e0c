// Stand-in de org.bukkit.entity.Player: un jugador que entró en un mundo; no tiene permisos.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private final World world;

    public Player(String name, World world) {
        super(name, true);
        this.world = world;
    }

    public World getWorld() { return world; }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + getName() + "] " + message); }

    @Override
    public boolean hasPermission(String permission) { return false; }
}
