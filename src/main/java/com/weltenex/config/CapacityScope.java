/*
 * Selects per-player or per-team tracking; fromString ignores case and surrounding spaces and
 * falls back to PLAYER for null or unknown text.
 */
package com.weltenex.config;

public enum CapacityScope {
    PLAYER,
    TEAM;

    public static CapacityScope fromString(String value) {
        if (value == null) {
            return PLAYER;
        }
        try {
            return CapacityScope.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return PLAYER;
        }
    }
}
