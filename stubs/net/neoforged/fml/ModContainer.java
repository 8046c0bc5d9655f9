// Stand-in for FML's ModContainer: a mod id and the folder its config files live in.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path configDir;

    public ModContainer(String modId, Path configDir) { this.modId = modId; this.configDir = configDir; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { spec.load(configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")); }
}
