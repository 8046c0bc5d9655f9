/*
 * Defines one "tlmteleport" section of NeoForge config values that the teleport handlers read each
 * time they run. The section holds a debug switch, the maid search radius, a per-event move cap,
 * random placement offsets and the rules for which maids count as following. SPEC is built only
 * after every value is defined, and the mod constructor registers it as a COMMON config.
 */
package net.bribetro.tlmteleport;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue DEBUG;
    public static final ModConfigSpec.IntValue SEARCH_RADIUS;
    public static final ModConfigSpec.IntValue MAX_TELEPORT_COUNT;
    public static final ModConfigSpec.IntValue POST_OFFSET_XZ;
    public static final ModConfigSpec.IntValue POST_OFFSET_Y;

    public static final ModConfigSpec.BooleanValue FOLLOWING_ONLY;              // 仅传送“跟随中”的女仆
    public static final ModConfigSpec.BooleanValue REQUIRE_LEASH_FOR_FOLLOW;    // 以拴绳作为“跟随中”判定
    public static final ModConfigSpec.BooleanValue ENABLE_SAME_DIMENSION_FOLLOW;// 同维度随行（/tp、紫颂果等传送）

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Every key below is nested under this section, and the pop before build closes it.
        b.push("tlmteleport");

        DEBUG = b.comment("Print basic debug when picking candidate maids.")
                .define("debug", false);

        // Bounded to 4–128. The value becomes half the side of the search box, so the default of 5
        // gives an 11-block cube.
        SEARCH_RADIUS = b.comment("Search radius in the origin dimension (blocks)")
                .defineInRange("searchRadius", 5, 4, 128);

        MAX_TELEPORT_COUNT = b.comment("Max maid count to teleport per change")
                .defineInRange("maxTeleportCount", 10, 1, 64);

        POST_OFFSET_XZ = b.comment("Random placement offset on X/Z (± blocks)")
                .defineInRange("postOffsetXZ", 2, 0, 8);

        POST_OFFSET_Y = b.comment("Random placement offset on Y (± blocks)")
                .defineInRange("postOffsetY", 1, 0, 8);

        FOLLOWING_ONLY = b.comment("Teleport only maids that are in 'following' state (not sitting).")
                .define("followingOnly", true);

        // When true, a mob counts as following only if it is leashed to that player. Sitting and
        // navigation are then ignored.
        REQUIRE_LEASH_FOR_FOLLOW = b.comment("If true, treat 'following' as 'leashed to the player'. Most reliable.")
                .define("requireLeashedForFollow", false);

        ENABLE_SAME_DIMENSION_FOLLOW = b.comment("Also follow when the player teleports within the same dimension (/tp, chorus, etc.)")
                .define("enableSameDimensionFollow", true);


        b.pop();
        SPEC = b.build();
    }

    private ModConfig() {}
}
