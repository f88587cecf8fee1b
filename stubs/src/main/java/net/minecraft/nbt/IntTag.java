// Stand-in for Minecraft's NBT (the host, not served here): an int value.
package net.minecraft.nbt;

public record IntTag(int getAsInt) implements Tag {
}
