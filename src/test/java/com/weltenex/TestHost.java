/*
 * Wraps ExampleHost for tests: it wipes the world folder of a shared game directory before each
 * host starts, collects every printed line in out, and lets run return only the lines that one
 * call produced. The static helpers build redemption and sync services over a config given by the
 * test, so one test can use several configs while the host keeps its own. config writes TOML text
 * under a directory and loads it through FMLPaths.
 */
package com.weltenex;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.RankResolverFactory;
import com.weltenex.service.CapSyncService;
import com.weltenex.service.ClaimTrimService;
import com.weltenex.service.FtbChunksCapacityService;
import com.weltenex.service.ScrollRedemptionService;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import examplehost.ExampleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/** The example host in one shared game directory (fresh world each time), with its output collected. */
final class TestHost {
    /**
     * Relative to the working directory, and shared by every test that builds a TestHost.
     */
    static final Path GAME_DIR = Path.of("target", "test-game");

    final List<String> out = new ArrayList<>();
    ExampleHost host;

    TestHost(boolean luckPerms) throws Exception {
        // Only the world folder is wiped; the config folder stays, so the config the first host
        // wrote is still there for later ones.
        if (Files.exists(GAME_DIR.resolve("world"))) {
            try (Stream<Path> files = Files.walk(GAME_DIR.resolve("world"))) {
                // Reverse order deletes files before the folders that hold them, because a folder
                // has to be empty before it can be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // Every line the host prints goes into out.
        host = new ExampleHost(GAME_DIR, luckPerms, out::add);
    }

    /** Runs the console lines and gives what they printed. */
    List<String> run(String... lines) {
        // Marks where this call's output starts; List.copyOf returns an unmodifiable snapshot that
        // later output cannot change.
        int from = out.size();
        for (String line : lines) {
            host.run(line);
        }
        return List.copyOf(out.subList(from, out.size()));
    }

    String last() {
        // Throws if nothing has been printed yet.
        return out.get(out.size() - 1);
    }

    void restart() throws Exception {
        host.stop();
        // The new host always has LuckPerms and keeps the world, so saved data is read back.
        host = new ExampleHost(GAME_DIR, true, out::add);
    }

    ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    ChunkTeamData personal(String name) {
        // Looked up by the offline id made from the name, so it works while the player is offline.
        return FTBChunksAPI.api().getManager().getPersonalData(ExampleHost.offlineId(name));
    }

    PlayerScrollDataStore store() {
        // Reads from the current server, so after a restart it gives the new server's store.
        return PlayerScrollDataStore.get(host.server().overworld());
    }

    /** Services joined as ScrollServices joins them, for a config other than the loaded one. */
    static ScrollRedemptionService redemption(ScrollCapConfig config) {
        RankResolver resolver = RankResolverFactory.create(config);
        return new ScrollRedemptionService(config, resolver, sync(config, resolver));
    }

    static CapSyncService sync(ScrollCapConfig config, RankResolver resolver) {
        return new CapSyncService(config, resolver, new FtbChunksCapacityService(), new ClaimTrimService());
    }

    static CapSyncService sync(ScrollCapConfig config) {
        // Creates a new resolver for each call.
        return sync(config, RankResolverFactory.create(config));
    }

    /** Loads scroll_caps.toml with the given text from dir/config. */
    static ScrollCapConfig config(Path dir, String toml) throws IOException {
        // Points FMLPaths at dir, so CONFIGDIR on the next line resolves under it.
        FMLPaths.loadAbsolutePaths(dir);
        Path file = FMLPaths.CONFIGDIR.get().resolve("ftb_scrolls/scroll_caps.toml");
        Files.createDirectories(file.getParent());
        // Replaces any file already there, so only the given text is loaded.
        Files.writeString(file, toml);
        return ScrollCapConfig.load();
    }
}
