// Stand-in for NeoForge (the host, not served here): entries a mod declares early and that are created
// when the host's registration event reaches the mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public abstract class DeferredRegister<T> {
    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public abstract void register(IEventBus bus);

    public static final class Items extends DeferredRegister<Item> {
        private final String namespace;
        private final List<DeferredItem<?>> entries = new ArrayList<>();

        private Items(String namespace) {
            this.namespace = namespace;
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            DeferredItem<I> entry = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
            entries.add(entry);
            return entry;
        }

        @Override
        public void register(IEventBus bus) {
            bus.addListener(RegisterEvent.class, event -> entries.forEach(entry -> entry.bind(event)));
        }
    }
}
