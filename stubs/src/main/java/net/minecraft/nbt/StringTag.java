// Stand-in for Minecraft's NBT (the host, not served here): a string value.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag {
}
