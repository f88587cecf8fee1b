// Stand-in for Minecraft (the host, not served here): an entity that can hold and use items.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(UUID uuid) {
        super(uuid);
    }
}
