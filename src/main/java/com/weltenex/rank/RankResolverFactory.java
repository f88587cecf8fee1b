/*
 * Builds the rank resolver by loading the LuckPerms-backed implementation reflectively, so this
 * class names it only as a string. If it cannot be loaded or constructed, a resolver that never
 * resolves is returned instead.
 */
package com.weltenex.rank;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;

public final class RankResolverFactory {
    private static final String LUCKPERMS_RESOLVER = "com.weltenex.integration.luckperms.LuckPermsRankResolver";

    private RankResolverFactory() {
    }

    public static RankResolver create(ScrollCapConfig config) {
        try {
            // The loaded class needs a public constructor taking ScrollCapConfig.
            // NoClassDefFoundError covers the case where the class exists but a class it
            // references cannot be loaded.
            Class<?> resolverClass = Class.forName(LUCKPERMS_RESOLVER);
            return (RankResolver) resolverClass.getConstructor(ScrollCapConfig.class).newInstance(config);
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.warn("LuckPerms rank resolver unavailable: {}", error.toString());
            return new UnavailableRankResolver();
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms rank resolver failed to initialize: {}", error.toString());
            return new UnavailableRankResolver();
        }
    }
}
