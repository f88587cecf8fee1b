// Stand-in for Minecraft's NBT (the host, not served here): one value of a saved tag tree.
package net.minecraft.nbt;

public interface Tag {
}
