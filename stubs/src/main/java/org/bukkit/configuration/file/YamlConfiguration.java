// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.craftbukkit.StandInServer;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/** A FileConfiguration read and written as YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override
    public String saveToString() {
        if (map.isEmpty()) {
            return "";
        }
        return yaml().dump(map);
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded = yaml().load(contents);
        map.clear();
        if (loaded == null) {
            return;
        }
        if (!(loaded instanceof Map)) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        map.putAll(toSection((Map<?, ?>) loaded));
    }

    private static Map<String, Object> toSection(Map<?, ?> input) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : input.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Map) {
                value = toSection((Map<?, ?>) value);
            }
            out.put(String.valueOf(e.getKey()), value);
        }
        return out;
    }

    /** Loads the file; an absent or unreadable file gives an empty configuration (the latter is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // an absent file is an empty configuration
        } catch (IOException | RuntimeException ex) {
            StandInServer.pluginLogger("Bukkit").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
