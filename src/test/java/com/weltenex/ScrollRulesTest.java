/*
 * Checks the rules the jobs rest on: ceiling arithmetic and overflow, refusal in a blocked
 * dimension, rollback when FTB Chunks is not ready, stale limits, saving and reloading the store,
 * and the order in which trimming removes chunks. Some tests call ScrollCeilingCalculator
 * directly, some run services on a TestHost, and the trim tests build FTB Chunks team data by
 * hand. CAPS supplies the tier values for every in-memory config here.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltenex.config.RedemptionDimensionMode;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.scroll.ScrollType;
import com.weltenex.service.ClaimTrimService;
import com.weltenex.service.FtbChunksCapacityService;
import com.weltenex.service.ScrollCeilingCalculator;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class ScrollRulesTest {
    /**
     * PLAYER gets 10 claims and 2 force-loads, ELITE gets 20 and 4; MEMBER has no entry, and the
     * ceiling test shows it taking PLAYER's values.
     */
    private static final Map<PaidTier, TierCapValues> CAPS = Map.of(PaidTier.PLAYER, new TierCapValues(10, 2), PaidTier.ELITE, new TierCapValues(20, 4));

    @Test
    void ceilingRules() {
        // The first two arguments added together must not exceed the third: 8 + 2 = 10 fits, while
        // 9 + 2 = 11 does not.
        assertTrue(ScrollCeilingCalculator.canRedeem(8, 2, 10));
        assertFalse(ScrollCeilingCalculator.canRedeem(9, 2, 10));
        // Both zero is refused even though 0 fits under 10.
        assertFalse(ScrollCeilingCalculator.canRedeem(0, 0, 10));
        // MAX_VALUE + 1 would wrap to a negative sum; it is refused instead of passing.
        assertFalse(ScrollCeilingCalculator.canRedeem(Integer.MAX_VALUE, 1, Integer.MAX_VALUE));
        // effectiveValue clamps into 0..ceiling: 12 becomes 10, -3 becomes 0, and a negative
        // ceiling gives 0.
        assertEquals(List.of(10, 0, 0), List.of(ScrollCeilingCalculator.effectiveValue(12, 10),
                ScrollCeilingCalculator.effectiveValue(-3, 10), ScrollCeilingCalculator.effectiveValue(5, -1)));
        // remainingCapacity is the ceiling minus the count, floored at zero: 10 - 3 = 7, and 10 -
        // 12 gives 0.
        assertEquals(List.of(7, 0), List.of(ScrollCeilingCalculator.remainingCapacity(3, 10), ScrollCeilingCalculator.remainingCapacity(12, 10)));
        // MEMBER with the streamer flag and bonuses of 5 and 1: claims 10 + 5 = 15 and force-loads
        // 2 + 1 = 3.
        ResolvedRank rank = ScrollCeilingCalculator.resolve(PaidTier.MEMBER, true, ScrollCapConfig.testing(CAPS, 5, 1));
        assertEquals(List.of(10, 5, 15, 2, 1, 3), List.of(rank.baseClaimCeiling(), rank.streamerClaimBonus(), rank.claimCeiling(),
                rank.baseForceCeiling(), rank.streamerForceBonus(), rank.forceCeiling()));
        // 20 plus MAX_VALUE overflows, and the resolve throws instead of wrapping; the increment
        // below does the same.
        assertThrows(ArithmeticException.class, () -> ScrollCeilingCalculator.resolve(PaidTier.ELITE, true, ScrollCapConfig.testing(CAPS, Integer.MAX_VALUE, 0)));
        assertThrows(ArithmeticException.class, () -> new PlayerScrollData(Integer.MAX_VALUE, 0).incrementClaims(1));
    }

    @Test
    void aBlockedDimensionIsRefused() throws Exception {
        TestHost t = new TestHost(true);
        // The teleport puts a in the blacklisted nether, so the refusal uses the player's current
        // dimension.
        t.run("join a", "tp a minecraft:the_nether");
        assertFalse(TestHost.redemption(ScrollCapConfig.testing(CAPS, 0, 0, true, RedemptionDimensionMode.BLACKLIST, Set.of("minecraft:the_nether")))
                .redeem(t.player("a"), ScrollType.CLAIM, 1));
        assertEquals("[a] Scrolls cannot be redeemed in minecraft:the_nether.", t.last());
    }

    @Test
    void aFailedSyncRollsTheCountBack() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a");
        // With no manager each scroll type is refused and kept, and the counts read afterwards are
        // still 0, so the count raised for the redemption was taken back.
        FTBChunksAPI.api().setManager(null);
        for (ScrollType type : ScrollType.values()) {
            assertFalse(TestHost.redemption(ScrollCapConfig.testing(CAPS, 0, 0)).redeem(t.player("a"), type, 1));
            assertEquals("[a] FTB Chunks is not ready; the scroll was kept.", t.last());
        }
        PlayerScrollData data = t.store().getOrCreate(t.player("a").getUUID());
        assertEquals(List.of(0, 0), List.of(data.redeemedClaims(), data.redeemedForceLoads()));
    }

    @Test
    void limitsThatStayStaleFailTheApplyAndTheSync() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a");
        ServerPlayer a = t.player("a");
        // An empty updateLimits means new extras never reach the maximum limits, so the limits
        // read back stay stale.
        ChunkTeamDataImpl stale = new ChunkTeamDataImpl(new ClaimedChunkManager(), new Team(a.getUUID(), "a", false)) {
            @Override
            public void updateLimits() {
            }
        };
        // Both lookups the services use return the same stale data.
        FTBChunksAPI.api().setManager(new ClaimedChunkManager() {
            @Override
            public ChunkTeamData getPersonalData(UUID playerId) {
                return stale;
            }

            @Override
            public ChunkTeamDataImpl getOrCreateData(ServerPlayer player) {
                return stale;
            }
        });
        // The apply reports false when the limits stay stale, and the sync gives an empty result.
        assertFalse(new FtbChunksCapacityService().applyExtras(a.serverLevel().getServer(), a, 3, 1));
        t.store().set(a.getUUID(), new PlayerScrollData(3, 1));
        assertTrue(TestHost.sync(ScrollCapConfig.testing(CAPS, 0, 0)).syncOnline(a).isEmpty());
    }

    @Test
    void savedCountsRoundTripAndOneBadEntryDropsOnlyItself(@TempDir Path dir) throws Exception {
        UUID id = UUID.randomUUID();
        // The line consumer throws the server output away.
        MinecraftServer server = new MinecraftServer(dir, line -> { });
        PlayerScrollDataStore.get(server.overworld()).set(id, new PlayerScrollData(4, 2));
        // saveAll writes the store to disk, and a new server on the same directory reads it back.
        server.saveAll();
        PlayerScrollData loaded = PlayerScrollDataStore.get(new MinecraftServer(dir, line -> { }).overworld()).getOrCreate(id);
        assertEquals(List.of(4, 2), List.of(loaded.redeemedClaims(), loaded.redeemedForceLoads()));

        Path file = dir.resolve("data/ftb_scrolls_player_data.dat");
        // Adds a second entry with only redeemedClaims before the closing braces; the reload keeps
        // only the first id, so the bad entry is dropped without losing the good one.
        Files.writeString(file, Files.readString(file).replace("}}}", "},\"" + UUID.randomUUID() + "\":{\"redeemedClaims\":1}}}"));
        assertEquals(Set.of(id), PlayerScrollDataStore.get(new MinecraftServer(dir, line -> { }).overworld()).snapshot().keySet());
    }

    @Test
    void trimRemovesTheNewestFirstWithTiesByDimensionThenPosition() {
        ChunkTeamDataImpl team = new ChunkTeamDataImpl(new ClaimedChunkManager(), new Team(UUID.randomUUID(), "t", false));
        // The limits start at 4 claims and 3 force-loads so that all seven calls below fit.
        team.setExtraClaimChunks(4);
        team.setExtraForceLoadChunks(3);
        team.updateLimits();
        // The last argument is the time: [0, 0] is the oldest claim, the other three tie at 5, and
        // the three force-loads tie at 9.
        team.claim(pos("overworld", 0, 0), 1);
        team.claim(pos("overworld", 0, 1), 5);
        team.claim(pos("the_nether", 0, 0), 5);
        team.claim(pos("overworld", 1, 0), 5);
        team.forceLoad(pos("overworld", 0, 0), 9);
        team.forceLoad(pos("the_nether", 0, 0), 9);
        team.forceLoad(pos("overworld", 0, 1), 9);
        // Lowering the limits to 2 claims and 1 force-load leaves 2 claims and 2 force-loads over.
        team.setExtraClaimChunks(2);
        team.setExtraForceLoadChunks(1);
        team.updateLimits();

        // Among equal times the later key by dimension name, then position, goes first, so
        // the_nether [0, 0] and overworld [1, 0] lose their claims, and only overworld [0, 0]
        // stays force-loaded.
        assertEquals(new ClaimTrimService.TrimResult(2, 2), new ClaimTrimService().trimToCapacity(team, null));
        // The claimed set is sorted because its order is not fixed.
        assertEquals(List.of(pos("overworld", 0, 0), pos("overworld", 0, 1)), team.getClaimedChunks().stream().map(ClaimedChunk::getPos).sorted().toList());
        assertEquals(List.of(pos("overworld", 0, 0)), team.getForceLoadedChunks().stream().map(ClaimedChunk::getPos).toList());
    }

    @Test
    void trimSkipsNegativeLimits() {
        ClaimedChunkManager manager = new ClaimedChunkManager();
        ChunkTeamDataImpl team = new ChunkTeamDataImpl(manager, new Team(UUID.randomUUID(), "t", false)) {
            @Override
            public int getMaxClaimChunks() {
                return -1;
            }

            @Override
            public int getMaxForceLoadChunks() {
                return -1;
            }
        };
        ClaimedChunk chunk = new ClaimedChunk(manager, team, pos("overworld", 0, 0), 1);
        chunk.setForceLoadedTime(1);
        // The chunk is put straight into the manager's claims map, so the team sees it without
        // going through claim.
        manager.getClaims().put(chunk.getPos(), chunk);
        // Negative maximums remove nothing, and the force-loaded chunk stays.
        assertEquals(new ClaimTrimService.TrimResult(0, 0), new ClaimTrimService().trimToCapacity(team, null));
        assertEquals(1, team.getForceLoadedChunks().size());
    }

    private static ChunkDimPos pos(String dimension, int x, int z) {
        return new ChunkDimPos(new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", dimension)), x, z);
    }
}
