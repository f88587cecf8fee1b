/*
 * Loads the scroll cap settings from a TOML file under the config directory. Any missing keys are
 * filled in with defaults and comments, and the file is saved back before it is read. load builds
 * an immutable snapshot of the per-tier claim and force-load ceilings, the streamer bonuses, the
 * capacity scope, the LuckPerms group and permission names, the demotion and fallback switches,
 * and the redemption dimension filter. isRedemptionAllowedIn applies the whitelist or blacklist to
 * a normalized dimension id, and the testing factories build the same object without touching
 * disk.
 */
package com.weltenex.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.weltenex.WelteNexMod;
import com.weltenex.rank.PaidTier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class ScrollCapConfig {
    /**
     * Resolved against the game's config directory, so the file lives in its own ftb_scrolls
     * subfolder there.
     */
    private static final String CONFIG_FILE = "ftb_scrolls/scroll_caps.toml";

    /**
     * load fills all four tiers, but testing callers may pass fewer, and tierCaps covers a missing
     * tier by falling back to PLAYER.
     */
    private final Map<PaidTier, TierCapValues> tierCaps;
    /**
     * Extra claim scroll ceiling for streamers; when read from the file it is never negative.
     */
    private final int streamerClaimBonus;
    private final int streamerForceBonus;
    private final CapacityScope capacityScope;
    private final LuckPermsMapping luckPermsMapping;
    /**
     * When false, redeemed totals are kept on demotion; the file default is false.
     */
    private final boolean deleteRedeemedOnDemotion;
    private final boolean fallbackToPlayerTier;
    private final RedemptionDimensionMode redemptionDimensionMode;
    /**
     * When filled by load, every id is trimmed, lowercased and a parsable resource location.
     */
    private final Set<String> redemptionDimensions;

    private ScrollCapConfig(Map<PaidTier, TierCapValues> tierCaps,
                            int streamerClaimBonus,
                            int streamerForceBonus,
                            CapacityScope capacityScope,
                            LuckPermsMapping luckPermsMapping,
                            boolean deleteRedeemedOnDemotion,
                            boolean fallbackToPlayerTier,
                            RedemptionDimensionMode redemptionDimensionMode,
                            Set<String> redemptionDimensions) {
        // Map.copyOf and Set.copyOf store immutable collections and reject null keys, values or
        // elements.
        this.tierCaps = Map.copyOf(tierCaps);
        this.streamerClaimBonus = streamerClaimBonus;
        this.streamerForceBonus = streamerForceBonus;
        this.capacityScope = capacityScope;
        this.luckPermsMapping = luckPermsMapping;
        this.deleteRedeemedOnDemotion = deleteRedeemedOnDemotion;
        this.fallbackToPlayerTier = fallbackToPlayerTier;
        this.redemptionDimensionMode = redemptionDimensionMode;
        this.redemptionDimensions = Set.copyOf(redemptionDimensions);
    }

    public static ScrollCapConfig load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        try {
            Path parent = path.getParent();
            if (parent != null) {
                // The directory must exist before the file config can be saved, and a failure here
                // stops loading with an unchecked exception.
                Files.createDirectories(parent);
            }
        } catch (IOException error) {
            throw new IllegalStateException("Failed to create config directory for " + path, error);
        }

        // sync() makes save write to disk immediately, and try-with-resources closes the file
        // config once the values are read.
        try (CommentedFileConfig config = CommentedFileConfig.builder(path).sync().build()) {
            // On first run there is no file to load, so the config starts empty and ensureDefaults
            // fills every key.
            if (Files.exists(path)) {
                config.load();
            }
            ensureDefaults(config);
            // Writes back any newly added keys with their comments while keeping the values the
            // file already had.
            config.save();

            // These tier defaults repeat the ones written by ensureDefaults, so a change to one
            // pair must be made in both places.
            Map<PaidTier, TierCapValues> tierCaps = new EnumMap<>(PaidTier.class);
            tierCaps.put(PaidTier.PLAYER, readTier(config, "player", 50, 10));
            tierCaps.put(PaidTier.MEMBER, readTier(config, "member", 75, 10));
            tierCaps.put(PaidTier.PREMIUM, readTier(config, "premium", 100, 15));
            tierCaps.put(PaidTier.ELITE, readTier(config, "elite", 150, 25));

            int streamerClaimBonus = requireNonNegative(config, "streamerBonus.claimScrolls", 10);
            int streamerForceBonus = requireNonNegative(config, "streamerBonus.forceLoadScrolls", 0);
            // An unrecognized scope string becomes PLAYER rather than failing the load.
            CapacityScope scope = CapacityScope.fromString(config.getOrElse("capacityScope", "PLAYER"));
            boolean deleteRedeemed = config.getOrElse("deleteRedeemedOnDemotion", false);
            boolean fallbackToPlayerTier = config.getOrElse("integration.fallbackToPlayerTier", true);
            // When the key is missing the mode is DISABLED, which lets redemption happen in any
            // dimension.
            RedemptionDimensionMode dimensionMode = RedemptionDimensionMode.fromString(
                    config.getOrElse("redemptionDimensions.mode", "DISABLED"));
            Set<String> dimensions = readDimensionIds(config, "redemptionDimensions.dimensions");

            LuckPermsMapping mapping = new LuckPermsMapping(
                    config.getOrElse("luckperms.eliteGroup", "elite"),
                    config.getOrElse("luckperms.premiumGroup", "premium"),
                    config.getOrElse("luckperms.memberGroup", "member"),
                    config.getOrElse("luckperms.streamerGroup", "streamer"),
                    config.getOrElse("luckperms.elitePermission", "weltenex.tier.elite"),
                    config.getOrElse("luckperms.premiumPermission", "weltenex.tier.premium"),
                    config.getOrElse("luckperms.memberPermission", "weltenex.tier.member"),
                    config.getOrElse("luckperms.streamerPermission", "weltenex.streamer")
            );

            WelteNexMod.LOGGER.info(
                    "Loaded scroll cap config from {} (redemptionDimensions.mode={}, dimensions={})",
                    path,
                    dimensionMode,
                    dimensions
            );
            return new ScrollCapConfig(
                    tierCaps,
                    streamerClaimBonus,
                    streamerForceBonus,
                    scope,
                    mapping,
                    deleteRedeemed,
                    fallbackToPlayerTier,
                    dimensionMode,
                    dimensions
            );
        }
    }

    /**
     * Adds each missing key with its default and a comment for the file, and leaves keys already
     * present, including user edits, untouched. load reads these values back right after.
     */
    private static void ensureDefaults(CommentedFileConfig config) {
        putDefaultTier(config, "player", 50, 10);
        putDefaultTier(config, "member", 75, 10);
        putDefaultTier(config, "premium", 100, 15);
        putDefaultTier(config, "elite", 150, 25);

        setDefault(config, "streamerBonus.claimScrolls", 10,
                "Additional claim scroll ceiling when the streamer LuckPerms group is present.");
        setDefault(config, "streamerBonus.forceLoadScrolls", 0,
                "Additional force-load scroll ceiling when the streamer LuckPerms group is present.");
        setDefault(config, "capacityScope", "PLAYER",
                "PLAYER tracks redeemed scrolls per player; TEAM pools redeemed scrolls on the FTB team.");
        setDefault(config, "deleteRedeemedOnDemotion", false,
                "When false, redeemed totals are preserved and only active usable capacity is clamped.");
        setDefault(config, "integration.fallbackToPlayerTier", true,
                "When true, use player-tier caps if LuckPerms is missing or rank resolution fails.");
        setDefault(config, "redemptionDimensions.mode", "DISABLED",
                "DISABLED allows all dimensions; WHITELIST only listed ids; BLACKLIST blocks listed ids.");
        setDefault(config, "redemptionDimensions.dimensions", new ArrayList<String>(),
                "Dimension resource locations, e.g. \"minecraft:overworld\", \"minecraft:the_nether\".");
        setDefault(config, "luckperms.eliteGroup", "elite", "LuckPerms group name for elite tier.");
        setDefault(config, "luckperms.premiumGroup", "premium", "LuckPerms group name for premium tier.");
        setDefault(config, "luckperms.memberGroup", "member", "LuckPerms group name for member tier.");
        setDefault(config, "luckperms.streamerGroup", "streamer", "LuckPerms group name for streamer modifier.");
        setDefault(config, "luckperms.elitePermission", "weltenex.tier.elite",
                "Marker permission for elite tier. Grant this on any LuckPerms group to map that tier.");
        setDefault(config, "luckperms.premiumPermission", "weltenex.tier.premium",
                "Marker permission for premium tier. Grant this on any LuckPerms group to map that tier.");
        setDefault(config, "luckperms.memberPermission", "weltenex.tier.member",
                "Marker permission for member tier. Grant this on any LuckPerms group to map that tier.");
        setDefault(config, "luckperms.streamerPermission", "weltenex.streamer",
                "Marker permission for streamer bonus. Grant this on any LuckPerms group to enable the bonus.");
    }

    /**
     * Writes the two ceilings for one tier under that tier's table, for example
     * player.maxClaimScrolls = 50 and player.maxForceLoadScrolls = 10.
     */
    private static void putDefaultTier(CommentedFileConfig config, String tier, int claims, int forceLoads) {
        setDefault(config, tier + ".maxClaimScrolls", claims,
                "Maximum redeemable claim scrolls for the " + tier + " tier.");
        setDefault(config, tier + ".maxForceLoadScrolls", forceLoads,
                "Maximum redeemable force-load scrolls for the " + tier + " tier.");
    }

    /**
     * Only a missing path is written, so the comment is attached only when the key is first
     * created.
     */
    private static void setDefault(CommentedFileConfig config, String path, Object value, String comment) {
        if (!config.contains(path)) {
            config.set(path, value);
            config.setComment(path, comment);
        }
    }

    /**
     * Reads both ceilings for a tier and wraps them, and each read throws if the stored number is
     * negative.
     */
    private static TierCapValues readTier(CommentedConfig config, String tier, int defaultClaims, int defaultForce) {
        int claims = requireNonNegative(config, tier + ".maxClaimScrolls", defaultClaims);
        int force = requireNonNegative(config, tier + ".maxForceLoadScrolls", defaultForce);
        return new TierCapValues(claims, force);
    }

    /**
     * Used for every numeric cap so that a negative value fails the whole load with the offending
     * path in the message; for example, member.maxClaimScrolls = -5 throws instead of loading.
     */
    private static int requireNonNegative(CommentedConfig config, String path, int defaultValue) {
        int value = config.getIntOrElse(path, defaultValue);
        if (value < 0) {
            throw new IllegalArgumentException("Config value " + path + " must be non-negative, got " + value);
        }
        return value;
    }

    /**
     * Accepts only a list, and any other or missing value yields an empty set. Entries are trimmed
     * and lowercased before parsing, so mixed-case ids are accepted rather than rejected. Nulls
     * and blanks are dropped, unparsable ids are logged and dropped, and duplicates collapse while
     * first-seen order is kept: [" Minecraft:The_Nether ", "minecraft:the_nether", ""] becomes
     * just minecraft:the_nether.
     */
    private static Set<String> readDimensionIds(CommentedConfig config, String path) {
        Object raw = config.get(path);
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (!(raw instanceof List<?> list)) {
            return ids;
        }
        for (Object entry : list) {
            if (entry == null) {
                continue;
            }
            String value = entry.toString().trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty()) {
                continue;
            }
            if (ResourceLocation.tryParse(value) == null) {
                WelteNexMod.LOGGER.warn("Ignoring invalid dimension id in {}: {}", path, value);
                continue;
            }
            ids.add(value);
        }
        return ids;
    }

    /**
     * Falls back to the PLAYER entry for a tier with no entry; if PLAYER is also absent, the
     * result is null.
     */
    public TierCapValues tierCaps(PaidTier tier) {
        return tierCaps.getOrDefault(tier, tierCaps.get(PaidTier.PLAYER));
    }

    public int streamerClaimBonus() {
        return streamerClaimBonus;
    }

    public int streamerForceBonus() {
        return streamerForceBonus;
    }

    public CapacityScope capacityScope() {
        return capacityScope;
    }

    public LuckPermsMapping luckPermsMapping() {
        return luckPermsMapping;
    }

    public boolean deleteRedeemedOnDemotion() {
        return deleteRedeemedOnDemotion;
    }

    public boolean fallbackToPlayerTier() {
        return fallbackToPlayerTier;
    }

    public RedemptionDimensionMode redemptionDimensionMode() {
        return redemptionDimensionMode;
    }

    public Set<String> redemptionDimensions() {
        return redemptionDimensions;
    }

    /**
     * Converts the id to its namespace:path text and defers to the string overload.
     */
    public boolean isRedemptionAllowedIn(ResourceLocation dimensionId) {
        return isRedemptionAllowedIn(dimensionId.toString());
    }

    /**
     * Normalizes the id the same way readDimensionIds does, so " Minecraft:Overworld" matches a
     * stored minecraft:overworld. A null id is treated as empty text, which no set filled by load
     * contains, so WHITELIST rejects it and BLACKLIST allows it.
     */
    public boolean isRedemptionAllowedIn(String dimensionId) {
        String id = dimensionId == null ? "" : dimensionId.trim().toLowerCase(Locale.ROOT);
        return switch (redemptionDimensionMode) {
            case DISABLED -> true;
            case WHITELIST -> redemptionDimensions.contains(id);
            case BLACKLIST -> !redemptionDimensions.contains(id);
        };
    }

    /**
     * Builds a config in memory with fallback to the player tier on and redemption allowed in
     * every dimension.
     */
    public static ScrollCapConfig testing(Map<PaidTier, TierCapValues> tierCaps,
                                          int streamerClaimBonus,
                                          int streamerForceBonus) {
        return testing(tierCaps, streamerClaimBonus, streamerForceBonus, true);
    }

    /**
     * Same as the full builder below, with the dimension filter DISABLED and an empty dimension
     * set.
     */
    public static ScrollCapConfig testing(Map<PaidTier, TierCapValues> tierCaps,
                                          int streamerClaimBonus,
                                          int streamerForceBonus,
                                          boolean fallbackToPlayerTier) {
        return testing(tierCaps, streamerClaimBonus, streamerForceBonus, fallbackToPlayerTier,
                RedemptionDimensionMode.DISABLED, Set.of());
    }

    /**
     * Full in-memory builder: the scope is PLAYER, redeemed totals are kept on demotion, and the
     * LuckPerms names match the file defaults written by ensureDefaults.
     */
    public static ScrollCapConfig testing(Map<PaidTier, TierCapValues> tierCaps,
                                          int streamerClaimBonus,
                                          int streamerForceBonus,
                                          boolean fallbackToPlayerTier,
                                          RedemptionDimensionMode redemptionDimensionMode,
                                          Set<String> redemptionDimensions) {
        return new ScrollCapConfig(
                tierCaps,
                streamerClaimBonus,
                streamerForceBonus,
                CapacityScope.PLAYER,
                new LuckPermsMapping(
                        "elite",
                        "premium",
                        "member",
                        "streamer",
                        "weltenex.tier.elite",
                        "weltenex.tier.premium",
                        "weltenex.tier.member",
                        "weltenex.streamer"
                ),
                false,
                fallbackToPlayerTier,
                redemptionDimensionMode,
                redemptionDimensions
        );
    }

    /**
     * Names read from the luckperms table: one group and one marker permission each for the elite,
     * premium and member tiers and for the streamer bonus.
     */
    public record LuckPermsMapping(String eliteGroup,
                                   String premiumGroup,
                                   String memberGroup,
                                   String streamerGroup,
                                   String elitePermission,
                                   String premiumPermission,
                                   String memberPermission,
                                   String streamerPermission) {
    }
}
