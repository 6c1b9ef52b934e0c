// Stand-in de org.bukkit.plugin.RegisteredServiceProvider: el proveedor de un servicio.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T provider) {

    public T getProvider() { return provider; }
}
