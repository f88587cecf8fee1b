/*
 * Mod entry point: the constructor registers the scroll items on the mod event bus and hooks the
 * load-complete event. That hook bootstraps ScrollServices, so the config file is read only after
 * all mods have finished loading.
 */
package com.weltenex;

import com.weltenex.init.WelteNexItems;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.slf4j.Logger;

@Mod(WelteNexMod.MOD_ID)
public final class WelteNexMod {
    public static final String MOD_ID = "ftb_scrolls";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WelteNexMod(IEventBus modBus) {
        WelteNexItems.register(modBus);
        modBus.addListener(WelteNexMod::onLoadComplete);
        LOGGER.info("{} initialized", MOD_ID);
    }

    private static void onLoadComplete(FMLLoadCompleteEvent event) {
        ScrollServices.bootstrap();
    }
}
