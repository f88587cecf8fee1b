/*
 * Rank lookup contract: synchronous for online players, asynchronous by UUID for offline ones,
 * with empty meaning unresolved.
 */
package com.weltenex.rank;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public interface RankResolver {
    boolean isAvailable();

    Optional<ResolvedRank> resolveOnline(ServerPlayer player);

    CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId);
}
