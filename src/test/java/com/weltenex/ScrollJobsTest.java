/*
 * Each test drives the example host with console lines through TestHost and compares what it
 * printed, covering scroll registration, redeeming both scrolls, login sync, the weltenex
 * commands, LuckPerms tiers and change events, persistence across a restart, team scope and
 * rendering. Lines sent to a player carry a "[name]" prefix, and lines sent to the console carry
 * none. Tests that need another config build services with TestHost.redemption or TestHost.sync
 * over a config written to a temporary directory, while the host keeps its loaded one. FTB Chunks
 * limits are read back through TestHost.personal and redeemed counts through TestHost.store.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.RankResolverFactory;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.scroll.ScrollType;
import com.weltenex.service.FtbChunksCapacityService;
import com.weltenex.service.ScrollRedemptionService;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, played on the example host with the loaded (default) config unless a job needs another. */
class ScrollJobsTest {
    @Test
    void loadingRegistersBothScrollsInStacksOf16AndReadsTheConfig() throws Exception {
        TestHost t = new TestHost(true);
        // Giving 64 leaves the player holding 16 of each item, so both scrolls stack to 16.
        assertEquals(List.of("a joined the game", "a holds 16 ftb_scrolls:claim_scroll", "a holds 16 ftb_scrolls:loading_scroll"),
                t.run("join a", "give a ftb_scrolls:claim_scroll 64", "give a ftb_scrolls:loading_scroll 64"));
        // The first host writes the default config into the shared game directory; one tier there
        // defaults to 150 claim scrolls.
        assertTrue(Files.readString(TestHost.GAME_DIR.resolve("config/ftb_scrolls/scroll_caps.toml")).contains("maxClaimScrolls = 150"));
    }

    @Test
    void claimScrollRaisesTheClaimLimitAndIsKeptWhenOverTheCeiling() throws Exception {
        TestHost t = new TestHost(true);
        // subList(2, 6) skips the join and give lines. Using one of three scrolls leaves 2 in hand
        // and lifts the claim limit to 1, so the first claim succeeds and the second is refused;
        // 50 is the default player-tier claim ceiling.
        assertEquals(List.of("[a] Claim scroll redeemed: 1 of 50.", "use: SUCCESS; in hand: 2 ftb_scrolls:claim_scroll",
                "claimed minecraft:overworld [0, 0] for a", "refused: claim limit 1 reached"),
                t.run("join a", "give a ftb_scrolls:claim_scroll 3", "use a", "claim a 0 0", "claim a 0 1").subList(2, 6));
        assertEquals(1, t.store().getOrCreate(t.player("a").getUUID()).redeemedClaims());
        // Writing the count straight to the store puts the player at 50 of 50 without 50
        // redemptions, so the next use is refused with FAIL and the scroll stays in hand.
        t.store().set(t.player("a").getUUID(), new PlayerScrollData(50, 0));
        assertEquals(List.of("[a] Claim scroll refused: 50 of 50 redeemed, 0 remaining.", "use: FAIL; in hand: 2 ftb_scrolls:claim_scroll"),
                t.run("use a"));
    }

    @Test
    void loadingScrollRaisesTheForceLoadLimitAndIsKeptWhenOverTheCeiling() throws Exception {
        TestHost t = new TestHost(true);
        // The default player-tier force-load ceiling is 10, and one of the two scrolls is used up.
        assertEquals(List.of("[a] Loading scroll redeemed: 1 of 10.", "use: SUCCESS; in hand: 1 ftb_scrolls:loading_scroll"),
                t.run("join a", "give a ftb_scrolls:loading_scroll 2", "use a").subList(2, 4));
        // On this host the maximum equals the extra (the login test shows the same), so one
        // redeemed scroll gives a force-load limit of 1.
        assertEquals(1, t.personal("a").getMaxForceLoadChunks());
        t.store().set(t.player("a").getUUID(), new PlayerScrollData(0, 10));
        assertEquals(List.of("[a] Loading scroll refused: 10 of 10 redeemed, 0 remaining.", "use: FAIL; in hand: 1 ftb_scrolls:loading_scroll"),
                t.run("use a"));
    }

