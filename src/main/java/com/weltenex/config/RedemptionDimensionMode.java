package com.weltenex.config;

public enum RedemptionDimensionMode {
    DISABLED,
    WHITELIST,
    BLACKLIST;

    /**
     * Null or unknown text falls back to DISABLED instead of failing. Surrounding spaces and letter
     * case are ignored.
     */
    public static RedemptionDimensionMode fromString(String value) {
        if (value == null) {
            return DISABLED;
        }
        try {
            return RedemptionDimensionMode.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return DISABLED;
        }
    }
}
