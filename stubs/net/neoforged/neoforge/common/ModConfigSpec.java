// Stand-in for NeoForge's ModConfigSpec: a TOML file whose values NightConfig checks, fills in and saves.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private CommentedConfig values;

    /**
     * NeoForge has no such method; its config tracker opens, corrects and saves the file.
     */
    public void load(Path file) {
        file.toAbsolutePath().getParent().toFile().mkdirs();
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        config.load();
        spec.correct(config);
        comments.forEach(config::setComment);
        config.save();
        values = config;
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec owner;
        private final List<String> path;
        ConfigValue(ModConfigSpec owner, List<String> path) { this.owner = owner; this.path = path; }
        /**
         * Reads the file's value on every call and throws NullPointerException before load;
         * NeoForge caches it and throws IllegalStateException then.
         */
        public T get() { return owner.values.get(path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec owner, List<String> path) { super(owner, path); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec owner, List<String> path) { super(owner, path); }
    }

    public static class Builder {
        private final ModConfigSpec built = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder push(String name) { section.add(name); return this; }
        public Builder pop() { section.remove(section.size() - 1); return this; }
        public Builder comment(String comment) { this.comment = comment; return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> path = entry(name);
            built.spec.define(path, defaultValue);
            return new BooleanValue(built, path);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = entry(name);
            built.spec.defineInRange(path, defaultValue, min, max);
            return new IntValue(built, path);
        }

        public ModConfigSpec build() { return built; }

        private List<String> entry(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            built.comments.put(path, comment);
            comment = null;
            return path;
        }
    }
}
