// Stand-in de org.bukkit.command.CommandSender: la consola o un jugador.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
