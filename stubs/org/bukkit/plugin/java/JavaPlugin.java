// Server API stand-in: a plug-in's data folder, config.yml and logger.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private File configFile;
    private Config config;

    public void init(File dataFolder) { configFile = new File(dataFolder, "config.yml"); }

    public void onEnable() { }

    /** Also loads the file, which getConfig returns. */
    public void saveDefaultConfig() {
        try {
            if (!configFile.exists()) {
                configFile.getParentFile().mkdirs();
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
            }
            config = new Config(new Yaml().load(Files.readString(configFile.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Config getConfig() { return config; }

    public Logger getLogger() { return logger; }

    public record Config(Map<String, Object> values) {
        /**
         * Only top-level keys are read; unlike Bukkit's configuration, a dotted path is not split
         * into sections.
         */
        public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }
    }
}
