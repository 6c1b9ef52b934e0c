package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** Stand-in de la economía de Vault: el servidor de prueba registra una con saldos en memoria. */
public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
