// Stand-in of the Bukkit API, written for ColorGradient: the base of a plug-in's main class, with
// its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{

    private String name;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Called once by the plug-in manager that created the plug-in.
     */
    public final void init(String name, File dataFolder)
    {
        this.name = name;
        this.dataFolder = dataFolder;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Runs onEnable or onDisable when the state changes; called by the plug-in manager.
     */
    public final void setEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            if (enabled)
            {
                onEnable();
            } else
            {
                onDisable();
            }
        }
    }

    @Override
    public void onLoad()
    {
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public PluginCommand getCommand(String name)
    {
        PluginCommand command = Bukkit.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            // Reads only the file on disk, while Bukkit also takes the jar's config.yml as
            // defaults for keys the file lacks.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig()
    {
        saveResource("config.yml", false);
    }

    /**
     * Copies a file of the plug-in's jar into its data folder; an existing one stays unless
     * replace is set.
     */
    public void saveResource(String path, boolean replace)
    {
        File file = new File(dataFolder, path);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path))
        {
            if (in == null)
            {
                throw new IllegalArgumentException("The jar holds no " + path);
            }
            // An existing file is kept without a word and an IOException is thrown on, while
            // Bukkit logs a warning or a severe message instead.
            if (replace || !file.exists())
            {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
