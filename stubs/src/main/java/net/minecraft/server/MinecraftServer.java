// Stand-in for Minecraft (the host, not served here): a server with the overworld, the_nether and
// the_end, its players, its commands and world data under <world>/data; console output goes to the
// given sink.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final DimensionDataStorage dataStorage;
    private final Consumer<String> output;

    public MinecraftServer(Path worldDir, Consumer<String> output) {
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.output = output;
        for (String dimension : List.of("overworld", "the_nether", "the_end")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", dimension);
            // All three levels share one data storage, whereas Minecraft gives each dimension its
            // own.
            levels.put(id, new ServerLevel(this, new ResourceKey<>(id), dataStorage));
        }
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public ServerLevel getLevel(ResourceLocation id) {
        return levels.get(id);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4, false);
    }

    public void print(String line) {
        output.accept(line);
    }

    public void saveAll() {
        // Only saved data is written, while Minecraft's saveAll also writes chunks and players.
        dataStorage.save();
    }
}
