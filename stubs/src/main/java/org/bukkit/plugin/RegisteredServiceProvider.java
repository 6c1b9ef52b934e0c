package org.bukkit.plugin;

/** Stand-in de org.bukkit.plugin.RegisteredServiceProvider: el proveedor de un servicio. */
public record RegisteredServiceProvider<T>(T provider) {

    public T getProvider() { return provider; }
}
