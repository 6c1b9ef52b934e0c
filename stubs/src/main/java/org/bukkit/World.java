// Stand-in de org.bukkit.World: solo su nombre.
package org.bukkit;

public record World(String name) {

    public String getName() { return name; }
}
