// Stand-in for Minecraft (the host, not served here): the id of a registry entry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
