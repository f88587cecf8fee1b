/*
 * Tracks how many claims and force loads one player has redeemed, and keeps both counts at zero or
 * above. Constructors and setters clamp values below zero to zero. Increments are computed by
 * ScrollCeilingCalculator.safeIncrement instead of plain addition. Nothing here marks the owning
 * store dirty.
 */
package com.weltenex.data;

import com.weltenex.service.ScrollCeilingCalculator;

/**
 * Per-player logical usage for scroll cap enforcement.
 */
public final class PlayerScrollData {
    private int redeemedClaims;
    private int redeemedForceLoads;

    public PlayerScrollData() {}

    /**
     * The store's codec decodes through this constructor, so a saved count of -3 loads as 0.
     */
    public PlayerScrollData(int redeemedClaims, int redeemedForceLoads) {
        this.redeemedClaims = Math.max(0, redeemedClaims);
        this.redeemedForceLoads = Math.max(0, redeemedForceLoads);
    }

    public int redeemedClaims() {
        return redeemedClaims;
    }

    public int redeemedForceLoads() {
        return redeemedForceLoads;
    }

    public void setRedeemedClaims(int redeemedClaims) {
        this.redeemedClaims = Math.max(0, redeemedClaims);
    }

    public void setRedeemedForceLoads(int redeemedForceLoads) {
        this.redeemedForceLoads = Math.max(0, redeemedForceLoads);
    }

    public void incrementClaims(int amount) {
        this.redeemedClaims = ScrollCeilingCalculator.safeIncrement(this.redeemedClaims, amount);
    }

    public void incrementForceLoads(int amount) {
        this.redeemedForceLoads = ScrollCeilingCalculator.safeIncrement(this.redeemedForceLoads, amount);
    }
}
