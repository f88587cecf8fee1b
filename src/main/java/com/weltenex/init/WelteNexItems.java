/*
 * Registers the claim and loading scroll items in a deferred register under the mod id, each named
 * by its ScrollType id. register must receive the mod event bus for the entries to exist, and each
 * supplier builds its item only when registration runs.
 */
package com.weltenex.init;

import com.weltenex.WelteNexMod;
import com.weltenex.scroll.ScrollItem;
import com.weltenex.scroll.ScrollType;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WelteNexItems {
    private WelteNexItems() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(WelteNexMod.MOD_ID);

    public static final DeferredItem<ScrollItem> CLAIM_SCROLL =
        ITEMS.register(ScrollType.CLAIM.id(), () -> new ScrollItem(ScrollType.CLAIM));

    public static final DeferredItem<ScrollItem> LOADING_SCROLL =
        ITEMS.register(ScrollType.LOADING.id(), () -> new ScrollItem(ScrollType.LOADING));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
