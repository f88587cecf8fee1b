// Stand-in for GeckoLib (a renderer, not served here): renders an item through its GeoModel; here that
// opens the model, texture and animation from assets/<namespace>/<path> and fails when one is missing.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

/**
 * Draws nothing, unlike GeckoLib: renderByItem only reads the model, texture and animation files,
 * and an empty file fails just as a missing one does.
 */
public class GeoItemRenderer<T extends Item & GeoItem> extends BlockEntityWithoutLevelRenderer {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack) {
        T animatable = (T) stack.getItem();
        for (ResourceLocation id : List.of(model.getModelResource(animatable), model.getTextureResource(animatable),
                model.getAnimationResource(animatable))) {
            String path = "assets/" + id.getNamespace() + "/" + id.getPath();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
                if (in == null || in.readAllBytes().length == 0) {
                    throw new IllegalStateException("Missing or empty resource " + id);
                }
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
    }
}
