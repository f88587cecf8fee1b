/*
 * Ranks paid tiers by precedence, where a lower number outranks a higher one, and maps permission
 * group names onto tiers.
 */
package com.weltenex.rank;

public enum PaidTier {
    ELITE(0),
    PREMIUM(1),
    MEMBER(2),
    PLAYER(3);

    private final int precedence;

    PaidTier(int precedence) {
        this.precedence = precedence;
    }

    public int precedence() {
        return precedence;
    }

    /**
     * Matching ignores case, and null or any unlisted name gives PLAYER; for example "Premium"
     * gives PREMIUM.
     */
    public static PaidTier fromGroupName(String groupName) {
        if (groupName == null) {
            return PLAYER;
        }

        return switch (groupName.toLowerCase()) {
            case "elite" -> ELITE;
            case "premium" -> PREMIUM;
            case "member" -> MEMBER;
            default -> PLAYER;
        };
    }

    /**
     * For MEMBER (2) and PREMIUM (1) this returns PREMIUM, and on a tie it returns left.
     */
    public static PaidTier highest(PaidTier left, PaidTier right) {
        return left.precedence <= right.precedence ? left : right;
    }
}