    @Test
    void loginSyncSetsTheClampedCountsAsExtras(@TempDir Path dir) throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "leave a");
        // The count is stored while a is offline, so the next join is what applies it.
        t.store().set(ExampleHost.offlineId("a"), new PlayerScrollData(70, 3));
        t.run("join a");
        // 70 redeemed claims are clamped to the ceiling of 50 and 3 force-loads stay under 10; the
        // extras and the maxima agree.
        assertEquals(List.of(50, 3, 50, 3), List.of(t.personal("a").getExtraClaimChunks(), t.personal("a").getExtraForceLoadChunks(),
                t.personal("a").getMaxClaimChunks(), t.personal("a").getMaxForceLoadChunks()));
        // Clamping only changes what FTB Chunks is given; with deleteRedeemedOnDemotion at its
        // default of false, the stored 70 is kept.
        assertEquals(70, t.store().getOrCreate(ExampleHost.offlineId("a")).redeemedClaims());

        t.store().set(ExampleHost.offlineId("a"), new PlayerScrollData(70, 12));
        // With deleteRedeemedOnDemotion on, this single sync cuts the stored counts to the
        // ceilings: 70 becomes 50 and 12 becomes 10.
        TestHost.sync(TestHost.config(dir, "deleteRedeemedOnDemotion = true\n")).syncOnline(t.player("a"));
        PlayerScrollData cut = t.store().getOrCreate(ExampleHost.offlineId("a"));
        assertEquals(List.of(50, 10), List.of(cut.redeemedClaims(), cut.redeemedForceLoads()));
    }

    @Test
    void capsReportsThirteenLinesToAnOperatorAndOneToTheConsole() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "op a");
        // A "name: " prefix runs the line as that player; without it, the console runs it and gets
        // a one-line summary instead of the report.
        List<String> report = t.run("a: /weltenex caps a");
        // Thirteen lines in all, the header and twelve values, of which only three are checked
        // here.
        assertEquals(13, report.size());
        assertTrue(report.containsAll(List.of("[a] Scroll caps for a:", "[a]   final claim ceiling: 50", "[a]   effective force-loads: 0")));
        assertEquals(List.of("Synced scroll caps for a"), t.run("/weltenex caps a"));
        assertEquals(List.of("No player was found"), t.run("/weltenex caps nobody"));
        // Clearing the manager makes FTB Chunks unavailable, so the sync fails and the command
        // says so.
        FTBChunksAPI.api().setManager(null);
        assertEquals(List.of("Scroll cap sync failed for a."), t.run("/weltenex caps a"));
    }

    @Test
    void syncBroadcastsSuccessToOtherOperatorsAndFailureOnlyToTheSender() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "join b", "join c", "op a", "op b");
        // Success goes to the sender and, in bracketed form naming the sender, to the other
        // operator b; c is not an operator and gets nothing.
        assertEquals(List.of("[a] Synced scroll caps for c.", "[b] [a: Synced scroll caps for c.]"), t.run("a: /weltenex sync c"));
        FTBChunksAPI.api().setManager(null);
        // A failure is reported only to the sender.
        assertEquals(List.of("[a] Scroll cap sync failed for c."), t.run("a: /weltenex sync c"));
    }

    @Test
    void syncallReportsHowManyOnlinePlayersWereSynced() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "join b");
        assertEquals(List.of("Synced scroll caps for 2 online players."), t.run("/weltenex syncall"));
    }

    @Test
    void aPlainPlayerCannotRunWeltenex() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a");
        // Without op the reply is the unknown-command text, not a permission message.
        assertEquals(List.of("[a] Unknown or incomplete command: weltenex syncall"), t.run("a: /weltenex syncall"));
    }

    @Test
    void groupsAndMarkerPermissionsSetTheTierAndStreamerBonus() throws Exception {
        TestHost t = new TestHost(true);
        // vip inherits premium, and staff carries the weltenex.tier.elite permission; a joins vip
        // only, so the premium tier has to come through inheritance.
        t.run("join a", "op a", "lp creategroup premium", "lp creategroup vip", "lp group vip parent add premium",
                "lp creategroup staff", "lp group staff permission set weltenex.tier.elite", "lp user a parent add vip");
        assertTrue(t.run("a: /weltenex caps a").contains("[a]   tier: premium"));
        t.run("lp user a parent add staff", "lp user a permission set weltenex.streamer");
        // With both premium and elite available, elite wins; the default elite ceiling of 150 plus
        // the streamer bonus gives 160.
        assertTrue(t.run("a: /weltenex caps a").containsAll(List.of("[a]   tier: elite", "[a]   streamer: true", "[a]   final claim ceiling: 160")));
    }

    @Test
    void resolveOfflineMatchesGroupsInAnyCase(@TempDir Path dir) throws Exception {
        TestHost t = new TestHost(true);
        // ghost never joins; the LuckPerms data is looked up by the offline id made from the name.
        t.run("lp creategroup elite", "lp user ghost parent add elite");
        // The configured name is "ELITE" while the group is "elite", so the match ignores case.
        ScrollCapConfig config = TestHost.config(dir, "[luckperms]\neliteGroup = \"ELITE\"\n");
        // join() waits for the lookup, and orElseThrow fails the test if no rank was found.
        ResolvedRank rank = RankResolverFactory.create(config).resolveOffline(ExampleHost.offlineId("ghost")).join().orElseThrow();
        assertEquals(List.of(PaidTier.ELITE, 150), List.of(rank.tier(), rank.claimCeiling()));
    }

    @Test
    void withoutLuckPermsCapsFallBackToThePlayerTierUnlessFallbackIsOff() throws Exception {
        TestHost t = new TestHost(false);
        t.run("join a", "op a");
        assertTrue(t.run("a: /weltenex caps a").contains("[a]   tier: player"));
        // The fourth argument turns the player-tier fallback off, so with no LuckPerms there is no
        // rank: redemption is refused with a message and the sync gives an empty result.
        ScrollCapConfig strict = ScrollCapConfig.testing(Map.of(PaidTier.PLAYER, new TierCapValues(5, 5)), 0, 0, false);
        assertFalse(TestHost.redemption(strict).redeem(t.player("a"), ScrollType.CLAIM, 1));
        assertEquals("[a] Your rank could not be resolved, so scrolls cannot be redeemed right now.", t.last());
        assertTrue(TestHost.sync(strict).syncOnline(t.player("a")).isEmpty());
    }

    @Test
    void startupLogsMissingGroupsOrThatLuckPermsIsNotLoaded() throws Exception {
        // The default config names four groups that this fresh LuckPerms lacks, and the warning
        // lists them in this order.
        assertTrue(stderrOf(() -> new TestHost(true)).contains("Configured LuckPerms groups were not found: elite, premium, member, streamer."));
        assertTrue(stderrOf(() -> new TestHost(false)).contains("LuckPerms is not loaded. Scroll caps will fall back to the player tier."));
    }

    @Test
    void aLuckPermsChangeResyncsAnOnlinePlayerAndADemotionTrimsTheNewestClaims() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "leave a", "lp creategroup elite", "lp user a parent add elite");
        // a was made elite while offline and 52 claims are stored, so after the join the elite
        // ceiling lets all 52 be claimed.
        t.store().set(ExampleHost.offlineId("a"), new PlayerScrollData(52, 0));
        t.run("join a");
        // Chunks are claimed at z = 0 to 51 in order, so the highest z values are the newest
        // claims.
        for (int z = 0; z < 52; z++) {
            t.run("claim a 0 " + z);
        }
        // The group change resyncs a, who is online: the extra drops to the player ceiling of 50,
        // and the trim removes the claims at z 50 and 51, leaving 0 to 49.
        t.run("lp user a parent remove elite");
        assertEquals(50, t.personal("a").getExtraClaimChunks());
        assertEquals(49, t.personal("a").getClaimedChunks().stream().mapToInt(chunk -> chunk.getPos().z()).max().orElseThrow());
        assertEquals(50, t.personal("a").getClaimedChunks().size());
    }

    @Test
    void aLuckPermsChangeForAnOfflinePlayerIsIgnored() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "leave a", "lp creategroup elite");
        t.store().set(ExampleHost.offlineId("a"), new PlayerScrollData(60, 0));
        // a is offline when the group changes, so nothing is applied and the extras stay at 0
        // despite 60 stored claims.
        t.run("lp user a parent add elite");
        assertEquals(0, t.personal("a").getExtraClaimChunks());
    }

    @Test
    void redeemedCountsSurviveARestart() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a", "give a ftb_scrolls:claim_scroll 2", "use a");
        // The restart keeps the world folder, which only the TestHost constructor wipes, so the
        // saved count of 1 is read back.
        t.restart();
        t.run("join a", "op a");
        assertTrue(t.run("a: /weltenex caps a").contains("[a]   redeemed claims: 1"));
    }

    @Test
    void teamScopeSharesOneCountAcrossAPartyTeam(@TempDir Path dir) throws Exception {
        TestHost t = new TestHost(true);
        // a and b both join the party team crew.
        t.run("join a", "join b", "party a crew", "party b crew");
        ScrollRedemptionService redemption = TestHost.redemption(TestHost.config(dir, "capacityScope = \"team\"\n"));
        assertTrue(redemption.redeem(t.player("a"), ScrollType.CLAIM, 1));
        assertTrue(redemption.redeem(t.player("b"), ScrollType.CLAIM, 1));
        // b's scroll counts on top of a's: 2 of 50.
        assertEquals("[b] Claim scroll redeemed: 2 of 50.", t.last());
        ChunkTeamData party = FTBChunksAPI.api().getManager().getOrCreateData(t.player("a"));
        // The shared count is stored under the team's id, not a player's.
        assertEquals(2, t.store().getOrCreate(party.getTeam().getId()).redeemedClaims());
    }

    @Test
    void bothScrollsRenderThroughTheOneRenderer() throws Exception {
        TestHost t = new TestHost(true);
        String claim = t.run("render ftb_scrolls:claim_scroll").get(0);
        String loading = t.run("render ftb_scrolls:loading_scroll").get(0);
        assertTrue(claim.startsWith("Rendered ftb_scrolls:claim_scroll with ScrollItemRenderer@"), claim);
        // The text after '@' is the renderer's identity hash, so matching hashes mean one renderer
        // instance serves both scrolls.
        assertEquals(claim.substring(claim.indexOf('@')), loading.substring(loading.indexOf('@')));
    }

    @Test
    void setExtraClaimsAndForceLoadsChangeOneAndKeepTheOther() throws Exception {
        TestHost t = new TestHost(true);
        t.run("join a");
        ServerPlayer a = t.player("a");
        FtbChunksCapacityService capacity = new FtbChunksCapacityService();
        // && stops at the first false; the last call replaces the claims 7 with 5 and leaves the
        // force-loads at 3.
        assertTrue(capacity.setExtraClaims(a, 7) && capacity.setExtraForceLoads(a, 3) && capacity.setExtraClaims(a, 5));
        assertEquals(List.of(5, 3, 5, 3), List.of(t.personal("a").getExtraClaimChunks(), t.personal("a").getExtraForceLoadChunks(),
                t.personal("a").getMaxClaimChunks(), t.personal("a").getMaxForceLoadChunks()));
    }

    /**
     * Swaps System.err for an auto-flushing buffer, puts the old stream back in finally even if
     * the action throws, and returns what was captured.
     */
    private static String stderrOf(Callable<?> action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.call();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }
}
