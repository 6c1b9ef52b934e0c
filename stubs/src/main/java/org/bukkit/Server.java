// Stand-in del servidor de Minecraft (org.bukkit.Server) y su consola; no es un servidor de juego.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.spearforge.sBank.SBank;
import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface backed by a game; this class only dispatches console lines,
 * fires events and records printed lines in output.
 */
public class Server {

    /** Lo que imprimió: mensajes a jugadores, depósitos y comandos corridos. */
    public final List<String> output = new ArrayList<>();
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, OfflinePlayer> players = new HashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File root) { this.root = root; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File("."));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line = lines.poll(); !"stop".equals(line); line = lines.poll()) {
            if (line != null && !line.isBlank()) server.console(line.trim());
            server.scheduler.tick();
            Thread.sleep(50);
        }
        server.stop();
    }

    /** Arranque, también en los tests: Vault con saldos en memoria, sBank y el plugin de plugin.yml. */
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Double> balances = new HashMap<>();
        servicesManager.register(Economy.class, (player, amount) -> {
            // On a real server an economy plugin registers this provider; here deposits add to a
            // per-name map and always succeed.
            print("Vault: " + player.getName() + " balance " + balances.merge(player.getName(), amount, Double::sum));
            return new EconomyResponse(true);
        });
        enable("sBank", new SBank());
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(
                Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        for (String command : yml.getConfigurationSection("commands").getKeys(false)) commands.put(command, plugin);
        enable(yml.getString("name"), plugin);
    }

    private void enable(String name, JavaPlugin plugin) {
        plugin.setup(name, new File(root, "plugins/" + name));
        pluginManager.enablePlugin(plugin);
    }

    public void stop() { pluginManager.disablePlugins(); }

    /** join NAME [WORLD], quit NAME, vote NAME SERVICE, as NAME COMMAND...; otra línea es un comando de consola. */
    public void console(String line) {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "join" -> {
                Player p = new Player(w[1], new World(w.length > 2 ? w[2] : "world"));
                players.put(w[1].toLowerCase(), p);
                pluginManager.callEvent(new PlayerJoinEvent(p));
            }
            case "quit" -> players.get(w[1].toLowerCase()).online = false;
            case "vote" -> pluginManager.callEvent(new VotifierEvent(
                    new Vote(w[2], w[1], "127.0.0.1", String.valueOf(System.currentTimeMillis()))));
            case "as" -> dispatchCommand(getOfflinePlayer(w[1]).getPlayer(), line.split(" +", 3)[2]);
            default -> dispatchCommand(console, line);
        }
    }

    /** Imprime sin colores y guarda en output. */
    public void print(String line) {
        line = line.replaceAll("\u00a7.", "");
        System.out.println(line);
        output.add(line);
    }

    /** Un comando de un plugin va a su onCommand; otro es del juego y solo se imprime. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] w = line.split(" +");
        JavaPlugin plugin = commands.get(w[0].toLowerCase());
        // The plugin receives an empty Command and the typed word as its label; Bukkit passes the
        // registered command.
        if (plugin != null) return plugin.onCommand(sender, new Command(), w[0], Arrays.copyOfRange(w, 1, w.length));
        // A real server would run a command that no plugin owns, or report it unknown; here it is
        // only printed.
        print("run: " + line);
        return true;
    }

    /** Quien entró alguna vez, o uno desconocido. */
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.getOrDefault(name.toLowerCase(), new OfflinePlayer(name, false));
    }

    public CommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ServicesManager getServicesManager() { return servicesManager; }
}
