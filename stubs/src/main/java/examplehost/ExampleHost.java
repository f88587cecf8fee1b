// The example host: stands in for NeoForge's loader and a Minecraft server (neither is served here). It
// loads the mods found by META-INF/neoforge.mods.toml as the loader does, starts a server in the game
// directory with FTB Chunks and LuckPerms stand-ins, and lets a user play from a console, one verb a
// line (see README.md). What reaches a player prints as "[NAME] text"; the log goes to standard error.
package examplehost;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ExampleHost {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static final IEventBus GAME_BUS = BusBuilder.builder().build();
    private static final Map<ResourceLocation, Item> ITEMS = new LinkedHashMap<>();
    private static final Map<Item, IClientItemExtensions> CLIENT_EXTENSIONS = new HashMap<>();
    private static boolean modsLoaded;

    private final MinecraftServer server;
    private final ClaimedChunkManager chunks = new ClaimedChunkManager();
    private final LuckPermsStandIn luckPerms;
    private long clock;

    public static void main(String[] args) throws Exception {
        ExampleHost host;
        try {
            host = new ExampleHost(Path.of("run"), !List.of(args).contains("--no-luckperms"), System.out::println);
        } catch (Exception error) {
            System.out.println("Loading failed: " + (error.getCause() != null ? error.getCause() : error));
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            host.run(line.trim());
        }
        host.stop();
    }

    /** Loads the mods once per process (the config is read then, from gameDir/config), then starts a server in gameDir/world. */
    public ExampleHost(Path gameDir, boolean withLuckPerms, Consumer<String> output) throws Exception {
        loadMods(gameDir);
        server = new MinecraftServer(gameDir.resolve("world"), output);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        FTBChunksAPI.api().setManager(chunks);
        luckPerms = withLuckPerms ? new LuckPermsStandIn() : null;
        LuckPermsStandIn.register(luckPerms);
        GAME_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        GAME_BUS.post(new ServerStartedEvent(server));
        server.print("Server started" + (withLuckPerms ? "" : " without LuckPerms"));
    }

    private static synchronized void loadMods(Path gameDir) throws Exception {
        if (modsLoaded) {
            return;
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        ClassLoader loader = ExampleHost.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String modId;
            try (InputStream in = toml.openStream()) {
                Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Only the first modId in the file is taken, so a file that declares several mods
                // loads just one, whereas NeoForge reads every mods entry.
                modId = matcher.find() ? matcher.group(1) : "";
            }
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // opened for an earlier mod
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            List<Class<?>> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.map(file -> root.relativize(file).toString()).filter(name -> name.endsWith(".class"))
                        .<Class<?>>map(name -> load(name.substring(0, name.length() - 6).replace('/', '.'), loader)).toList();
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Each mod class needs a public constructor that takes only the mod bus, or
                    // this throws; NeoForge's loader also accepts constructors that take the mod
                    // container or the dist.
                    type.getConstructor(IEventBus.class).newInstance(MOD_BUS);
                }
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // The sides named in the annotation are not checked, so client-only subscribers
                // register here too, unlike NeoForge, which skips subscribers not meant for the
                // running dist.
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUS : GAME_BUS).register(type);
                }
            }
            LogUtils.getLogger().info("Loaded mod {} from {}", modId, root);
        }
        ITEMS.putAll(MOD_BUS.post(new RegisterEvent()).getItems());
        ITEMS.forEach((id, item) -> LogUtils.getLogger().info("Registered item {} (stacks of {})", id, item.getMaxStackSize()));
        // This event is posted here even though a server is running, whereas NeoForge fires it
        // only on a client.
        CLIENT_EXTENSIONS.putAll(MOD_BUS.post(new RegisterClientExtensionsEvent()).getItemExtensions());
        MOD_BUS.post(new FMLLoadCompleteEvent());
        modsLoaded = true;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException error) {
            throw new IllegalStateException(error);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one console line. */
    public void run(String line) {
        int colon = line.indexOf(": /");
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            } else if (colon > 0) {
                server.getCommands().performPrefixedCommand(player(line.substring(0, colon)).createCommandSourceStack(), line.substring(colon + 2));
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                verb(line.split(" +"));
            }
        } catch (RuntimeException error) {
            server.print("Error: " + error.getMessage());
        }
    }

    private void verb(String[] words) {
        switch (words[0]) {
            case "join" -> {
                // A second join under the same name is refused here, whereas a Minecraft server
                // disconnects the player already online under that profile.
                if (server.getPlayerList().getPlayerByName(words[1]) != null) {
                    throw new IllegalArgumentException(words[1] + " is already online");
                }
                ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(offlineId(words[1]), words[1]));
                server.getPlayerList().getPlayers().add(player);
                chunks.getOrCreateData(player);
                server.print(words[1] + " joined the game");
                GAME_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "leave" -> {
                // Leaving posts no PlayerLoggedOutEvent, which NeoForge fires when a player
                // disconnects.
                server.getPlayerList().getPlayers().remove(player(words[1]));
                server.print(words[1] + " left the game");
            }
            case "op" -> {
                player(words[1]).setPermissionLevel(4);
                server.print("Made " + words[1] + " a server operator");
            }
            case "give" -> {
                Item item = item(words[2]);
                player(words[1]).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, Math.min(Integer.parseInt(words[3]), item.getMaxStackSize())));
                server.print(words[1] + " holds " + describe(player(words[1]).getItemInHand(InteractionHand.MAIN_HAND)));
            }
            case "use" -> {
                ServerPlayer player = player(words[1]);
                ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException(words[1] + " has nothing in hand");
                }
                InteractionResultHolder<ItemStack> result = stack.getItem().use(player.serverLevel(), player, InteractionHand.MAIN_HAND);
                server.print("use: " + result.getResult() + "; in hand: " + describe(player.getItemInHand(InteractionHand.MAIN_HAND)));
            }
            case "tp" -> {
                ResourceLocation id = ResourceLocation.tryParse(words[2]);
                ServerLevel level = id == null ? null : server.getLevel(id);
                if (level == null) {
                    throw new IllegalArgumentException("No dimension " + words[2]);
                }
                player(words[1]).setServerLevel(level);
                server.print("Teleported " + words[1] + " to " + id);
            }
            case "claim", "forceload" -> {
                ServerPlayer player = player(words[1]);
                ChunkDimPos pos = new ChunkDimPos(player.serverLevel().dimension(), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                ChunkTeamDataImpl data = chunks.getOrCreateData(player);
                clock = Math.max(clock + 1, System.currentTimeMillis());
                server.print(words[0].equals("claim") ? data.claim(pos, clock) : data.forceLoad(pos, clock));
            }
            case "party" -> server.print(words[1] + " joined party " + chunks.joinParty(player(words[1]), words[2]).getTeam().getName());
            case "lp" -> server.print(luckPerms == null ? "LuckPerms is not loaded"
                    : luckPerms.execute(Arrays.copyOfRange(words, 1, words.length), ExampleHost::offlineId));
            case "render" -> {
                Item item = item(words[1]);
                IClientItemExtensions extensions = CLIENT_EXTENSIONS.get(item);
                if (extensions == null) {
                    throw new IllegalArgumentException("No client extension for " + words[1]);
                }
                BlockEntityWithoutLevelRenderer renderer = extensions.getCustomRenderer();
                renderer.renderByItem(new ItemStack(item, 1));
                server.print("Rendered " + words[1] + " with " + renderer.getClass().getSimpleName() + "@"
                        + Integer.toHexString(System.identityHashCode(renderer)));
            }
            default -> throw new IllegalArgumentException("Unknown verb " + words[0]);
        }
    }

    /** Saves the world data and stops the server. */
    public void stop() throws ReflectiveOperationException {
        server.saveAll();
        FTBChunksAPI.api().setManager(null);
        LuckPermsStandIn.register(null);
        ServerLifecycleHooks.handleServerStopped(server);
        server.print("Saved the world; server stopped");
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        return player;
    }

    private static Item item(String id) {
        Item item = ITEMS.get(ResourceLocation.tryParse(id));
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        return item;
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + ITEMS.entrySet().stream()
                .filter(entry -> entry.getValue() == stack.getItem()).findFirst().map(Map.Entry::getKey).orElseThrow();
    }

    /** The id of a player by name, as an offline-mode server makes it. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
