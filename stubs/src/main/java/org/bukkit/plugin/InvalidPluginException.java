// Stand-in of the Bukkit API, written for ColorGradient: a jar's main class cannot be created.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception
{

    public InvalidPluginException(Throwable cause)
    {
        super(cause);
    }
}
