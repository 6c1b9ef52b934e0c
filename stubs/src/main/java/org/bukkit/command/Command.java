package org.bukkit.command;

/** Stand-in de org.bukkit.command.Command: el plugin no llama a nada de él. */
public class Command {
}
