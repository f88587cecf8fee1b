/*
 * Single shared GeckoLib item renderer for scroll items, created on first request and bound to
 * ScrollGeoModel for its geometry, texture and animation.
 */
package com.weltenex.client;

import com.weltenex.client.model.ScrollGeoModel;
import com.weltenex.scroll.ScrollItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class ScrollItemRenderer extends GeoItemRenderer<ScrollItem> {
    private static ScrollItemRenderer instance;

    private ScrollItemRenderer() {
        super(new ScrollGeoModel());
    }

    public static ScrollItemRenderer instance() {
        if (instance == null) {
            instance = new ScrollItemRenderer();
        }
        return instance;
    }
}
