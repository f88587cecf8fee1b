/*
 * Hooks server events: it registers admin commands, resyncs a player's scroll caps at login, and
 * after server start wires the optional LuckPerms integration. LuckPerms classes are reached only
 * by name through reflection, so this class loads without LuckPerms installed. Validation runs
 * first, then the refresh subscription. An absent class is logged at debug, and other reflective
 * failures at warn.
 */
package com.weltenex.event;

import com.weltenex.WelteNexMod;
import com.weltenex.ScrollServices;
import com.weltenex.command.AdminCommandHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@EventBusSubscriber(modid = WelteNexMod.MOD_ID)
public final class ScrollEventHandler {
    private static final String LUCKPERMS_HOOKS = "com.weltenex.integration.luckperms.LuckPermsCapSyncHooks";
    private static final String LUCKPERMS_VALIDATOR = "com.weltenex.integration.luckperms.LuckPermsIntegrationValidator";

    private ScrollEventHandler() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        validateLuckPermsIntegration();
        subscribeLuckPermsRefresh();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced; any other entity instance is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            ScrollServices.get().capSyncService().syncOnline(player);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AdminCommandHandler.register(event.getDispatcher());
    }

    private static void subscribeLuckPermsRefresh() {
        try {
            Class<?> hooks = Class.forName(LUCKPERMS_HOOKS);
            hooks.getMethod("subscribe").invoke(null);
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.debug("LuckPerms hooks not loaded: {}", error.toString());
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms event subscription skipped: {}", error.toString());
        }
    }

    private static void validateLuckPermsIntegration() {
        try {
            Class<?> validator = Class.forName(LUCKPERMS_VALIDATOR);
            // getMethod matches parameter types exactly, so the validator's parameter must be the
            // config's runtime class, or NoSuchMethodException takes the warn branch.
            validator.getMethod("validateOnStartup", ScrollServices.get().config().getClass())
                .invoke(null, ScrollServices.get().config());
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.debug("LuckPerms validator not loaded: {}", error.toString());
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms startup validation skipped: {}", error.toString());
        }
    }
}
