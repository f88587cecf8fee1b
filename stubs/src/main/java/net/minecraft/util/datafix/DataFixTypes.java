// Stand-in for Minecraft (the host, not served here): the kind of data that saved-data upgrades apply to.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA
}
