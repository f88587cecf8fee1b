/*
 * Checks how ScrollCapConfig reads scroll_caps.toml: a first load from an empty file writes every
 * key with its default and comment, edited values are kept and normalised, a blacklist blocks only
 * its listed dimensions, and a negative cap stops the load with a message naming the key. The
 * file-based cases go through TestHost.config, which writes the given TOML text into a temporary
 * directory before loading it. The blacklist case builds its config in memory with
 * ScrollCapConfig.testing and touches no file.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltenex.config.CapacityScope;
import com.weltenex.config.RedemptionDimensionMode;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.rank.PaidTier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScrollCapConfigTest {
    @Test
    void theFirstLoadWritesEveryKeyWithItsComment(@TempDir Path dir) throws Exception {
        // An empty file leaves every key missing, so the load has to fill all of them in and write
        // them back to the file read on the next line.
        ScrollCapConfig config = TestHost.config(dir, "");
        String toml = Files.readString(dir.resolve("config/ftb_scrolls/scroll_caps.toml"));
        for (String line : List.of("maxForceLoadScrolls = 25", "claimScrolls = 10", "forceLoadScrolls = 0", "capacityScope = \"PLAYER\"",
                "deleteRedeemedOnDemotion = false", "fallbackToPlayerTier = true", "mode = \"DISABLED\"", "dimensions = []",
                "memberGroup = \"member\"", "streamerPermission = \"weltenex.streamer\"", "#Maximum redeemable claim scrolls for the elite tier.")) {
            assertTrue(toml.contains(line), line);
        }
        // From defaults alone the MEMBER tier gets 75 claims and 10 force-loads; claims come first
        // in TierCapValues, as the edited case below shows with 5 and 10.
        assertEquals(new TierCapValues(75, 10), config.tierCaps(PaidTier.MEMBER));
    }

    @Test
    void editedValuesAreHonouredDimensionIdsNormalisedAndUnknownScopeIsPlayer(@TempDir Path dir) throws Exception {
        // "party" is not an accepted scope and falls back to PLAYER, and "bad id" is dropped while
        // the mixed-case nether id is kept in lower case, as the next assertions show.
        ScrollCapConfig config = TestHost.config(dir, "capacityScope = \"party\"\n[member]\nmaxClaimScrolls = 5\n"
                + "[redemptionDimensions]\nmode = \"whitelist\"\ndimensions = [\"Minecraft:The_Nether\", \"bad id\"]\n");
        assertEquals(new TierCapValues(5, 10), config.tierCaps(PaidTier.MEMBER));
        assertEquals(CapacityScope.PLAYER, config.capacityScope());
        assertEquals(Set.of("minecraft:the_nether"), config.redemptionDimensions());
        // The lookup also trims and lowercases its argument, so upper case with a trailing space
        // still matches the stored id.
        assertTrue(config.isRedemptionAllowedIn("MINECRAFT:THE_NETHER "));
        assertFalse(config.isRedemptionAllowedIn("minecraft:overworld"));
        // In whitelist mode a null dimension is refused; under the blacklist in the next test,
        // null is allowed.
        assertFalse(config.isRedemptionAllowedIn((String) null));
        // The edited value is still in the file after the write-back, so the load keeps values
        // that are already present.
        assertTrue(Files.readString(dir.resolve("config/ftb_scrolls/scroll_caps.toml")).contains("maxClaimScrolls = 5"));
    }

    @Test
    void aBlacklistBlocksOnlyTheListedDimensions() {
        // The two zeros are the streamer claim and force-load bonuses and true turns on the
        // player-tier fallback, matching how ScrollRulesTest and ScrollJobsTest pass them.
        ScrollCapConfig config = ScrollCapConfig.testing(Map.of(PaidTier.PLAYER, new TierCapValues(1, 1)), 0, 0, true,
                RedemptionDimensionMode.BLACKLIST, Set.of("minecraft:the_end"));
        assertFalse(config.isRedemptionAllowedIn("minecraft:the_end"));
        assertTrue(config.isRedemptionAllowedIn("minecraft:overworld"));
        assertTrue(config.isRedemptionAllowedIn((String) null));
    }

    @Test
    void aNegativeCapStopsTheLoad(@TempDir Path dir) {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> TestHost.config(dir, "[elite]\nmaxForceLoadScrolls = -1\n"));
        // The message names the key as section.key and quotes the bad value; its exact wording is
        // asserted.
        assertEquals("Config value elite.maxForceLoadScrolls must be non-negative, got -1", error.getMessage());
    }
}
