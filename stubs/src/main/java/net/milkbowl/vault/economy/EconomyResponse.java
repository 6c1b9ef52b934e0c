// Stand-in de la respuesta de Vault a un depósito: si se hizo o no.
package net.milkbowl.vault.economy;

public record EconomyResponse(boolean transactionSuccess) {
}
