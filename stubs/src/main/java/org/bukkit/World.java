package org.bukkit;

/** Stand-in de org.bukkit.World: solo su nombre. */
public record World(String name) {

    public String getName() { return name; }
}
