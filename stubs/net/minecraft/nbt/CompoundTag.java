// Stand-in for Minecraft's CompoundTag: an entity's saved state as a plain map.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag extends HashMap<String, Object> {}
