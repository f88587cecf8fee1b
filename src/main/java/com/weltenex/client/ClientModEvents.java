/*
 * Client-only mod-bus subscriber that attaches one item-extension object to both scroll items.
 * Their in-hand and inventory rendering then goes through the GeckoLib ScrollItemRenderer instead
 * of the default item model.
 */
package com.weltenex.client;

import com.weltenex.WelteNexMod;
import com.weltenex.init.WelteNexItems;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = WelteNexMod.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // One extension instance serves both items, and getCustomRenderer returns the same lazily
        // created renderer each time it is asked.
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ScrollItemRenderer.instance();
            }
        };
        event.registerItem(extensions, WelteNexItems.CLAIM_SCROLL.get(), WelteNexItems.LOADING_SCROLL.get());
    }
}
