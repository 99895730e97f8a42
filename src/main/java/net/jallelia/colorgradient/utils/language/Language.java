/*
 * Wraps one loaded language file and answers message lookups by key, with a fallback the caller
 * gives for each lookup.
 */
package net.jallelia.colorgradient.utils.language;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The messages of one language file.
 *
 */
public class Language
{

    private final FileConfiguration file;

    public Language(FileConfiguration file)
    {
        this.file = file;
    }

    /**
     * The file's text for the key, or def where the file lacks it.
     */
    public String get(String key, String def)
    {
        // A dotted key reads into nested sections of the file.
        return file.getString(key, def);
    }

}
