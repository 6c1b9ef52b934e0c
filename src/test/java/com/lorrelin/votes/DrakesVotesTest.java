/*
 * Runs the DrakesVotes plugin end to end against Server. Each test gets a fresh Server rooted in a
 * JUnit temporary folder and may first write config.yml or data.yml into plugins/DrakesVotes. It
 * then calls start, which enables sBank and the plugin, and feeds console lines or Votifier events
 * with one scheduler tick after each. Assertions read the captured output lines and data.yml.
 * Files are written before start, except in the reload test, which writes after start and then
 * sends votos reload.
 */
package com.lorrelin.votes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** El plugin cargado como lo carga la consola, manejado solo a través del servidor. */
class DrakesVotesTest {

    /**
     * JUnit gives each test a new empty folder, and that folder is the Server root, so plugin
     * folders and files never carry over between tests.
     */
    @TempDir
    File dir;
    Server server;

    @BeforeEach
    void newServer() { server = new Server(dir); }

    /**
     * Server.enable gives each plugin root/plugins/<name>, so these paths only reach the plugin's
     * files if its plugin.yml name is DrakesVotes.
     */
    File file(String name) { return new File(dir, "plugins/DrakesVotes/" + name); }

    /** Escribe en la carpeta del plugin el config.yml de fábrica con un valor cambiado. */
    void config(String path, Object value) throws IOException {
        // Starting from the bundled config.yml means only one key differs from the defaults; set
        // builds any missing parent maps, as for sites.lista-b.enabled, and saveDefaultConfig
        // leaves an existing file alone.
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        c.set(path, value);
        c.save(file("config.yml"));
    }

    /**
     * The UUID is a hash of the name alone, so this works before start or before the player joins,
     * and it yields the prefix users.<uuid>. used in data.yml.
     */
    String user(String player) { return "users." + server.getOfflinePlayer(player).getUniqueId() + "."; }

    void data(String player, String path, Object value) throws IOException {
        // A missing data.yml loads as empty, so the first call creates it; each call rewrites the
        // whole file.
        YamlConfiguration d = YamlConfiguration.loadConfiguration(file("data.yml"));
        d.set(user(player) + path, value);
        d.save(file("data.yml"));
    }

    /** Carga el plugin y corre líneas de consola, un tick tras cada una, como la consola. */
    void start(String... lines) throws Exception {
        server.start();
        run(lines);
    }

    void run(String... lines) {
        for (String line : lines) {
            server.console(line);
            // Ticking once after each line matches Server.main, so tasks queued in reaction to a
            // line can run before the next line arrives.
            tick(1);
        }
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }

    /** Un voto con un id (timestamp) dado. */
    void vote(String name, String service, String timeStamp) {
        // The console vote line always stamps System.currentTimeMillis, whereas here the test
        // picks the id and can repeat it.
        server.getPluginManager().callEvent(new VotifierEvent(new Vote(service, name, "127.0.0.1", timeStamp)));
        tick(1);
    }

    boolean saw(String line) { return server.output.contains(line); }

    long count(String line) { return server.output.stream().filter(line::equals).count(); }

    List<String> paid() {
        // Vault lines show the running total per name, because the in-memory economy merges
        // deposits; sBank lines show the saved bank's balance.
        return server.output.stream().filter(l -> l.startsWith("Vault: ") || l.startsWith("sBank: ")).toList();
    }

    @Test
    void enableWritesDefaultConfigAndDisableSavesData() throws Exception {
        start();
        assertTrue(file("config.yml").exists());
        assertTrue(!file("data.yml").exists());
        // stop runs onDisable on every enabled plugin, which is when data.yml is expected to
        // appear.
        server.stop();
        assertTrue(file("data.yml").exists());
    }

    @Test
    void votePaysMoneyRunsCommandsAndSendsMessage() throws Exception {
        start("join Steve", "vote Steve ListaA");
        assertEquals(List.of("Vault: Steve balance 60.0"), paid());
        assertTrue(saw("run: give Steve diamond 1"));
        assertTrue(saw("[Steve] [Votos] Gracias por votar en Lista A: +60 (racha 1)"));
    }

    @Test
    void moneyLandsInVaultOutsideTheLobbyElseInSBankElsePending() throws Exception {
        start("join Steve survival_nether", "join Alex lobby", "join Bob", "vote Steve ListaA", "vote Alex ListaA");
        // This replaces the Vault provider from start, since ServicesManager keeps one provider
        // per class; the new one reports failure and prints nothing, so Bob's first reward shows
        // only as an sBank line.
        server.getServicesManager().register(Economy.class, (player, amount) -> new EconomyResponse(false));
        run("vote Bob ListaA");
        // This nulls sBank's static database and cache, after which Bob's ListaB reward is
        // expected in his pending list in data.yml rather than as a deposit.
        server.getPluginManager().getPlugin("sBank").onDisable();
        run("vote Bob ListaB");
        assertEquals(List.of("Vault: Steve balance 60.0", "sBank: Alex survival balance 60.0",
                "sBank: Bob survival balance 60.0"), paid());
        assertEquals(List.of("eco give %player% 1050"),
                YamlConfiguration.loadConfiguration(file("data.yml")).getStringList(user("Bob") + "pending"));
    }

