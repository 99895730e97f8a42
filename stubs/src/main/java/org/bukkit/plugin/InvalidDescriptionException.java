// Stand-in of the Bukkit API, written for ColorGradient: a jar's plugin.yml is missing or wrong.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception
{

    public InvalidDescriptionException(String message)
    {
        super(message);
    }
}
