// Stand-in for Minecraft (the host, not served here): registry access handed to saved data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
