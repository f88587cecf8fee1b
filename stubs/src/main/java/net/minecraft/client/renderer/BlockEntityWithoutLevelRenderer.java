// Stand-in for Minecraft's client (a renderer, not served here): draws an item in hand or inventory.
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer {
    public void renderByItem(ItemStack stack) {
    }
}
