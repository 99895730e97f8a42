// Stand-in of the Bukkit API, written for ColorGradient: one @EventHandler method of a plug-in's
// listener.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class RegisteredListener
{

    private final Listener listener;
    private final Method method;
    private final Plugin plugin;

    public RegisteredListener(Listener listener, Method method, Plugin plugin)
    {
        this.listener = listener;
        this.method = method;
        this.plugin = plugin;
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public void callEvent(Object event)
    {
        try
        {
            // Runs even for a cancelled event, while Bukkit can skip it for ignoreCancelled
            // handlers.
            method.invoke(listener, event);
        } catch (ReflectiveOperationException e)
        {
            Bukkit.getLogger().log(Level.SEVERE, "Could not pass event to " + plugin.getName(), e);
        }
    }
}
