// Stand-in de org.bukkit.Bukkit: las llamadas estáticas pasan al Server puesto con setServer.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    /**
     * Bukkit's setServer throws once a server is set; this one overwrites it, so each test's new
     * Server replaces the last.
     */
    public static void setServer(Server s) { server = s; }

    public static Server getServer() { return server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static ServicesManager getServicesManager() { return server.getServicesManager(); }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        return server.dispatchCommand(sender, line);
    }
}
