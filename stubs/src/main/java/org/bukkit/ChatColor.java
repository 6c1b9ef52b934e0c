// Stand-in de org.bukkit.ChatColor: los colores que usa el plugin, como códigos §.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    /** Cambia alt seguido de un código de color o formato (como &a) por §. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return text.replaceAll("\\Q" + alt + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
