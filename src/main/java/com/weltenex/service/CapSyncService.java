/*
 * Recomputes a player's scroll-based claim and force-load capacity and pushes it into FTB Chunks.
 * syncOnline checks that FTB Chunks is ready and resolves the rank, with fallback. It loads the
 * stored redeemed counts, keyed per player or per team, optionally clamps them to the rank
 * ceilings and applies the effective extras. It then trims surplus chunks only when FTB's stored
 * limit matches. The data is written back to the level store and returned as a snapshot, which
 * sendCapsReport turns into chat lines.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;
import com.weltenex.config.CapacityScope;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.RankResolution;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CapSyncService {
    private final ScrollCapConfig config;
    private final RankResolver rankResolver;
    private final FtbChunksCapacityService capacityService;
    private final ClaimTrimService trimService;

    public CapSyncService(
            ScrollCapConfig config,
            RankResolver rankResolver,
            FtbChunksCapacityService capacityService,
            ClaimTrimService trimService
    ) {
        this.config = config;
        this.rankResolver = rankResolver;
        this.capacityService = capacityService;
        this.trimService = trimService;
    }

    /**
     * Returns empty when FTB Chunks is not ready, the rank is unresolved, or applying extras
     * fails. The trim and the store write run only after the extras were applied.
     */
    public Optional<SyncSnapshot> syncOnline(ServerPlayer player) {
        if (!capacityService.isReady()) {
            WelteNexMod.LOGGER.warn("Cap sync skipped for {} because FTB Chunks is unavailable", player.getGameProfile().getName());
            return Optional.empty();
        }

        Optional<ResolvedRank> rankOptional = RankResolution.resolveOnline(rankResolver, player, config);
        if (rankOptional.isEmpty()) {
            return Optional.empty();
        }

        ResolvedRank rank = rankOptional.get();
        PlayerScrollDataStore store = PlayerScrollDataStore.get(player.serverLevel());
        UUID storageId = storageId(player);
        // Records are keyed by storageId, so under TEAM scope every member of a team reads and
        // writes the same record.
        PlayerScrollData data = store.getOrCreate(storageId);

        // Clamping lowers the stored counts themselves. For example, 40 redeemed claims with a
        // ceiling of 25 become 25, and once saved they stay 25 even if the rank later rises. With
        // the flag off, the stored counts are left as they are and only pass through
        // effectiveValue.
        if (config.deleteRedeemedOnDemotion()) {
            data.setRedeemedClaims(Math.min(data.redeemedClaims(), rank.claimCeiling()));
            data.setRedeemedForceLoads(Math.min(data.redeemedForceLoads(), rank.forceCeiling()));
        }

        // These effective values, not the raw redeemed counts, are what FTB receives and what the
        // consistency check compares against.
        int effectiveClaims = ScrollCeilingCalculator.effectiveValue(data.redeemedClaims(), rank.claimCeiling());
        int effectiveForceLoads = ScrollCeilingCalculator.effectiveValue(data.redeemedForceLoads(), rank.forceCeiling());

        MinecraftServer server = player.serverLevel().getServer();
        if (!capacityService.applyExtras(server, player, effectiveClaims, effectiveForceLoads)) {
            return Optional.empty();
        }

        // Fetched after applyExtras, so the consistency check, the trim and the log all see the
        // team's limits as they stand after the update.
        ChunkTeamData teamData = capacityService.activeTeamData(player);
        // Never trim if FTB's stored limits don't reflect what we just set;
        // trimming would unclaim against a stale limit.
        if (!capacityService.limitsLookConsistent(player, effectiveClaims)) {
            WelteNexMod.LOGGER.error(
                    "Skipping claim trim for {} after sync: FTB maxClaimChunks={} with effectiveClaims={} (would unclaim against a stale limit)",
                    player.getGameProfile().getName(),
                    teamData.getMaxClaimChunks(),
                    effectiveClaims
            );
        } else {
            // Trimming works on the whole team's chunk data, not only on chunks this player
            // claimed.
            trimService.trimToCapacity(teamData, capacityService.adminSource(server));
        }
        // The store write comes after the trim, and the saved record includes any demotion clamp
        // applied above.
        store.set(storageId, data);

        SyncSnapshot snapshot = new SyncSnapshot(storageId, rank, data, effectiveClaims, effectiveForceLoads);
        WelteNexMod.LOGGER.info(
                "Synced scroll caps for {}: tier={}, streamer={}, redeemedClaims={}, effectiveClaims={}, maxClaimChunks={}, redeemedForceLoads={}, effectiveForceLoads={}, maxForceLoadChunks={}",
                player.getGameProfile().getName(),
                rank.tier(),
                rank.streamer(),
                data.redeemedClaims(),
                effectiveClaims,
                teamData.getMaxClaimChunks(),
                data.redeemedForceLoads(),
                effectiveForceLoads,
                teamData.getMaxForceLoadChunks()
        );

        return Optional.of(snapshot);
    }

    /**
     * Under TEAM scope the key is the player's active FTB team id, looked up through the capacity
     * service; under any other scope it is the player's UUID.
     */
    public UUID storageId(ServerPlayer player) {
        if (config.capacityScope() == CapacityScope.TEAM) {
            return capacityService.activeTeamData(player).getTeam().getId();
        }
        return player.getUUID();
    }

    /**
     * Sends one line per value so base ceiling, streamer bonus, final ceiling, redeemed count and
     * effective count can be compared. targetName appears only in the heading line.
     */
    public void sendCapsReport(ServerPlayer sender, SyncSnapshot snapshot, String targetName) {
        ResolvedRank rank = snapshot.rank();
        PlayerScrollData data = snapshot.data();
        sender.sendSystemMessage(Component.literal("Scroll caps for " + targetName + ":"));
        sender.sendSystemMessage(Component.literal("  tier: " + rank.tier().name().toLowerCase()));
        sender.sendSystemMessage(Component.literal("  streamer: " + rank.streamer()));
        sender.sendSystemMessage(Component.literal("  base claim ceiling: " + rank.baseClaimCeiling()));
        sender.sendSystemMessage(Component.literal("  streamer claim bonus: " + rank.streamerClaimBonus()));
        sender.sendSystemMessage(Component.literal("  final claim ceiling: " + rank.claimCeiling()));
        sender.sendSystemMessage(Component.literal("  redeemed claims: " + data.redeemedClaims()));
        sender.sendSystemMessage(Component.literal("  effective claims: " + snapshot.effectiveClaims()));
        sender.sendSystemMessage(Component.literal("  base force ceiling: " + rank.baseForceCeiling()));
        sender.sendSystemMessage(Component.literal("  streamer force bonus: " + rank.streamerForceBonus()));
        sender.sendSystemMessage(Component.literal("  final force ceiling: " + rank.forceCeiling()));
        sender.sendSystemMessage(Component.literal("  redeemed force-loads: " + data.redeemedForceLoads()));
        sender.sendSystemMessage(Component.literal("  effective force-loads: " + snapshot.effectiveForceLoads()));
    }

    /**
     * data is the same object that syncOnline wrote to the store under storageId, including any
     * clamp.
     */
    public record SyncSnapshot(
            UUID storageId,
            ResolvedRank rank,
            PlayerScrollData data,
            int effectiveClaims,
            int effectiveForceLoads
    ) {
    }
}
