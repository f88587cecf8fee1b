/*
 * Static arithmetic for scroll ceilings. resolve builds a ResolvedRank from the tier caps plus
 * optional streamer bonuses, and the other helpers clamp, test and add redemption counts.
 */
package com.weltenex.service;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.ResolvedRank;

public final class ScrollCeilingCalculator {
    private ScrollCeilingCalculator() {
    }

    /**
     * Bonuses apply only when streamer is true. Example: base claim 10 with bonus 5 gives a
     * ceiling of 15, and int overflow throws ArithmeticException.
     */
    public static ResolvedRank resolve(final PaidTier tier, final boolean streamer, final ScrollCapConfig config) {
        final TierCapValues caps = config.tierCaps(tier);
        final int baseClaim = caps.maxClaimScrolls();
        final int baseForce = caps.maxForceLoadScrolls();
        final int streamerClaimBonus = streamer ? config.streamerClaimBonus() : 0;
        final int streamerForceBonus = streamer ? config.streamerForceBonus() : 0;

        return new ResolvedRank(
            tier,
            streamer,
            baseClaim,
            streamerClaimBonus,
            safeAdd(baseClaim, streamerClaimBonus),
            baseForce,
            streamerForceBonus,
            safeAdd(baseForce, streamerForceBonus)
        );
    }

    /**
     * Redeemed 12 with ceiling 10 gives 10, and negatives become 0.
     */
    public static int effectiveValue(final int redeemed, final int ceiling) {
        return Math.min(Math.max(0, redeemed), Math.max(0, ceiling));
    }

    /**
     * Redeemed 8 with ceiling 10 allows amount 2 but rejects amount 3, since that gives 11.
     * Overflow is rejected rather than thrown.
     */
    public static boolean canRedeem(final int redeemed, final int scrollAmount, final int ceiling) {
        if (scrollAmount <= 0) {
            return false;
        }
        try {
            return Math.addExact(redeemed, scrollAmount) <= ceiling;
        } catch (final ArithmeticException overflow) {
            return false;
        }
    }

    /**
     * Redeemed 8 with ceiling 10 leaves 2, and anything past the ceiling leaves 0.
     */
    public static int remainingCapacity(final int redeemed, final int ceiling) {
        return Math.max(0, ceiling - Math.max(0, redeemed));
    }

    public static int safeAdd(final int left, final int right) {
        return Math.addExact(left, right);
    }

    public static int safeIncrement(final int current, final int amount) {
        return Math.addExact(current, amount);
    }
}
