// Stand-in for Minecraft (the host, not served here): loads saved data from <world>/data/<id>.dat and
// writes the dirty ones back there (as JSON rather than binary NBT).
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Caches each id's data on first request and constructs it fresh when no file exists; unlike
 * Minecraft, it ignores the factory's data-fix type and passes null registries to load and save.
 * Only compound, int and string tags survive a round trip: other tag types fail a cast, and JSON
 * numbers come back as int tags.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, key -> {
            Path file = dataFolder.resolve(key + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                return factory.deserializer().apply((CompoundTag) fromJson(root.get("data")), null);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }

    public void save() {
        cache.forEach((id, data) -> {
            if (!data.isDirty()) {
                return;
            }
            JsonObject root = new JsonObject();
            root.add("data", toJson(data.save(new CompoundTag(), null)));
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(id + ".dat"), root.toString());
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }

    private static JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            compound.entries().forEach((key, value) -> object.add(key, toJson(value)));
            return object;
        }
        return tag instanceof IntTag number ? new JsonPrimitive(number.getAsInt()) : new JsonPrimitive(((StringTag) tag).getAsString());
    }

    private static Tag fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            element.getAsJsonObject().entrySet().forEach(entry -> compound.put(entry.getKey(), fromJson(entry.getValue())));
            return compound;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? new IntTag(primitive.getAsInt()) : new StringTag(primitive.getAsString());
    }
}
