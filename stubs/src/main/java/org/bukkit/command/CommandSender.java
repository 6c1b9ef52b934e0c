package org.bukkit.command;

/** Stand-in de org.bukkit.command.CommandSender: la consola o un jugador. */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
