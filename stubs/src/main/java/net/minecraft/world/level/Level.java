// Stand-in for Minecraft (the host, not served here): one dimension of the world.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level {
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