    @Test
    void offlineRewardsRunHundredTicksAfterJoinAndWaitIfThePlayerLeaves() throws Exception {
        start("join Steve", "quit Steve", "vote Steve ListaA", "join Steve");
        tick(50);
        run("quit Steve");
        tick(100);
        run("join Steve");
        // The last join's run adds one tick, so 1 + 98 = 99 ticks have passed and the next tick is
        // the hundredth; the earlier join reached its hundredth tick while Steve was offline, and
        // the zero count shows nothing ran then.
        tick(98);
        assertEquals(0, count("run: give Steve diamond 1"));
        tick(1);
        assertEquals(1, count("run: give Steve diamond 1"));
        // The offline vote's money is expected in sBank under survival, not in Vault.
        assertEquals(List.of("sBank: Steve survival balance 60.0"), paid());
    }

    @Test
    void statusShowsStreakAndEachSiteCooldownOrReady() throws Exception {
        start("join Steve", "vote Steve ListaA", "as Steve votos");
        assertTrue(saw("[Steve] == Votos / Votes ==  Racha/Streak: 1"));
        assertTrue(saw("[Steve] Lista A - 1439 min https://lista-a.example/servidor"));
        assertTrue(saw("[Steve] Lista B - listo/ready https://lista-b.example/servidor"));
    }

    @Test
    void reloadReadsTheChangedConfig() throws Exception {
        start("join Steve");
        config("per-vote.money", 5);
        // config.yml is rewritten after enable, so the new per-vote.money only takes effect after
        // votos reload.
        run("votos reload", "vote Steve ListaA");
        assertTrue(saw("DrakesVotes recargado."));
        assertEquals(List.of("Vault: Steve balance 15.0"), paid());
    }

    @Test
    void simularVotesForAKnownSiteAndOnlyForAdmins() throws Exception {
        start("join Steve", "votos simular Steve lista-a", "votos simular Steve otra",
                "as Steve votos simular Steve lista-b");
        assertEquals(List.of("Vault: Steve balance 60.0"), paid());
        assertTrue(saw("sitio desconocido"));
        assertTrue(saw("[Steve] == Votos / Votes ==  Racha/Streak: 1"));
    }

    @Test
    void rateLimitDropsVotesOverThePerMinuteLimit() throws Exception {
        config("rate-limit-per-minute", 1);
        // With a limit of one, the ListaB vote arrives in the same minute and gives no deposit.
        start("join Steve", "vote Steve ListaA", "vote Steve ListaB");
        assertEquals(List.of("Vault: Steve balance 60.0"), paid());
    }

    @Test
    void refusesBadNamesUnknownOrDisabledSitesAndNeverJoinedPlayers() throws Exception {
        config("sites.lista-b.enabled", false);
        // Each vote breaks one rule: a 19-character name, an unknown site, a site disabled in
        // config, and a name that never joined, for whom getOfflinePlayer returns a non-Player, so
        // hasPlayedBefore is false.
        start("join Steve", "join Steve_Alex_12345678", "vote Steve_Alex_12345678 ListaA", "vote Steve Otra",
                "vote Steve ListaB", "vote Nadie ListaA");
        assertEquals(List.of(), paid());
    }

    @Test
    void repeatedVoteIdAndCooldownPayNothingAndWeeklyBonusPaysOncePerWeek() throws Exception {
        config("sites.lista-a.cooldown-hours", 0);
        start("join Steve");
        vote("Steve", "ListaA", "1");
        vote("Steve", "ListaA", "1");
        vote("Steve", "ListaB", "2");
        vote("Steve", "ListaB", "3");
        vote("Steve", "ListaA", "4");
        // The totals go 60, then +1050 for ListaB id 2, then +50 for ListaA id 4; the repeated id
        // 1 and ListaB id 3, which is still inside ListaB's cooldown, add no line.
        assertEquals(List.of("Vault: Steve balance 60.0", "Vault: Steve balance 1110.0",
                "Vault: Steve balance 1160.0"), paid());
        assertEquals(1, count("run: give Steve netherite_ingot 1"));
    }

    @Test
    void streakGrowsNextDayResetsAfterGapAndPaysMilestoneOnItsDay() throws Exception {
        // The dates are written in this zone; near midnight they would fall on a different day if
        // the plugin counted days in another zone.
        LocalDate today = LocalDate.now(ZoneId.of("America/Santiago"));
        data("Steve", "day", today.minusDays(1).toString());
        data("Steve", "streak", 6);
        data("Alex", "day", today.minusDays(2).toString());
        data("Alex", "streak", 6);
        start("join Steve", "join Alex", "vote Steve ListaA", "vote Steve ListaB", "vote Alex ListaA");
        // Steve's streak continues from yesterday, while Alex's, two days old, is expected to
        // reset, so only Steve gets the milestone command.
        assertEquals(List.of("Vault: Steve balance 620.0", "Vault: Steve balance 1670.0",
                "Vault: Alex balance 60.0"), paid());
        assertEquals(1, count("run: give Steve emerald 5"));
    }
}
