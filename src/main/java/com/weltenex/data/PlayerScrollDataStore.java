/*
 * Persists a map from player UUID to PlayerScrollData in the overworld's saved data, so every
 * dimension's level shares one instance. Loading parses the NBT through a codec keyed by UUID
 * strings and drops unreadable entries. Saving encodes the whole map, and if encoding throws it
 * returns the last tag loaded or saved. Only set marks the store dirty, so an edit made to a
 * record obtained from getOrCreate is written at the next save after some set call.
 */
package com.weltenex.data;

import com.weltenex.WelteNexMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Server-level saved data persisted to the main overworld.
 */
public final class PlayerScrollDataStore extends SavedData {
    /**
     * Saved-data name in the overworld storage; changing it means the existing file is no longer
     * read.
     */
    private static final String STORAGE_ID = "ftb_scrolls_player_data";

    /**
     * Both fields are required, so a record missing either one fails to decode and is left out of
     * the loaded map.
     */
    private static final Codec<PlayerScrollData> DATA_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.fieldOf("redeemedClaims").forGetter(PlayerScrollData::redeemedClaims),
        Codec.INT.fieldOf("redeemedForceLoads").forGetter(PlayerScrollData::redeemedForceLoads)
    ).apply(instance, PlayerScrollData::new));

    /**
     * NBT compound keys are strings, so UUIDs go through their text form; keys that are not valid
     * UUIDs vanish on decode without a log line.
     */
    private static final Codec<Map<UUID, PlayerScrollData>> MAP_CODEC = Codec.unboundedMap(
        Codec.STRING,
        DATA_CODEC
    ).xmap(
        PlayerScrollDataStore::decodeStringKeyedMap,
        PlayerScrollDataStore::encodeStringKeyedMap
    );

    private final Map<UUID, PlayerScrollData> dataByPlayer = new HashMap<>();

    /**
     * The tag last loaded or saved. A failed encode returns it, so the file keeps what it held.
     */
    private CompoundTag lastSavedTag = new CompoundTag();

    private PlayerScrollDataStore() {}

    private PlayerScrollDataStore(Map<UUID, PlayerScrollData> loaded) {
        this.dataByPlayer.putAll(loaded);
    }

    /**
     * The overworld's storage is used whatever level is passed; the first call loads from disk or
     * builds an empty store, and later calls return the same instance.
     */
    public static PlayerScrollDataStore get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        DimensionDataStorage storage = overworld.getDataStorage();
        return storage.computeIfAbsent(
            new SavedData.Factory<>(PlayerScrollDataStore::new, PlayerScrollDataStore::load, null),
            STORAGE_ID
        );
    }

    /**
     * A bad entry is logged and left out; the partial value keeps every entry that parsed.
     */
    private static PlayerScrollDataStore load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerScrollDataStore store = MAP_CODEC.parse(NbtOps.INSTANCE, tag)
            .resultOrPartial(error -> WelteNexMod.LOGGER.error("Skipped unreadable FTB Scrolls player data: {}", error))
            .map(PlayerScrollDataStore::new)
            .orElseGet(PlayerScrollDataStore::new);
        // Keeping the raw tag means a later failed encode writes back what was on disk rather than
        // an empty compound.
        store.lastSavedTag = tag;
        return store;
    }

    /**
     * Encode failures are logged instead of thrown, and the tag last loaded or saved is returned.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        try {
            // The incoming tag is ignored; the codec builds a fresh compound from the live map.
            lastSavedTag = (CompoundTag) MAP_CODEC.encodeStart(NbtOps.INSTANCE, dataByPlayer).getOrThrow();
            return lastSavedTag;
        } catch (RuntimeException error) {
            WelteNexMod.LOGGER.error("Failed to save FTB Scrolls player data; skipping this save tick", error);
            return lastSavedTag;
        }
    }

    /**
     * A new all-zero record is inserted without marking the store dirty.
     */
    public PlayerScrollData getOrCreate(UUID playerId) {
        return dataByPlayer.computeIfAbsent(playerId, ignored -> new PlayerScrollData());
    }

    public void set(UUID playerId, PlayerScrollData data) {
        dataByPlayer.put(playerId, data);
        setDirty();
    }

    /**
     * Shallow copy: the map is immutable, but its values are the same live records.
     */
    public Map<UUID, PlayerScrollData> snapshot() {
        return Map.copyOf(dataByPlayer);
    }

    private static Map<UUID, PlayerScrollData> decodeStringKeyedMap(Map<String, PlayerScrollData> stringMap) {
        Map<UUID, PlayerScrollData> decoded = new HashMap<>();
        for (Map.Entry<String, PlayerScrollData> entry : stringMap.entrySet()) {
            try {
                decoded.put(UUID.fromString(entry.getKey()), entry.getValue());
            } catch (IllegalArgumentException ignored) {
                // skip malformed UUID keys
            }
        }
        return decoded;
    }

    private static Map<String, PlayerScrollData> encodeStringKeyedMap(Map<UUID, PlayerScrollData> uuidMap) {
        Map<String, PlayerScrollData> encoded = new HashMap<>();
        uuidMap.forEach((uuid, data) -> encoded.put(uuid.toString(), data));
        return encoded;
    }
}
