// Stand-in of the Bukkit API, written for ColorGradient: a player or the console.
package org.bukkit.command;

public interface CommandSender
{

    /**
     * Only sendMessage; Bukkit's interface has more methods.
     */
    void sendMessage(String message);
}
