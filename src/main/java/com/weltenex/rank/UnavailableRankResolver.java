/*
 * Used when no rank backend could be created. It reports unavailable and resolves nothing, so
 * online lookups always go to the config-driven fallback and offline futures complete at once with
 * empty.
 */
package com.weltenex.rank;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public final class UnavailableRankResolver implements RankResolver {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Optional<ResolvedRank> resolveOnline(ServerPlayer player) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
