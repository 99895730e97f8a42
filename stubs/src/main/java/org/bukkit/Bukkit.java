// Stand-in of the Bukkit API, written for ColorGradient: the server's static entry point. It holds
// the state of the stand-in server that StandInServer runs.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit
{

    /**
     * Unlike the real Bukkit class, which forwards each static call to a Server set once through
     * setServer, this stub keeps its logger, command map, plug-in manager, online players and
     * console sender in its own static fields.
     */
    static final Logger logger = Logger.getLogger("Minecraft");
    static final SimpleCommandMap commandMap = new SimpleCommandMap();
    static final PluginManager pluginManager = new PluginManager(commandMap);
    static final Map<String, Player> players = new LinkedHashMap<>();
    static final CommandSender console = new CommandSender()
    {
        @Override
        public void sendMessage(String message)
        {
            logger.info(message);
        }
    };

    private Bukkit()
    {
    }

    public static PluginManager getPluginManager()
    {
        return pluginManager;
    }

    public static Logger getLogger()
    {
        return logger;
    }

    public static Collection<Player> getOnlinePlayers()
    {
        return Collections.unmodifiableCollection(players.values());
    }

    public static CommandSender getConsoleSender()
    {
        return console;
    }

    public static PluginCommand getPluginCommand(String name)
    {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    /**
     * Runs a command line, without its '/', for the sender. An unknown command is told to the
     * sender.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine)
    {
        if (sender == console)
        {
            logger.info("console issued server command: /" + commandLine);
        }
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null)
        {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
