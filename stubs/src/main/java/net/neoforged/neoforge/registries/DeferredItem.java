// Stand-in for NeoForge (the host, not served here): an item that exists once registration has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredItem(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void bind(RegisterEvent event) {
        value = factory.get();
        event.register(id, value);
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + id);
        }
        return value;
    }
}
