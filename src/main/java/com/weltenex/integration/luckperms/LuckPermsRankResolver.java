/*
 * Turns a player's LuckPerms groups and permissions into a PaidTier and a streamer flag, then
 * hands them with the config to ScrollCeilingCalculator.resolve to produce the ResolvedRank. Every
 * public call fetches the API afresh through luckPerms and returns empty when it is unavailable.
 * Online lookups use the cached user or block while loading it; offline lookups return LuckPerms's
 * load future mapped to the rank. The tier starts at PLAYER and is raised by each configured group
 * the user inherits and each configured permission the user holds.
 */
package com.weltenex.integration.luckperms;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.service.ScrollCeilingCalculator;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.server.level.ServerPlayer;

/**
 * LuckPerms-backed rank resolver for paid tier and streamer state.
 */
public final class LuckPermsRankResolver implements RankResolver {
    private final ScrollCapConfig config;

    public LuckPermsRankResolver(ScrollCapConfig config) {
        this.config = config;
    }

    /**
     * Logs a warning on every call while the API is unavailable, and isAvailable, resolveOnline
     * and resolveOffline each call this.
     */
    public Optional<LuckPerms> luckPerms() {
        try {
            return Optional.of(LuckPermsProvider.get());
        } catch (IllegalStateException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.warn("LuckPerms API unavailable: {}", error.toString());
            return Optional.empty();
        }
    }

    @Override
    public boolean isAvailable() {
        return luckPerms().isPresent();
    }

    @Override
    public Optional<ResolvedRank> resolveOnline(ServerPlayer player) {
        // The non-contextual options are only a fallback for when the context manager has none for
        // the user.
        return luckPerms().flatMap(lp -> resolveUser(lp, player.getUUID(), QueryOptions.nonContextual()));
    }

    @Override
    public CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId) {
        Optional<LuckPerms> lpOptional = luckPerms();
        if (lpOptional.isEmpty()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        LuckPerms lp = lpOptional.get();
        // Unlike the online path, this always goes through loadUser and maps the result without
        // blocking the caller.
        return lp.getUserManager().loadUser(playerId).thenApply(user -> resolveUser(lp, user));
    }

    private Optional<ResolvedRank> resolveUser(LuckPerms lp, UUID playerId, QueryOptions options) {
        User user = loadUser(lp, playerId);
        if (user == null) {
            return Optional.empty();
        }

        // Contexts come from the user when LuckPerms provides them, so context-limited groups and
        // permissions apply as LuckPerms currently sees them.
        QueryOptions resolvedOptions = lp.getContextManager().getQueryOptions(user).orElse(options);
        return resolveFromUser(user, resolvedOptions);
    }

    private Optional<ResolvedRank> resolveUser(LuckPerms lp, User user) {
        QueryOptions options = lp.getContextManager().getQueryOptions(user).orElse(QueryOptions.nonContextual());
        return resolveFromUser(user, options);
    }

    private User loadUser(LuckPerms lp, UUID playerId) {
        User user = lp.getUserManager().getUser(playerId);
        if (user != null) {
            return user;
        }

        try {
            // join blocks the calling thread until loading finishes, so resolveOnline can stall
            // its caller on a cache miss. A failed load surfaces as a RuntimeException, is logged,
            // and yields an empty result.
            return lp.getUserManager().loadUser(playerId).join();
        } catch (RuntimeException error) {
            WelteNexMod.LOGGER.warn("Failed to load LuckPerms user {}: {}", playerId, error.toString());
            return null;
        }
    }

    private Optional<ResolvedRank> resolveFromUser(User user, QueryOptions options) {
        ScrollCapConfig.LuckPermsMapping mapping = config.luckPermsMapping();
        PaidTier tier = resolveTier(user, options, mapping);
        boolean streamer = hasStreamer(user, options, mapping);
        // The result is always present here; an empty result comes only from a missing API or a
        // missing user.
        return Optional.of(ScrollCeilingCalculator.resolve(tier, streamer, config));
    }

    /**
     * Each match is combined with the running tier through PaidTier.highest. Example: for a user
     * in the member group who also holds the premium permission, the tier goes from PLAYER to
     * highest(PLAYER, MEMBER), then to the highest of that and PREMIUM.
     */
    private PaidTier resolveTier(User user, QueryOptions options, ScrollCapConfig.LuckPermsMapping mapping) {
        PaidTier tier = PaidTier.PLAYER;
        tier = applyGroupTier(user, options, mapping.eliteGroup(), PaidTier.ELITE, tier);
        tier = applyGroupTier(user, options, mapping.premiumGroup(), PaidTier.PREMIUM, tier);
        tier = applyGroupTier(user, options, mapping.memberGroup(), PaidTier.MEMBER, tier);
        tier = applyPermissionTier(user, options, mapping.elitePermission(), PaidTier.ELITE, tier);
        tier = applyPermissionTier(user, options, mapping.premiumPermission(), PaidTier.PREMIUM, tier);
        tier = applyPermissionTier(user, options, mapping.memberPermission(), PaidTier.MEMBER, tier);
        return tier;
    }

    private PaidTier applyGroupTier(User user, QueryOptions options, String groupName, PaidTier candidate, PaidTier current) {
        // A blank or null mapping leaves the tier unchanged, so an unconfigured group can never
        // match.
        if (groupName == null || groupName.isBlank()) {
            return current;
        }
        if (hasInheritedGroup(user, options, groupName)) {
            return PaidTier.highest(current, candidate);
        }
        return current;
    }

    private PaidTier applyPermissionTier(User user, QueryOptions options, String permission, PaidTier candidate, PaidTier current) {
        if (permission == null || permission.isBlank()) {
            return current;
        }
        if (hasPermission(user, options, permission)) {
            return PaidTier.highest(current, candidate);
        }
        return current;
    }

    /**
     * Either the streamer group or the streamer permission is enough; with both unset, the player
     * is not a streamer.
     */
    private boolean hasStreamer(User user, QueryOptions options, ScrollCapConfig.LuckPermsMapping mapping) {
        if (mapping.streamerGroup() != null && !mapping.streamerGroup().isBlank()
            && hasInheritedGroup(user, options, mapping.streamerGroup())) {
            return true;
        }

        return mapping.streamerPermission() != null && !mapping.streamerPermission().isBlank()
            && hasPermission(user, options, mapping.streamerPermission());
    }

    private boolean hasInheritedGroup(User user, QueryOptions options, String groupName) {
        // Inherited groups include those reached through parent groups, and names compare
        // case-insensitively, so a configured "Elite" matches the group "elite".
        return user.getInheritedGroups(options).stream()
            .map(Group::getName)
            .anyMatch(name -> name.equalsIgnoreCase(groupName));
    }

    private boolean hasPermission(User user, QueryOptions options, String permission) {
        CachedPermissionData permissions = user.getCachedData().getPermissionData(options);
        // asBoolean is true only for an explicit TRUE; an undefined permission counts as false.
        return permissions.checkPermission(permission).asBoolean();
    }
}
