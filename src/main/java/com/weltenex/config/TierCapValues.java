/*
 * Claim and force-load scroll ceilings for one tier; the constructor rejects any negative value.
 */
package com.weltenex.config;

public record TierCapValues(int maxClaimScrolls, int maxForceLoadScrolls) {
    public TierCapValues {
        if (maxClaimScrolls < 0 || maxForceLoadScrolls < 0) {
            throw new IllegalArgumentException("Tier cap values must be non-negative");
        }
    }
}
