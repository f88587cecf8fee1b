// Stand-in for NeoForge (the host, not served here): posted on the mod bus for mods to add registry entries.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Map<ResourceLocation, Item> items = new LinkedHashMap<>();

    public void register(ResourceLocation id, Item item) {
        items.put(id, item);
    }

    public Map<ResourceLocation, Item> getItems() {
        return items;
    }
}
