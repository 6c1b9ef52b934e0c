package net.milkbowl.vault.economy;

/** Stand-in de la respuesta de Vault a un depósito: si se hizo o no. */
public record EconomyResponse(boolean transactionSuccess) {
}
