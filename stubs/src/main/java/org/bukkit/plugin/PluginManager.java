// Stand-in of the Bukkit API, written for ColorGradient: loads, enables and disables plug-ins and
// passes events to their listeners. Its fields keep the names that the plug-in's PluginHandler
// reads by reflection.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class PluginManager
{

    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final SimpleCommandMap commandMap;
    private final Map<Class<?>, Set<RegisteredListener>> listeners = new HashMap<>();

    public PluginManager(SimpleCommandMap commandMap)
    {
        this.commandMap = commandMap;
    }

    public Plugin getPlugin(String name)
    {
        return lookupNames.get(name);
    }

    /**
     * Reads the jar's plugin.yml, creates its main class through a class loader of its own, with
     * the data folder plugins/&lt;name&gt;/, and registers the commands it declares.
     */
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException
    {
        URLClassLoader loader;
        Map<?, ?> description;
        try
        {
            loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            try (InputStream in = loader.getResourceAsStream("plugin.yml"))
            {
                description = in == null ? null : new Yaml().load(in);
            }
        } catch (IOException | YAMLException e)
        {
            throw new InvalidDescriptionException(file + ": " + e);
        }
        if (description == null || !(description.get("name") instanceof String) || !(description.get("main") instanceof String))
        {
            throw new InvalidDescriptionException(file + " has no plugin.yml with a name and a main class");
        }
        String name = (String) description.get("name");

        JavaPlugin plugin;
        try
        {
            plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e)
        {
            throw new InvalidPluginException(e);
        }
        plugin.init(name, new File(file.getParentFile(), name));

        Object commands = description.get("commands");
        if (commands instanceof Map)
        {
            // Commands are registered while loading and never removed, while Bukkit registers a
            // plug-in's commands when enabling it.
            for (Object command : ((Map<?, ?>) commands).keySet())
            {
                commandMap.register(new PluginCommand(command.toString(), plugin));
            }
        }
        plugins.add(plugin);
        lookupNames.put(name, plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin)
    {
        // An exception from onEnable reaches the caller, where Bukkit logs it.
        if (!plugin.isEnabled())
        {
            Bukkit.getLogger().info("Enabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    public void disablePlugin(Plugin plugin)
    {
        // Only switches the state, so listeners keep getting events, while Bukkit unregisters them
        // and cancels the plug-in's tasks.
        if (plugin.isEnabled())
        {
            Bukkit.getLogger().info("Disabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(false);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin)
    {
        // Takes public methods only, with no check that the plug-in is enabled, while Bukkit also
        // takes non-public handlers and refuses a disabled plug-in.
        for (Method method : listener.getClass().getMethods())
        {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
            {
                listeners.computeIfAbsent(method.getParameterTypes()[0], type -> new LinkedHashSet<>())
                        .add(new RegisteredListener(listener, method, plugin));
            }
        }
    }

    public void callEvent(Object event)
    {
        for (RegisteredListener listener : new ArrayList<>(listeners.getOrDefault(event.getClass(), Collections.emptySet())))
        {
            listener.callEvent(event);
        }
    }
}
