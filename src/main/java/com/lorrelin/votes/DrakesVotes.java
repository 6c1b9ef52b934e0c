/*
 * Rewards players for votes delivered through a Votifier event. Each vote pays a per-vote amount,
 * a daily streak bonus, and a once-per-week bonus for voting on every enabled site. Each vote goes
 * through vote(), which checks a rolling per-minute limit, the name, the site, whether the player
 * is known, duplicates and the cooldown, then updates per-player state and pays out money and
 * console commands. Money goes through credit(), which tries Vault, then an sBank bank, and
 * otherwise queues an eco give command. Commands for offline players wait under pending until
 * onJoin runs them. All state lives in one YamlConfiguration that is saved to data.yml after each
 * change.
 */
package com.lorrelin.votes;

import com.spearforge.sBank.SBank;
import com.spearforge.sBank.database.DatabaseConnection;
import com.spearforge.sBank.model.Bank;
import com.spearforge.sBank.model.Modality;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DrakesVotes — recompensas por votar en listas de servidores de Minecraft.
 *
 * <p>Modelo: cada voto paga un premio, y votar en TODAS las listas habilitadas
 * en la misma semana paga un bono (weekly-all-sites).</p>
 */
public final class DrakesVotes extends JavaPlugin implements Listener {

    /**
     * Usernames must be 1 to 17 letters, digits, underscores or dots; anything else is dropped
     * before any player lookup.
     */
    private static final Pattern NAME = Pattern.compile("^[.A-Za-z0-9_]{1,17}$");

