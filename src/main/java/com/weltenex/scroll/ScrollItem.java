/*
 * Scroll item that, when used on the server, asks the redemption service to redeem one scroll of
 * its type for the player. One scroll is taken from the stack only when that redemption succeeds.
 * It stacks to 16 and exposes a GeckoLib animation cache with no controllers registered.
 */
package com.weltenex.scroll;

import com.weltenex.ScrollServices;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ScrollItem extends Item implements GeoItem {
    private final ScrollType type;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ScrollItem(ScrollType type) {
        super(new Item.Properties().stacksTo(16));
        this.type = type;
    }

    public ScrollType scrollType() {
        return type;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side only predicts success; redemption and consumption are decided on the
        // server.
        if (level.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // One scroll is consumed only after a successful redeem, so a refused redemption
            // leaves the stack unchanged and returns a fail result.
            if (ScrollServices.get().redemptionService().redeem(serverPlayer, type, 1)) {
                stack.consume(1, serverPlayer);
                return InteractionResultHolder.sidedSuccess(stack, true);
            }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.fail(stack);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
