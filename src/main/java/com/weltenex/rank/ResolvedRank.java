/*
 * A resolved tier with its claim and force-load ceilings, each split into base ceiling, streamer
 * bonus and final ceiling.
 */
package com.weltenex.rank;

public record ResolvedRank(
        PaidTier tier,
        boolean streamer,
        int baseClaimCeiling,
        int streamerClaimBonus,
        int claimCeiling,
        int baseForceCeiling,
        int streamerForceBonus,
        int forceCeiling
) {
}