    private File dataFile;
    private YamlConfiguration data;
    /**
     * Arrival times of votes counted in the last minute, oldest first; vote() trims entries older
     * than 60 seconds before counting.
     */
    private final Deque<Long> recent = new ArrayDeque<>();
    /**
     * Decides the calendar day and ISO week used for streaks and the weekly bonus.
     */
    private ZoneId zone;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        dataFile = new File(getDataFolder(), "data.yml");
        // loadConfiguration gives an empty configuration when the file does not exist yet, so a
        // first run starts with no players.
        data = YamlConfiguration.loadConfiguration(dataFile);
        zone = ZoneId.of(getConfig().getString("timezone", "America/Santiago"));
        Bukkit.getPluginManager().registerEvents(this, this);
        // Registered last so that no vote can arrive before data and zone are set.
        registerVotifier();
    }

    @Override
    public void onDisable() { save(); }

    /** Engancha el VotifierEvent si Votifier está instalado; si no, el plugin igual carga. */
    @SuppressWarnings("unchecked")
    private void registerVotifier() {
        try {
            // The event class is looked up by name, so no compile-time Votifier dependency is
            // needed; if the class is missing, the outer catch handles it.
            Class<? extends Event> evt = (Class<? extends Event>)
                    Class.forName("com.vexsoftware.votifier.model.VotifierEvent");
            Method getVote = evt.getMethod("getVote");
            // The executor reads the vote by reflection; the final true means events already
            // cancelled are skipped.
            Bukkit.getPluginManager().registerEvent(evt, this, EventPriority.NORMAL, (l, e) -> {
                try {
                    Object v = getVote.invoke(e);
                    Class<?> c = v.getClass();
                    String user = String.valueOf(c.getMethod("getUsername").invoke(v));
                    String svc = String.valueOf(c.getMethod("getServiceName").invoke(v));
                    String ts = String.valueOf(c.getMethod("getTimeStamp").invoke(v));
                    // Timestamp and address together form the nonce, so a resent vote with the
                    // same values maps to the same processed id.
                    String addr = String.valueOf(c.getMethod("getAddress").invoke(v));
                    // Entregar el premio en el hilo principal (bancos/economía).
                    Bukkit.getScheduler().runTask(this, () -> vote(user, svc, ts + "|" + addr));
                } catch (ReflectiveOperationException ex) {
                    getLogger().warning("voto ilegible: " + ex);
                }
            }, this, true);
            getLogger().info("Escuchando VotifierEvent.");
        } catch (ReflectiveOperationException ex) {
            getLogger().warning("Votifier no disponible: sin votos.");
        }
    }

    /**
     * Returns the first enabled site whose service-name equals the vote service ignoring case, or
     * null when there is no sites section or nothing matches.
     */
    private ConfigurationSection siteFor(String service) {
        ConfigurationSection sites = getConfig().getConfigurationSection("sites");
        if (sites == null) return null;
        for (String id : sites.getKeys(false)) {
            ConfigurationSection s = sites.getConfigurationSection(id);
            if (s != null && s.getBoolean("enabled", false)
                    && service.equalsIgnoreCase(s.getString("service-name", ""))) return s;
        }
        return null;
    }

    /**
     * Ids of enabled sites in config order; this is the set a player must cover for the weekly
     * bonus.
     */
    private List<String> enabledSiteIds() {
        List<String> out = new ArrayList<>();
        ConfigurationSection sites = getConfig().getConfigurationSection("sites");
        if (sites != null) for (String id : sites.getKeys(false))
            if (sites.getBoolean(id + ".enabled", false)) out.add(id);
        return out;
    }

    /* ---- núcleo: un voto, una vez ---- */
    void vote(String username, String service, String nonce) {
        // Each early return below skips payment. The limit counts every arriving vote from any
        // player, so with the default of 30 the 31st vote within 60 seconds is dropped.
        long now = System.currentTimeMillis();
        while (!recent.isEmpty() && now - recent.peekFirst() > 60_000L) recent.pollFirst();
        if (recent.size() >= getConfig().getInt("rate-limit-per-minute", 30)) {
            getLogger().warning("rate-limit: voto de " + username + " (" + service + ") descartado");
            return;
        }
        // Recorded before validation, so rejected votes also use up the minute's allowance.
        recent.addLast(now);

        if (!NAME.matcher(username).matches()) {
            getLogger().warning("usuario invalido en voto: descartado");
            return;
        }
        ConfigurationSection site = siteFor(service);
        if (site == null) {
            getLogger().warning("servicio desconocido o deshabilitado: " + service
                    + " (voto de " + username + ")");
            return;
        }
        String siteId = site.getName();
        OfflinePlayer op = Bukkit.getOfflinePlayer(username);
        // Names never seen on the server are ignored, so no data or bank is created for them.
        if (!op.isOnline() && !op.hasPlayedBefore()) {
            getLogger().info("voto de " + username + " sin jugador conocido; ignorado.");
            return;
        }
        String name = op.getName() != null ? op.getName() : username;

        // Un voto ya procesado (uuid|sitio|nonce) no se vuelve a premiar.
        String vid = op.getUniqueId() + "|" + siteId + "|" + nonce;
        // The list is read fresh each time; remember() writes back a new copy rather than mutating
        // it.
        List<String> done = data.getStringList("processed");
        if (done.contains(vid)) {
            getLogger().info("voto duplicado ignorado: " + name + " " + siteId);
            return;
        }

        String u = "users." + op.getUniqueId();
        long last = data.getLong(u + ".last." + siteId, 0);
        // Hours become milliseconds: the default 12.0 gives 43,200,000 ms, so a vote 11 hours
        // after the last paid one on the same site pays nothing.
        long cd = (long) (site.getDouble("cooldown-hours", 12.0) * 3_600_000L);
        if (now - last < cd) {
            getLogger().info("cooldown: " + name + " ya voto en " + siteId + " hace "
                    + (now - last) / 60_000L + " min; sin premio");
            // The vote still counts as processed, so a resend reports as a duplicate; last is not
            // updated, so the cooldown keeps running from the last paid vote.
            remember(done, vid);
            return;
        }
        remember(done, vid);

        LocalDate today = LocalDate.now(zone);
        String lastDay = data.getString(u + ".day", "");
        int streak = data.getInt(u + ".streak", 0);
        // Only the first paid vote of a calendar day in the configured zone touches the streak and
        // earns the daily bonus.
        boolean newDay = !today.toString().equals(lastDay);
        if (newDay) {
            // The streak grows only when the previous vote day was exactly one day earlier; no
            // earlier day, or a gap of two or more days, resets it to 1.
            streak = (!lastDay.isEmpty()
                    && ChronoUnit.DAYS.between(LocalDate.parse(lastDay), today) == 1) ? streak + 1 : 1;
            data.set(u + ".streak", streak);
            data.set(u + ".day", today.toString());
        }

        // Uses the week-based year, so days around New Year fall in the ISO week they belong to
        // rather than the calendar year.
        String week = today.get(IsoFields.WEEK_BASED_YEAR) + "-W"
                + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        // A new week clears the site list and re-arms the weekly bonus.
        if (!week.equals(data.getString(u + ".week", ""))) {
            data.set(u + ".week", week);
            data.set(u + ".week-sites", new ArrayList<String>());
            data.set(u + ".week-paid", false);
        }
        List<String> ws = new ArrayList<>(data.getStringList(u + ".week-sites"));
        if (!ws.contains(siteId)) ws.add(siteId);
        data.set(u + ".week-sites", ws);
        // Set only for paid votes; this starts this site's cooldown.
        data.set(u + ".last." + siteId, now);
        data.set(u + ".total", data.getInt(u + ".total", 0) + 1);
        data.set(u + ".name", name);

        double money = getConfig().getDouble("per-vote.money", 0);
        List<String> cmds = new ArrayList<>(getConfig().getStringList("per-vote.commands"));
        if (newDay) {
            // Scales with the streak up to cap-days: with daily-money 10 and the default cap of 7,
            // streak 3 adds 30 and streak 12 adds 70.
            money += getConfig().getDouble("streak.daily-money", 0)
                    * Math.min(streak, getConfig().getInt("streak.cap-days", 7));
            // Milestones are keyed by exact streak number, so streak 7 reads streak.milestones.7;
            // a missing section adds nothing.
            ConfigurationSection m = getConfig().getConfigurationSection("streak.milestones." + streak);
            if (m != null) {
                money += m.getDouble("money", 0);
                cmds.addAll(m.getStringList("commands"));
                msg(op, "streak", site, streak, 0);
            }
        }
        List<String> all = enabledSiteIds();
        // Needs at least one enabled site, all of them in this week's list, and no earlier payout
        // this week. Sites voted on but now disabled are ignored because only enabled ids are
        // checked.
        if (!all.isEmpty() && ws.containsAll(all) && !data.getBoolean(u + ".week-paid", false)) {
            data.set(u + ".week-paid", true);
            money += getConfig().getDouble("weekly-all-sites.money", 0);
            cmds.addAll(getConfig().getStringList("weekly-all-sites.commands"));
            msg(op, "weekly", site, streak, 0);
        }

        List<String> pend = new ArrayList<>(data.getStringList(u + ".pending"));
        Player p = op.getPlayer();
        // Only offline players get commands queued here; the state is saved before credit() so the
        // vote stays recorded whatever the payment does.
        if (p == null) pend.addAll(cmds);        // offline: se entrega al entrar
        data.set(u + ".pending", pend);
        save();

        // May append its own eco give entry to pending when no payment path works.
        String where = credit(op, name, money);  // moneda por modalidad donde está
        if (p != null) for (String c : cmds) run(c, name); // online: los comandos se ejecutan ya
        msg(op, "vote", site, streak, money);
        getLogger().info("voto OK " + name + " " + siteId + " racha=" + streak
                + " dinero=" + money + "@" + where + " cmds=" + cmds.size()
                + (p == null ? " (pendientes: offline)" : ""));
    }

    /**
     * Appends the id and keeps only the newest processed-memory entries (default 2000). With 2001
     * entries the oldest is dropped and would no longer be caught as a duplicate.
     */
    private void remember(List<String> done, String vid) {
        List<String> l = new ArrayList<>(done);
        l.add(vid);
        int max = getConfig().getInt("processed-memory", 2000);
        if (l.size() > max) l = l.subList(l.size() - max, l.size());
        data.set("processed", l);
        save();
    }

    private void msg(OfflinePlayer op, String key, ConfigurationSection site, int streak, double money) {
        // Offline players get no message. {site} falls back to the site id, and {money} is cut to
        // a whole number, so 12.9 shows as 12.
        Player p = op.getPlayer();
        if (p == null) return;
        String m = getConfig().getString("messages." + key, "");
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', m
                .replace("{site}", site.getString("name", site.getName()))
                .replace("{streak}", String.valueOf(streak))
                .replace("{money}", String.valueOf((long) money))));
    }

    /** Los comandos se despachan por consola, con %player% reemplazado por el nombre. */
    private void run(String cmd, String name) {
        // Every occurrence of %player% is replaced, not just the first.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", name));
    }

    /**
     * Si el jugador está fuera del lobby, intenta depositar por Vault.
     * Si no, acredita en el banco de sBank de fallback-modality.
     * Si tampoco se puede, queda como comando pendiente: nunca se pierde un premio.
     */
    private String credit(OfflinePlayer op, String name, double amount) {
        // Zero or negative amounts pay nothing and are reported as "-".
        if (amount <= 0) return "-";
        Player p = op.getPlayer();
        try {
            if (p != null) {
                // The world name gives the modality for online players; outside lobby a Vault
                // deposit is tried, and on success the modality name is returned.
                String mod = Modality.of(p.getWorld().getName());
                if (!mod.equals("lobby")) {
                    RegisteredServiceProvider<Economy> rsp =
                            Bukkit.getServicesManager().getRegistration(Economy.class);
                    if (rsp != null && rsp.getProvider().depositPlayer(p, amount).transactionSuccess())
                        return mod;
                }
            }
            // Offline players, lobby players and failed Vault deposits all fall through to the
            // sBank bank of fallback-modality.
            String mod = getConfig().getString("money.fallback-modality", "survival");
            Class<?> sb = Class.forName("com.spearforge.sBank.SBank");
            Field fdb = sb.getDeclaredField("db");
            fdb.setAccessible(true);
            Field fbanks = sb.getDeclaredField("banks");
            fbanks.setAccessible(true);
            // get(null) reads the static fields db and banks of SBank.
            DatabaseConnection db = (DatabaseConnection) fdb.get(null);
            @SuppressWarnings("unchecked")
            Map<String, Bank> banks = (Map<String, Bank>) fbanks.get(null);
            String key = Modality.key(name, mod);
            // The in-memory map is checked first, then the database; otherwise a new zero-balance
            // bank is stored before the amount is added.
            Bank b = banks.get(key);
            if (b == null) {
                if (db.hasBank(name, mod)) {
                    b = db.getBank(name, mod);
                } else {
                    b = new Bank();
                    b.setUsername(name);
                    b.setUuid(op.getUniqueId().toString());
                    b.setModality(mod);
                    b.setBankname(Bukkit.getPluginManager().getPlugin("sBank")
                            .getConfig().getString("default-bank-name"));
                    b.setBalance(0.0);
                    db.setBankInDatabase(b);
                }
            }
            b.setBalance(b.getBalance() + amount);
            // A false result is turned into an exception so the catch below queues the amount
            // instead.
            if (!SBank.persistBank(b)) throw new IllegalStateException("persistBank fallo");
            return mod;
        } catch (Exception | LinkageError e) {
            getLogger().warning("no pude acreditar " + amount + " a " + name + ": "
                    + e + "; queda pendiente");
            String u = "users." + op.getUniqueId();
            List<String> pend = new ArrayList<>(data.getStringList(u + ".pending"));
            // The queued amount is cut to whole units: 12.9 becomes eco give %player% 12.
            pend.add("eco give %player% " + (long) amount);
            data.set(u + ".pending", pend);
            save();
            return "pendiente";
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        String u = "users." + p.getUniqueId();
        // Players with nothing pending are skipped; otherwise delivery waits 100 ticks.
        if (data.getStringList(u + ".pending").isEmpty()) return;
        // Entrega diferida unos segundos (100 ticks) tras entrar.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Checks again after the wait, since the player may have left or the list may have
            // changed.
            if (!p.isOnline()) return;
            List<String> pend = data.getStringList(u + ".pending");
            if (pend.isEmpty()) return;
            // Cleared and saved before the commands run, so a command that fails is not replayed
            // on the next join.
            data.set(u + ".pending", new ArrayList<String>());
            save();
            for (String c : pend) run(c, p.getName());
            p.sendMessage(ChatColor.GOLD + "[Votos] " + ChatColor.GREEN
                    + "Premios de voto entregados / Vote rewards delivered.");
        }, 100L);
    }

    /* ---- admin y feedback para el jugador ---- */
    @Override
    public boolean onCommand(CommandSender s, Command c, String l, String[] a) {
        // Admin subcommands; any other input, including unknown admin arguments, falls through to
        // the status view.
        if (a.length > 0 && s.hasPermission("drakesvotes.admin")) {
            if (a[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                s.sendMessage("DrakesVotes recargado.");
                return true;
            }
            // simular <player> <siteId> runs a full vote with a unique nanoTime nonce, so the rate
            // limit, cooldown and payment apply as for a real vote.
            if (a[0].equalsIgnoreCase("simular") && a.length == 3) {
                ConfigurationSection site = getConfig().getConfigurationSection("sites." + a[2]);
                if (site == null) { s.sendMessage("sitio desconocido"); return true; }
                // A disabled site passes the check above, but vote() rejects it as unknown or
                // disabled.
                vote(a[1], site.getString("service-name", ""), "sim|" + System.nanoTime());
                return true;
            }
        }
        if (s instanceof Player p) {
            String u = "users." + p.getUniqueId();
            long now = System.currentTimeMillis();
            p.sendMessage(ChatColor.GOLD + "== Votos / Votes ==  "
                    + ChatColor.YELLOW + "Racha/Streak: " + data.getInt(u + ".streak", 0));
            ConfigurationSection sites = getConfig().getConfigurationSection("sites");
            if (sites != null) for (String id : sites.getKeys(false)) {
                ConfigurationSection site = sites.getConfigurationSection(id);
                if (site == null || !site.getBoolean("enabled", false)) continue;
                // Remaining time is last plus cooldown minus now: after voting 10 hours ago with a
                // 12-hour cooldown this shows 120 min; a zero or negative value shows ready.
                long left = data.getLong(u + ".last." + id, 0)
                        + (long) (site.getDouble("cooldown-hours", 12.0) * 3_600_000L) - now;
                p.sendMessage(ChatColor.YELLOW + site.getString("name", id)
                        + ChatColor.GRAY + " - "
                        + (left > 0 ? String.valueOf(ChatColor.RED) + (left / 60_000L) + " min"
                           : ChatColor.GREEN + "listo/ready")
                        + ChatColor.GRAY + " " + site.getString("url", ""));
            }
            return true;
        }
        // The console and other non-players get no status output.
        return true;
    }

    private void save() {
        // A failed write is only logged; the in-memory data stays and is written on the next save.
        try { data.save(dataFile); } catch (IOException e) {
            getLogger().warning("no pude guardar data.yml: " + e);
        }
    }
}
