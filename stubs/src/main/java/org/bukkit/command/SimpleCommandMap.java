// Stand-in of the Bukkit API, written for ColorGradient: the server's commands by name.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap
{

    private final Map<String, Command> knownCommands = new HashMap<>();

    public void register(Command command)
    {
        // Registers the lowercased name only, while Bukkit's register takes a fallback prefix and
        // adds aliases.
        knownCommands.put(command.getName().toLowerCase(), command);
    }

    public Command getCommand(String name)
    {
        return knownCommands.get(name.toLowerCase());
    }
}
