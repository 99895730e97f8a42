// Stand-in of the Bukkit API, written for ColorGradient: settings loaded from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration
{

    /**
     * A file that is missing or not valid YAML is logged and gives empty settings.
     */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
        {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map)
            {
                config.root = (Map<?, ?>) loaded;
            }
        } catch (IOException | YAMLException e)
        {
            // A missing file is logged too, while Bukkit skips it silently.
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
