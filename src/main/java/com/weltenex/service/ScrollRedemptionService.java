/*
 * Redeems claim or force-load scrolls for an online player. redeem rejects non-positive amounts,
 * blocked dimensions and unresolved ranks, then loads the player's stored scroll counts and
 * dispatches on the scroll type. Each branch checks the rank's ceiling, increments and stores the
 * count, then asks CapSyncService to sync; if no snapshot comes back, it writes the old count
 * back. Outcomes are shown to the player on the action bar, and the result is true only when a
 * redemption is granted and synced.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.RankResolution;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.scroll.ScrollType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ScrollRedemptionService {
    /**
     * Supplies the dimension rule and is passed to rank resolution.
     */
    private final ScrollCapConfig config;
    private final RankResolver rankResolver;
    /**
     * Supplies the storage key for scroll data and performs the sync whose failure triggers a
     * rollback.
     */
    private final CapSyncService capSyncService;

    public ScrollRedemptionService(final ScrollCapConfig config, final RankResolver rankResolver, final CapSyncService capSyncService) {
        this.config = config;
        this.rankResolver = rankResolver;
        this.capSyncService = capSyncService;
    }

    public boolean redeem(final ServerPlayer player, final ScrollType type, final int scrollAmount) {
        // Zero or negative amounts are rejected silently, before any message or lookup.
        if (scrollAmount <= 0) {
            return false;
        }

        final ResourceLocation dimensionId = player.serverLevel().dimension().location();
        // The dimension check runs before rank resolution, so a blocked dimension is rejected
        // without resolving the rank.
        if (!this.config.isRedemptionAllowedIn(dimensionId)) {
            player.displayClientMessage(Component.translatable(
                "message.ftb_scrolls.dimension_blocked",
                dimensionId.toString()
            ), true);
            WelteNexMod.LOGGER.info(
                "Rejected scroll redemption for {} in blocked dimension {} (mode={}, list={})",
                player.getGameProfile().getName(),
                dimensionId,
                this.config.redemptionDimensionMode(),
                this.config.redemptionDimensions()
            );
            return false;
        }

        final Optional<ResolvedRank> rankOptional = RankResolution.resolveOnline(this.rankResolver, player, this.config);
        if (rankOptional.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.rank_unresolved"), true);
            return false;
        }

        final ResolvedRank rank = rankOptional.get();
        final PlayerScrollDataStore store = PlayerScrollDataStore.get(player.serverLevel());
        // The storage key comes from CapSyncService, and every store.set below uses the same key.
        final UUID storageId = this.capSyncService.storageId(player);
        final PlayerScrollData data = store.getOrCreate(storageId);

        // The switch expression has no default, so a new ScrollType constant will not compile
        // until it gets a case here.
        return switch (type) {
            case CLAIM -> this.redeemClaim(player, store, storageId, data, rank, scrollAmount);
            case LOADING -> this.redeemForceLoad(player, store, storageId, data, rank, scrollAmount);
        };
    }

    private boolean redeemClaim(
        final ServerPlayer player,
        final PlayerScrollDataStore store,
        final UUID storageId,
        final PlayerScrollData data,
        final ResolvedRank rank,
        final int scrollAmount
    ) {
        // The count before the increment is kept so it can be restored if the sync fails. Example:
        // redeemed 8, ceiling 10 and amount 2 is allowed and reports 10 of 10, while amount 3 is
        // rejected and shows 2 remaining.
        final int redeemed = data.redeemedClaims();
        final int ceiling = rank.claimCeiling();
        if (!ScrollCeilingCalculator.canRedeem(redeemed, scrollAmount, ceiling)) {
            final int remaining = ScrollCeilingCalculator.remainingCapacity(redeemed, ceiling);
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.claim_rejected", redeemed, ceiling, remaining), true);
            WelteNexMod.LOGGER.info(
                "Rejected claim scroll redemption for {}: redeemed={}, ceiling={}, amount={}",
                player.getGameProfile().getName(),
                redeemed,
                ceiling,
                scrollAmount
            );
            return false;
        }

        try {
            // canRedeem already rejects sums that overflow, so this catch is a second guard on the
            // increment itself.
            data.incrementClaims(scrollAmount);
        } catch (final ArithmeticException overflow) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.overflow"), true);
            return false;
        }
        // The new count is stored before syncing, and the block below writes the old value back if
        // the sync returns no snapshot.
        store.set(storageId, data);
        final Optional<CapSyncService.SyncSnapshot> snapshot = this.capSyncService.syncOnline(player);
        if (snapshot.isEmpty()) {
            // Sync failed: roll back the stored count
            data.setRedeemedClaims(redeemed);
            store.set(storageId, data);
            // The player sees the ftb_not_ready message, and the result is false, matching the
            // restored count.
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }
        player.displayClientMessage(Component.translatable("message.ftb_scrolls.claim_granted", data.redeemedClaims(), ceiling), true);
        return true;
    }

    /**
     * Same steps as redeemClaim, but with the force-load count, the force ceiling and the loading
     * message keys.
     */
    private boolean redeemForceLoad(
        final ServerPlayer player,
        final PlayerScrollDataStore store,
        final UUID storageId,
        final PlayerScrollData data,
        final ResolvedRank rank,
        final int scrollAmount
    ) {
        final int redeemed = data.redeemedForceLoads();
        final int ceiling = rank.forceCeiling();
        if (!ScrollCeilingCalculator.canRedeem(redeemed, scrollAmount, ceiling)) {
            final int remaining = ScrollCeilingCalculator.remainingCapacity(redeemed, ceiling);
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.loading_rejected", redeemed, ceiling, remaining), true);
            WelteNexMod.LOGGER.info(
                "Rejected force-load scroll redemption for {}: redeemed={}, ceiling={}, amount={}",
                player.getGameProfile().getName(),
                redeemed,
                ceiling,
                scrollAmount
            );
            return false;
        }

        try {
            // As in the claim path, an overflow here is already rejected by canRedeem, so this
            // catch is a second guard.
            data.incrementForceLoads(scrollAmount);
        } catch (final ArithmeticException overflow) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.overflow"), true);
            return false;
        }
        store.set(storageId, data);
        final Optional<CapSyncService.SyncSnapshot> snapshot = this.capSyncService.syncOnline(player);
        if (snapshot.isEmpty()) {
            // Sync failed: roll back the stored count
            data.setRedeemedForceLoads(redeemed);
            store.set(storageId, data);
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }
        player.displayClientMessage(Component.translatable("message.ftb_scrolls.loading_granted", data.redeemedForceLoads(), ceiling), true);
        return true;
    }
}
