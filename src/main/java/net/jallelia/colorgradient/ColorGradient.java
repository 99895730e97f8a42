/*
 * Wires the plugin together when the server enables it: config.yml is written if absent, the
 * language is read through it, and then one CommandListener, given this plugin, becomes executor,
 * tab completer and event listener of the gradient command, so all three roles run on that single
 * instance.
 */
package net.jallelia.colorgradient;

import net.jallelia.colorgradient.commands.CommandListener;
import net.jallelia.colorgradient.utils.StringUtils;
import net.jallelia.colorgradient.utils.language.LanguageManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class. Enabling it saves the default config, loads the language and
 * registers the gradient command and the button clicks.
 *
 */
public class ColorGradient extends JavaPlugin
{

    private LanguageManager languageManager;

    @Override
    public void onEnable()
    {
        saveDefaultConfig();
        // Reads the language key from the config, so it is built after the config file is in
        // place.
        languageManager = new LanguageManager(this);

        CommandListener listener = new CommandListener(this);
        // getCommand gives null when plugin.yml declares no gradient command, and the next line
        // then throws a NullPointerException.
        PluginCommand command = getCommand("gradient");
        command.setExecutor(listener);
        command.setTabCompleter(listener);
        Bukkit.getPluginManager().registerEvents(listener, this);
    }

    public LanguageManager getLanguageManager()
    {
        return languageManager;
    }

    /**
     * The plugin's name, coloured, for the help header.
     */
    public String pluginName()
    {
        // Bold aqua before the name, so "ColorGradient" becomes "§b§lColorGradient", as the help
        // header in the tests shows.
        return StringUtils.color("&b&l" + getName());
    }

}
