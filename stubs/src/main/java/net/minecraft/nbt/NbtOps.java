// Stand-in for Minecraft's NBT (the host, not served here): lets codecs build and read tags; maps
// become compound tags keyed by string.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return new IntTag(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        // Only an IntTag counts as a number, whereas Minecraft's NbtOps accepts every numeric tag.
        return input instanceof IntTag tag ? DataResult.success(tag.getAsInt()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.getAsString()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(((StringTag) key).getAsString(), value));
        return compound;
    }

    @Override
    public DataResult<Map<Tag, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error("Not a compound: " + input);
        }
        Map<Tag, Tag> map = new LinkedHashMap<>();
        compound.entries().forEach((key, value) -> map.put(new StringTag(key), value));
        return DataResult.success(map);
    }
}
