/*
 * Picks and loads the language once, in the constructor, and keeps it in a final field, so a
 * changed language setting takes effect only through a new LanguageManager.
 */
package net.jallelia.colorgradient.utils.language;

import java.io.File;

import net.jallelia.colorgradient.ColorGradient;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the language that config.yml chooses from languages/ in the plugin's data folder,
 * saving the jar's file there first when it is missing.
 *
 */
public class LanguageManager
{

    private final Language currentLanguage;

    public LanguageManager(ColorGradient plugin)
    {
        // A missing language key gives "en", so the path becomes languages/en.yml.
        String path = "languages/" + plugin.getConfig().getString("language", "en") + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists())
        {
            // false keeps a file already there; saveResource throws IllegalArgumentException when
            // the jar holds no file for the chosen language.
            plugin.saveResource(path, false);
        }
        currentLanguage = new Language(YamlConfiguration.loadConfiguration(file));
    }

    public Language getCurrentLanguage()
    {
        return currentLanguage;
    }

}
