// Stand-in de la economía de Vault: el servidor de prueba registra una con saldos en memoria.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
