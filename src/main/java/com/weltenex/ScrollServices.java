/*
 * Holds one shared set of the mod's scroll services, built from the loaded cap config on the first
 * bootstrap and reused through get(). The constructor wires the services in dependency order: the
 * rank resolver, capacity service and trim service first, then the cap sync service that takes all
 * three, then the redemption service that needs the sync service. Callers such as the admin
 * command handler reach any service through get(), which builds the set itself if the
 * load-complete hook has not run yet.
 */
package com.weltenex;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.RankResolverFactory;
import com.weltenex.service.CapSyncService;
import com.weltenex.service.ClaimTrimService;
import com.weltenex.service.FtbChunksCapacityService;
import com.weltenex.service.ScrollRedemptionService;

public final class ScrollServices {
    /**
     * Set once by bootstrap and kept from then on; later bootstrap calls return early without
     * reloading the config.
     */
    private static ScrollServices instance;

    private final ScrollCapConfig config;
    private final RankResolver rankResolver;
    private final FtbChunksCapacityService capacityService;
    private final ClaimTrimService trimService;
    private final CapSyncService capSyncService;
    private final ScrollRedemptionService redemptionService;

    private ScrollServices(ScrollCapConfig config) {
        this.config = config;
        this.rankResolver = RankResolverFactory.create(config);
        this.capacityService = new FtbChunksCapacityService();
        this.trimService = new ClaimTrimService();
        this.capSyncService = new CapSyncService(config, rankResolver, capacityService, trimService);
        this.redemptionService = new ScrollRedemptionService(config, rankResolver, capSyncService);
    }

    public static void bootstrap() {
        if (instance != null) {
            return;
        }
        instance = new ScrollServices(ScrollCapConfig.load());
    }

    public static ScrollServices get() {
        if (instance == null) {
            bootstrap();
        }
        return instance;
    }

    public ScrollCapConfig config() {
        return config;
    }

    public RankResolver rankResolver() {
        return rankResolver;
    }

    public FtbChunksCapacityService capacityService() {
        return capacityService;
    }

    public CapSyncService capSyncService() {
        return capSyncService;
    }

    public ScrollRedemptionService redemptionService() {
        return redemptionService;
    }
}
