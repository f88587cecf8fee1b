// Stand-in for FTB Library (a mod, not served here): a chunk position in a dimension, ordered by
// dimension id, then x, then z.
package dev.ftb.mods.ftblibrary.math;

import java.util.Comparator;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) implements Comparable<ChunkDimPos> {
    private static final Comparator<ChunkDimPos> ORDER = Comparator
            .comparing((ChunkDimPos pos) -> pos.dimension().location().toString())
            .thenComparingInt(ChunkDimPos::x)
            .thenComparingInt(ChunkDimPos::z);

    @Override
    public int compareTo(ChunkDimPos other) {
        return ORDER.compare(this, other);
    }

    @Override
    public String toString() {
        return dimension.location() + " [" + x + ", " + z + "]";
    }
}
