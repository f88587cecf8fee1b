/*
 * Resolves a player's rank for scroll caps. When the online lookup fails, config decides whether
 * caps are blocked or a default player-tier rank is used.
 */
package com.weltenex.rank;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.service.ScrollCeilingCalculator;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class RankResolution {
    private RankResolution() {
    }

    /**
     * A rank from the resolver is returned unchanged; only an empty result reaches the fallback.
     */
    public static Optional<ResolvedRank> resolveOnline(RankResolver resolver, ServerPlayer player, ScrollCapConfig config) {
        Optional<ResolvedRank> resolved = resolver.resolveOnline(player);
        if (resolved.isPresent()) {
            return resolved;
        }
        return fallback(player, config, "online rank resolution failed");
    }

    /**
     * An empty result blocks caps for this player. Otherwise the rank is computed as a
     * non-streamer PLAYER tier. Both branches log a warning naming the reason.
     */
    private static Optional<ResolvedRank> fallback(ServerPlayer player, ScrollCapConfig config, String reason) {
        if (!config.fallbackToPlayerTier()) {
            WelteNexMod.LOGGER.warn("Scroll caps blocked for {} because {} and player-tier fallback is disabled", player.getGameProfile().getName(), reason);
            return Optional.empty();
        }

        WelteNexMod.LOGGER.warn("Scroll caps for {} using player-tier fallback because {}", player.getGameProfile().getName(), reason);
        return Optional.of(ScrollCeilingCalculator.resolve(PaidTier.PLAYER, false, config));
    }
}
