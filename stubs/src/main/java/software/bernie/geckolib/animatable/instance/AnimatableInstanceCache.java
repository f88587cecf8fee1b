// Stand-in for GeckoLib (a renderer, not served here): the animation state kept for one animatable.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoItem;

public class AnimatableInstanceCache {
    private final GeoItem animatable;

    public AnimatableInstanceCache(GeoItem animatable) {
        this.animatable = animatable;
    }
}
