// Stand-in for FTB Chunks (a mod, not served here): the entry point to the claim manager, which the
// host loads when the server starts.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final FTBChunksAPI API = new FTBChunksAPI();
    private ClaimedChunkManager manager;

    public static FTBChunksAPI api() {
        return API;
    }

    public boolean isManagerLoaded() {
        return manager != null;
    }

    public ClaimedChunkManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("FTB Chunks manager is not loaded");
        }
        return manager;
    }

    public void setManager(ClaimedChunkManager manager) {
        this.manager = manager;
    }
}
