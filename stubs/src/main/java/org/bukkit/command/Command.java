// Stand-in de org.bukkit.command.Command: el plugin no llama a nada de él.
package org.bukkit.command;

public class Command {
}
