/*
 * Re-runs the cap sync for a player whenever LuckPerms recalculates that user's data, so changes
 * to a player's groups take effect while they stay online. subscribe is called reflectively at
 * server start and throws if the LuckPerms API is not loaded.
 */
package com.weltenex.integration.luckperms;

import com.weltenex.WelteNexMod;
import com.weltenex.ScrollServices;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Optional LuckPerms event subscriptions for immediate cap sync refresh.
 */
public final class LuckPermsCapSyncHooks {
    private LuckPermsCapSyncHooks() {}

    public static void subscribe() {
        LuckPerms luckPerms = LuckPermsProvider.get();
        luckPerms.getEventBus().subscribe(UserDataRecalculateEvent.class, LuckPermsCapSyncHooks::onRefresh);
        WelteNexMod.LOGGER.info("Subscribed to LuckPerms user data refresh events");
    }

    private static void onRefresh(UserDataRecalculateEvent event) {
        UUID playerId = event.getUser().getUniqueId();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server there is nothing to sync, so the event is dropped.
        if (server == null) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // Players who are not online are skipped; their caps are synced when they next log in
        // through onPlayerLogin.
        if (player != null) {
            ScrollServices.get().capSyncService().syncOnline(player);
        }
    }
}
