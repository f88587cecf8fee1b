// Stand-in for NeoForge's client (a renderer, not served here): client-side hooks of an item.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return new BlockEntityWithoutLevelRenderer();
    }
}
