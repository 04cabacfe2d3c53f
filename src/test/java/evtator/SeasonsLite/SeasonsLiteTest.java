package evtator.SeasonsLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the plugin jar in the stand-in server as an admin would, and reads the console.
 */
class SeasonsLiteTest {

    @TempDir
    Path work;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;

    private StandInServer start(String version, boolean citizens) throws Exception {
        Path plugins = Files.createDirectories(work.resolve("plugins"));
        Files.copy(new File(System.getProperty("pluginJar")).toPath(), plugins.resolve("SeasonsLite.jar"), StandardCopyOption.REPLACE_EXISTING);
        server = Main.start(work.toFile(), version, citizens, new PrintStream(console, true, "UTF-8"));
        return server;
    }

    private String console() {
        return new String(console.toByteArray(), StandardCharsets.UTF_8);
    }

    private File dataFile(String name) {
        return work.resolve("plugins").resolve("SeasonsLite").resolve(name).toFile();
    }

    private Class<?> pluginClass(String name) throws Exception {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("SeasonsLite");
        return Class.forName(name, true, plugin.getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        if (server != null && !server.isStopped()) server.stop();
    }

    @Test
    void enablesAsFarAsTheHiddenConfigurationAndStops() throws Exception {
        start("1.14", true);
        String out = console();
        assertTrue(out.contains("§fEnabling §aSeasons Lite §fv1.0"), out);
        assertTrue(out.contains("§fServer Version: §a1.14 §7(§ev1_14_R1§7)"), out);
        assertTrue(out.contains("§bHi Citizens! Thanks for letting me hook into ya"), out);
        // load() runs until Configuration links its first hidden call site.
        assertTrue(out.contains("Error occurred while enabling SeasonsLite"), out);
        assertTrue(out.contains("at evtator.SeasonsLite.Configuration.<init>"), out);
        assertFalse(out.contains("Â"), out);
        server.line("stop");
        assertTrue(server.isStopped());
        assertTrue(console().contains("§cDisabling Seasons Lite §ev1.0"), console());
    }

    @Test
    void withoutCitizensTheHookIsOffForThisRun() throws Exception {
        start("1.14", false);
        assertTrue(console().contains("§cCitizens was not found! Disabled for now!"), console());
    }

    @Test
    void unsupportedVersionSaysSoAndShutsDown() throws Exception {
        start("v1_15_R1", true);
        String out = console();
        assertTrue(out.contains("§fServer Version: §cUnknown §7(§ev1_15_R1§7)"), out);
        assertTrue(out.contains("§cThis version is unsupported!"), out);
        assertTrue(out.contains("§cYou're using a unsupported version!"), out);
        assertFalse(out.contains("Error occurred"), out);
        assertTrue(server.isStopped());
    }

    @ParameterizedTest
    @CsvSource({"1.8.8, v1_8_R3", "1.9.2, v1_9_R1", "1.9.4, v1_9_R2", "1.10, v1_10_R1", "1.11, v1_11_R1",
            "1.12, v1_12_R1", "1.13, v1_13_R1", "1.13.1, v1_13_R2", "1.14, v1_14_R1"})
    void eachSupportedServerIsNamedByItsVersion(String version, String token) throws Exception {
        start(token, true);
        assertTrue(console().contains("§fServer Version: §a" + version + " §7(§e" + token + "§7)"), console());
    }

    @Test
    void aConsoleReloadWarnsWritesTheMarkerAndTheReEnableShutsDown() throws Exception {
        start("1.14", true);
        server.line("reload");
        String out = console();
        assertTrue(out.contains("§cServer will shut down anyway since reloads"), out);
        assertTrue(out.contains("*** THE SERVER IS SHUTTING DOWN ***"), out);
        // The instance enabled by the reload found the marker, deleted it and stopped the server.
        assertFalse(dataFile("reload.seasonslite").exists());
        assertTrue(server.isStopped());
    }

    @Test
    void onlyAPlayerWithTheReloadPermissionSetsTheMarker() throws Exception {
        start("1.14", true);
        server.line("join Alex");
        server.line("chat Alex /reload");
        assertFalse(console().contains("[to Alex] §aSeasonsLite §7| §cServer will shut down anyway"), console());
        assertFalse(dataFile("reload.seasonslite").exists());
        server.line("op Steve");
        server.line("join Steve");
        server.line("chat Steve /reload");
        assertTrue(console().contains("[to Steve] §aSeasonsLite §7| §cServer will shut down anyway since reloads"), console());
        assertTrue(server.isStopped());
    }

    @Test
    void aStartThatFindsTheMarkerDeletesItAndShutsDown() throws Exception {
        Files.createDirectories(work.resolve("plugins/SeasonsLite"));
        Files.createFile(work.resolve("plugins/SeasonsLite/reload.seasonslite"));
        start("1.14", true);
        assertFalse(console().contains("Enabling §aSeasons Lite"), console());
        assertTrue(console().contains("*** THE SERVER IS SHUTTING DOWN ***"), console());
        assertFalse(dataFile("reload.seasonslite").exists());
        assertTrue(server.isStopped());
    }

    @Test
    void playerDataIsKeptAcrossManagers() throws Exception {
        start("1.14", true);
        Method managers = pluginClass("evtator.SeasonsLite.SeasonsLite").getMethod("getPlayerDataManager");
        Object first = managers.invoke(null);
        Class<?> type = first.getClass();
        type.getMethod("setTemperature", String.class, Double.class).invoke(first, "Steve", 36.6);
        type.getMethod("setPulse", String.class, Double.class).invoke(first, "Steve", 82.5);
        type.getMethod("setAfk", String.class, Boolean.class).invoke(first, "Steve", true);
        Object second = managers.invoke(null);
        assertEquals(36.6, type.getMethod("getTemperature", String.class).invoke(second, "Steve"));
        assertEquals(82.5, type.getMethod("getPulse", String.class).invoke(second, "Steve"));
        assertEquals(true, type.getMethod("isAfk", String.class).invoke(second, "Steve"));
        assertEquals(false, type.getMethod("isAfk", String.class).invoke(second, "Alex"));
        assertTrue(((File) type.getMethod("getPlayerFile", String.class).invoke(second, "Steve")).exists());
    }

    @Test
    void theGiftedFileIsMadeEmptyOrLoaded() throws Exception {
        start("1.14", true);
        assertTrue(dataFile("gifted.yml").exists());
        assertTrue(new String(Files.readAllBytes(dataFile("gifted.yml").toPath()), StandardCharsets.UTF_8).contains("GiftedPlayers: []"));
        server.stop();
        Files.write(dataFile("gifted.yml").toPath(), "GiftedPlayers:\n- Steve\n- Alex\n".getBytes(StandardCharsets.UTF_8));
        start("1.14", true);
        Object menu = pluginClass("evtator.SeasonsLite.SeasonsLite").getField("menuManager").get(Bukkit.getPluginManager().getPlugin("SeasonsLite"));
        Object gifted = menu.getClass().getField("configGifted").get(menu);
        assertEquals(Arrays.asList("Steve", "Alex"), gifted.getClass().getMethod("getStringList", String.class).invoke(gifted, "GiftedPlayers"));
    }

    @Test
    void santaStandsOnceOnChristmasEveAndIsGoneAfter() throws Exception {
        start("1.14", true);
        Plugin plugin = Bukkit.getPluginManager().getPlugin("SeasonsLite");
        plugin.getConfig().set("Date.days", 24);
        plugin.getConfig().set("Date.months", 12);
        Class<?> festive = pluginClass("evtator.SeasonsLite.Systems.Festive.FestiveSystem");
        Object system = festive.getConstructor().newInstance();
        festive.getMethod("run").invoke(system);
        festive.getMethod("run").invoke(system);
        // A restart on the same day builds a new system that finds the santa already registered.
        festive.getMethod("run").invoke(festive.getConstructor().newInstance());
        List<NPC> npcs = new ArrayList<>();
        CitizensAPI.getNPCRegistry().forEach(npcs::add);
        assertEquals(1, npcs.size(), npcs.toString());
        assertTrue(npcs.get(0).isSpawned());
        // Its chunk unloads before the day is over; the next day still removes it.
        npcs.get(0).despawn();
        plugin.getConfig().set("Date.days", 25);
        festive.getMethod("run").invoke(system);
        assertFalse(CitizensAPI.getNPCRegistry().iterator().hasNext());
    }

    @ParameterizedTest
    @CsvSource({"1.9.2, getActionBar, PacketPlayOutChat", "1.9.4, getActionBar, PacketPlayOutChat",
            "1.10, getTitle, PacketPlayOutTitle", "1.9.2, getBreathParticle, PacketPlayOutWorldParticles",
            "1.12, getBreathParticle, PacketPlayOutWorldParticles"})
    void theWorkersWrittenForAVersionReachThePlayer(String version, String factory, String packet) throws Exception {
        start(Main.versionToken(version), true);
        server.line("join Steve");
        Player steve = Bukkit.getPlayerExact("Steve");
        Object worker = pluginClass("evtator.SeasonsLite.SeasonsLite").getMethod(factory).invoke(null);
        if (factory.equals("getActionBar")) {
            worker.getClass().getMethod("sendActionBar", Player.class, String.class).invoke(worker, steve, "Winter is here");
        } else if (factory.equals("getTitle")) {
            worker.getClass().getMethod("sendTitle", Player.class, String.class, String.class, Integer.class, Integer.class, Integer.class)
                    .invoke(worker, steve, "Winter", "is here", 10, 70, 20);
        } else {
            worker.getClass().getMethod("sendParticle", Player.class).invoke(worker, steve);
        }
        List<String> lines = Arrays.asList(console().split("\\R"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[packet] Steve <- " + packet)), console());
    }
}
