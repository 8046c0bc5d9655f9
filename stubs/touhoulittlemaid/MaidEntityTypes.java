// Stand-in for the maid mod (namespace touhou_little_maid): its maid entity type, whose entities are TamableAnimals.
package touhoulittlemaid;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;

public final class MaidEntityTypes {
    public static final EntityType<TamableAnimal> MAID = new EntityType<>(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid"), TamableAnimal::new);
    private MaidEntityTypes() {}
}
