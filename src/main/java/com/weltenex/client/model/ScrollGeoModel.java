/*
 * GeckoLib model that maps every scroll item to one fixed set of assets under the mod's namespace.
 * Each item gets the same geometry, texture and animation files, whatever animatable instance is
 * passed in. The three locations are built once as constants and returned unchanged by the
 * getters.
 */
package com.weltenex.client.model;

import com.weltenex.WelteNexMod;
import com.weltenex.scroll.ScrollItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class ScrollGeoModel extends GeoModel<ScrollItem> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath(WelteNexMod.MOD_ID, "geo/item/scroll.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(WelteNexMod.MOD_ID, "textures/item/scroll.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath(WelteNexMod.MOD_ID, "animations/item/scroll.animation.json");

    @Override
    public ResourceLocation getModelResource(ScrollItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ScrollItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScrollItem animatable) {
        return ANIMATION;
    }
}
