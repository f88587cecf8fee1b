/*
 * Pushes a player's personal FTB Chunks extra claim and force-load chunk counts into FTB Chunks
 * and checks that the resulting limits took hold. The single-value setters read the other current
 * extra and pass both to applyExtras. applyExtras writes both through the API, marks the data
 * dirty, recalculates limits on the player's active team data, sends that data to the player and
 * verifies with limitsLookConsistent. If personal data is missing, the API throws, or a data
 * object is not the concrete implementation, it falls back to server commands at permission level
 * 4 and verifies the same way.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.net.SendGeneralDataPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FtbChunksCapacityService {

    /**
     * Any Throwable, errors included, is logged and reported as not ready, so applyExtras can stop
     * before touching chunk data.
     */
    public boolean isReady() {
        try {
            return FTBChunksAPI.api().isManagerLoaded();
        } catch (Throwable error) {
            WelteNexMod.LOGGER.error("Failed to query FTB Chunks readiness", error);
            return false;
        }
    }

    /**
     * Returns the data of the team the player is currently in, which can be a different object
     * from the personal data that applyExtras writes; unlike most methods here, exceptions reach
     * the caller.
     */
    public ChunkTeamData activeTeamData(final ServerPlayer player) {
        return FTBChunksAPI.api().getManager().getOrCreateData(player);
    }

    @Deprecated
    public ChunkTeamData teamData(final ServerPlayer player) {
        return this.activeTeamData(player);
    }

    public boolean setExtraClaims(final ServerPlayer player, final int effectiveClaims) {
        return this.setExtraClaims(player.serverLevel().getServer(), player, effectiveClaims);
    }

    /**
     * Negative targets are clamped to 0 before the write, and the current force-load extra is
     * passed along unchanged.
     */
    public boolean setExtraClaims(final MinecraftServer server, final ServerPlayer player, final int effectiveClaims) {
        return this.applyPersonalExtra(server, player, Math.max(0, effectiveClaims), true);
    }

    public boolean setExtraForceLoads(final ServerPlayer player, final int effectiveForceLoads) {
        return this.setExtraForceLoads(player.serverLevel().getServer(), player, effectiveForceLoads);
    }

    public boolean setExtraForceLoads(final MinecraftServer server, final ServerPlayer player, final int effectiveForceLoads) {
        return this.applyPersonalExtra(server, player, Math.max(0, effectiveForceLoads), false);
    }

    /**
     * Sets both extras in one pass. It returns false with no fallback when FTB Chunks is not ready
     * or when limits still look stale after two refreshes. The command fallback is used only for
     * missing personal data, a data object that is not the implementation type, or an exception
     * from the API.
     */
    public boolean applyExtras(
        final MinecraftServer server,
        final ServerPlayer player,
        final int effectiveClaims,
        final int effectiveForceLoads
    ) {
        if (!this.isReady()) {
            WelteNexMod.LOGGER.warn("FTB Chunks not ready while applying extras for {}", player.getGameProfile().getName());
            return false;
        }

        final int claims = Math.max(0, effectiveClaims);
        final int forceLoads = Math.max(0, effectiveForceLoads);
        try {
            final ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
            final ChunkTeamData personalApi = manager.getPersonalData(player.getUUID());
            if (personalApi == null) {
                WelteNexMod.LOGGER.warn("No personal FTB Chunks data for {}; falling back to admin commands", player.getGameProfile().getName());
                return this.runAdminExtrasAndVerify(server, player, claims, forceLoads);
            }
            // The interface offers no markDirty or updateLimits, so the values are set through it
            // and then applied again with admin commands, whose verified result decides success.
            if (!(personalApi instanceof final ChunkTeamDataImpl personal)) {
                personalApi.setExtraClaimChunks(claims);
                personalApi.setExtraForceLoadChunks(forceLoads);
                return this.runAdminExtrasAndVerify(server, player, claims, forceLoads);
            }

            personal.setExtraClaimChunks(claims);
            personal.setExtraForceLoadChunks(forceLoads);
            // Marking the personal data dirty lets FTB Chunks save the changed extras.
            personal.markDirty();

            // Limits are recalculated on the team the player is currently in, which may be a
            // different team from the personal one just edited.
            final ChunkTeamData activeApi = manager.getOrCreateData(player);
            if (!(activeApi instanceof final ChunkTeamDataImpl active)) {
                return this.runAdminExtrasAndVerify(server, player, claims, forceLoads);
            }

            if (this.refreshLimitsAndVerify(active, player, claims, forceLoads)) {
                return true;
            }

            WelteNexMod.LOGGER.error(
                "FTB Chunks limits stayed stale after applying extras for {} (extras claims={}, force={}, maxClaimChunks={}, maxForceLoadChunks={})",
                player.getGameProfile().getName(),
                personal.getExtraClaimChunks(),
                personal.getExtraForceLoadChunks(),
                active.getMaxClaimChunks(),
                active.getMaxForceLoadChunks()
            );
            return false;
        } catch (Throwable apiError) {
            WelteNexMod.LOGGER.error("FTB Chunks API failed to apply extras for {}", player.getGameProfile().getName(), apiError);
            return this.runAdminExtrasAndVerify(server, player, claims, forceLoads);
        }
    }

    /**
     * Claims are compared with the target, while force loads are taken from the player's current
     * personal extra, so the force-load equality passes whenever that stored value is
     * non-negative.
     */
    public boolean limitsLookConsistent(final ServerPlayer player, final int effectiveClaims) {
        return this.limitsLookConsistent(player, effectiveClaims, this.getCurrentExtraForceLoads(player));
    }

    /**
     * True only when the personal extras equal the clamped targets and, if the active team is the
     * personal team, the active maximums are at least the values the FTB Chunks world config
     * computes from the personal data. Example: targets 5 and 2 with stored extras 5 and 2 pass
     * the first check, and the result then depends on the active maximums. Missing data or any
     * exception gives false.
     */
    public boolean limitsLookConsistent(
        final ServerPlayer player,
        final int effectiveClaims,
        final int effectiveForceLoads
    ) {
        try {
            final ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
            final ChunkTeamData personal = manager.getPersonalData(player.getUUID());
            final ChunkTeamData active = manager.getOrCreateData(player);
            if (personal == null || active == null) {
                return false;
            }

            final int claims = Math.max(0, effectiveClaims);
            final int forceLoads = Math.max(0, effectiveForceLoads);
            if (personal.getExtraClaimChunks() != claims || personal.getExtraForceLoadChunks() != forceLoads) {
                return false;
            }

            // In a non-personal team the personal limits are not compared against the active team
            if (!active.getTeam().getId().equals(personal.getTeam().getId())) {
                return true;
            }

            final int expectedClaims = FTBChunksWorldConfig.getMaxClaimedChunks(personal, player);
            final int expectedForce = FTBChunksWorldConfig.getMaxForceLoadedChunks(personal, player);
            return active.getMaxClaimChunks() >= expectedClaims && active.getMaxForceLoadChunks() >= expectedForce;
        } catch (Throwable error) {
            WelteNexMod.LOGGER.error("Failed to verify FTB Chunks limits for {}", player.getGameProfile().getName(), error);
            return false;
        }
    }

    /**
     * Level 4 is the highest vanilla permission level, and suppressed output keeps command
     * feedback from being sent back.
     */
    public CommandSourceStack adminSource(final MinecraftServer server) {
        return server.createCommandSourceStack().withPermission(4).withSuppressedOutput();
    }

    private boolean refreshLimitsAndVerify(
        final ChunkTeamDataImpl active,
        final ServerPlayer player,
        final int claims,
        final int forceLoads
    ) {
        // updateLimits recomputes the maximums and the packet pushes them to the player's client.
        // If the check still fails, the whole step runs once more, so there are two attempts in
        // total.
        active.updateLimits();
        SendGeneralDataPacket.send(active, player);
        if (this.limitsLookConsistent(player, claims, forceLoads)) {
            return true;
        }

        active.updateLimits();
        SendGeneralDataPacket.send(active, player);
        return this.limitsLookConsistent(player, claims, forceLoads);
    }

    private boolean applyPersonalExtra(
        final MinecraftServer server,
        final ServerPlayer player,
        final int value,
        final boolean claims
    ) {
        // Reads the other extra from the current personal data so that only the requested one
        // changes; with no data or on error that other value becomes 0.
        if (claims) {
            return this.applyExtras(server, player, value, this.getCurrentExtraForceLoads(player));
        }
        return this.applyExtras(server, player, this.getCurrentExtraClaims(player), value);
    }

    /**
     * Clamps negatives to 0 and treats missing data or any exception as 0.
     */
    private int getCurrentExtraClaims(final ServerPlayer player) {
        try {
            final ChunkTeamData personal = FTBChunksAPI.api().getManager().getPersonalData(player.getUUID());
            return personal != null ? Math.max(0, personal.getExtraClaimChunks()) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private int getCurrentExtraForceLoads(final ServerPlayer player) {
        try {
            final ChunkTeamData personal = FTBChunksAPI.api().getManager().getPersonalData(player.getUUID());
            return personal != null ? Math.max(0, personal.getExtraForceLoadChunks()) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private boolean runAdminExtrasAndVerify(
        final MinecraftServer server,
        final ServerPlayer player,
        final int claims,
        final int forceLoads
    ) {
        // Command success only means nothing threw, so the stored extras are checked afterwards to
        // confirm the commands took effect.
        if (!this.runAdminExtras(server, player, claims, forceLoads)) {
            return false;
        }
        if (this.limitsLookConsistent(player, claims, forceLoads)) {
            return true;
        }

        WelteNexMod.LOGGER.error(
            "FTB Chunks admin extras applied for {} but limits still look inconsistent (claims={}, force={})",
            player.getGameProfile().getName(),
            claims,
            forceLoads
        );
        return false;
    }

    private boolean runAdminExtras(
        final MinecraftServer server,
        final ServerPlayer player,
        final int claims,
        final int forceLoads
    ) {
        // The claims command runs first; because && short-circuits, a failure there skips the
        // force-load command.
        return this.runAdminCommand(server, adminExtraCommand(player, claims, true))
            && this.runAdminCommand(server, adminExtraCommand(player, forceLoads, false));
    }

    /**
     * Targets the player by profile name. Example: claims true and value 5 give "ftbchunks admin
     * extra_claim_chunks <name> set 5", and claims false uses the extra_force_load_chunks key.
     */
    private static String adminExtraCommand(final ServerPlayer player, final int value, final boolean claims) {
        final String key = claims ? "extra_claim_chunks" : "extra_force_load_chunks";
        return "ftbchunks admin " + key + " " + player.getGameProfile().getName() + " set " + value;
    }

    /**
     * Only a Throwable escaping performPrefixedCommand counts as failure here.
     */
    private boolean runAdminCommand(final MinecraftServer server, final String command) {
        try {
            server.getCommands().performPrefixedCommand(this.adminSource(server), command);
            return true;
        } catch (Throwable commandError) {
            WelteNexMod.LOGGER.error("FTB Chunks admin command failed for '{}'", command, commandError);
            return false;
        }
    }
}
