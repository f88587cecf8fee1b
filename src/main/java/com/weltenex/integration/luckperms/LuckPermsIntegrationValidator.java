/*
 * Checks at server start that the configured LuckPerms tier and streamer groups exist, then logs
 * the configured permission nodes. When LuckPerms is absent, it logs at info if player-tier
 * fallback is on and at warn otherwise, then returns without any checks. Missing groups are
 * gathered and reported in a single warning.
 */
package com.weltenex.integration.luckperms;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;

import java.util.ArrayList;
import java.util.List;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;

/**
 * Startup validator for LuckPerms group mappings.
 */
public final class LuckPermsIntegrationValidator {
    private LuckPermsIntegrationValidator() {}

    public static void validateOnStartup(ScrollCapConfig config) {
        LuckPerms luckPerms;
        try {
            luckPerms = LuckPermsProvider.get();
        } catch (IllegalStateException | NoClassDefFoundError ignored) {
            if (config.fallbackToPlayerTier()) {
                WelteNexMod.LOGGER.info("LuckPerms is not loaded. Scroll caps will fall back to the player tier.");
            } else {
                WelteNexMod.LOGGER.warn("LuckPerms is not loaded and player-tier fallback is disabled. Scroll redemption and cap sync will fail until LuckPerms is available.");
            }
            return;
        }

        ScrollCapConfig.LuckPermsMapping mapping = config.luckPermsMapping();
        List<String> missingGroups = new ArrayList<>();

        // Example: an absent elite group "vip", a blank premium group and an absent member group
        // "members" give the warning list "vip, members".
        checkGroup(luckPerms, mapping.eliteGroup(), missingGroups);
        checkGroup(luckPerms, mapping.premiumGroup(), missingGroups);
        checkGroup(luckPerms, mapping.memberGroup(), missingGroups);
        checkGroup(luckPerms, mapping.streamerGroup(), missingGroups);

        if (!missingGroups.isEmpty()) {
            WelteNexMod.LOGGER.warn(
                "Configured LuckPerms groups were not found: {}. Assign the weltenex.tier.* permissions to your groups, or update luckperms.*Group in config/ftb_scrolls/scroll_caps.toml.",
                String.join(", ", missingGroups)
            );
        } else {
            WelteNexMod.LOGGER.info("LuckPerms group mapping validated for FTB Scrolls.");
        }

        // Permission nodes are logged whether or not the groups were found, since permissions
        // alone can also grant tiers.
        WelteNexMod.LOGGER.info(
            "LuckPerms tier permissions: elite='{}', premium='{}', member='{}', streamer='{}'",
            mapping.elitePermission(),
            mapping.premiumPermission(),
            mapping.memberPermission(),
            mapping.streamerPermission()
        );
    }

    private static void checkGroup(LuckPerms luckPerms, String groupName, List<String> missingGroups) {
        // Unset names are skipped rather than reported, so leaving a group blank turns off that
        // check.
        if (groupName == null || groupName.isBlank()) {
            return;
        }

        Group group = luckPerms.getGroupManager().getGroup(groupName);
        // A name that getGroup cannot find among LuckPerms's loaded groups counts as missing.
        if (group == null) {
            missingGroups.add(groupName);
        }
    }
}
