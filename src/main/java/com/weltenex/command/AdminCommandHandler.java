/*
 * Registers the /weltenex admin command tree, limited to permission level 2, with three
 * subcommands that resync scroll caps: caps for one player followed by a report, sync for one
 * player, and syncall for every online player. Each single-player handler calls
 * CapSyncService.syncOnline. A present result becomes success feedback and a return of 1, and an
 * empty result becomes a sync_failed message and a return of 0.
 */
package com.weltenex.command;

import com.weltenex.WelteNexMod;
import com.weltenex.ScrollServices;
import com.weltenex.service.CapSyncService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class AdminCommandHandler {
    private AdminCommandHandler() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("weltenex").requires(source -> source.hasPermission(2));

        root.then(Commands.literal("caps")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> showCaps(context.getSource(), EntityArgument.getPlayer(context, "player")))));

        root.then(Commands.literal("sync")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> syncPlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))));

        root.then(Commands.literal("syncall")
                .executes(context -> syncAll(context.getSource())));

        dispatcher.register(root);
    }

    /**
     * Syncs first and then reports the fresh snapshot. A player sender gets the detailed caps
     * report, while a console or command-block source only gets a plain success line.
     */
    private static int showCaps(CommandSourceStack source, ServerPlayer target) {
        CapSyncService capSync = ScrollServices.get().capSyncService();
        return capSync.syncOnline(target)
                .map(snapshot -> {
                    Entity entity = source.getEntity();
                    if (entity instanceof ServerPlayer sender) {
                        capSync.sendCapsReport(sender, snapshot, target.getGameProfile().getName());
                    } else {
                        // The false flag keeps this line from being broadcast to other operators.
                        source.sendSuccess(() -> Component.literal("Synced scroll caps for " + target.getGameProfile().getName()), false);
                    }
                    return 1;
                })
                .orElseGet(() -> {
                    source.sendFailure(Component.translatable("message.ftb_scrolls.sync_failed", target.getGameProfile().getName()));
                    return 0;
                });
    }

    private static int syncPlayer(CommandSourceStack source, ServerPlayer target) {
        return ScrollServices.get().capSyncService().syncOnline(target)
                .map(snapshot -> {
                    // Passing true broadcasts the success to other operators, unlike the caps
                    // report.
                    source.sendSuccess(() -> Component.translatable(
                            "message.ftb_scrolls.sync_success", target.getGameProfile().getName()), true);
                    return 1;
                })
                .orElseGet(() -> {
                    source.sendFailure(Component.translatable(
                            "message.ftb_scrolls.sync_failed", target.getGameProfile().getName()));
                    return 0;
                });
    }

    /**
     * Counts only players whose sync produced a result, and failures are skipped without a
     * message; with three players online and one failing, both the reply and the return value are
     * 2.
     */
    private static int syncAll(CommandSourceStack source) {
        int synced = 0;
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (ScrollServices.get().capSyncService().syncOnline(player).isPresent()) {
                synced++;
            }
        }
        // Copied into an effectively final local so the lambda below can capture it.
        int syncedCount = synced;
        WelteNexMod.LOGGER.info("syncall completed for {} online players", syncedCount);
        source.sendSuccess(() -> Component.translatable("message.ftb_scrolls.syncall_success", syncedCount), true);
        // The count doubles as the command result, so an empty server returns 0.
        return syncedCount;
    }
}
