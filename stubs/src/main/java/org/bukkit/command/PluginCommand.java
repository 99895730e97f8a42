// Stand-in of the Bukkit API, written for ColorGradient: a command that a plug-in's plugin.yml
// declares, run by its executor and completed by its tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command
{

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Plugin plugin)
    {
        super(name);
        this.plugin = plugin;
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor)
    {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter)
    {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args)
    {
        // Unlike Bukkit, checks no permission, sends no usage on false, and returns false with no
        // executor set.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args)
    {
        return tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, label, args);
    }
}
