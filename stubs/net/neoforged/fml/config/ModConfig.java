// Stand-in for FML's ModConfig: the config types the mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { COMMON }
    private ModConfig() {}
}
