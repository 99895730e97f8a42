/*
 * Loads, enables, disables and unloads a Bukkit plugin at runtime by name, reaching into the
 * plugin manager's private fields through reflection where the public API offers no way in. A
 * handler built with get looks up the currently registered plugin; load finds a matching jar in
 * the plugins folder and loads and enables it, while unload disables the plugin and strips it from
 * the manager's plugin list, name lookup, command map and listener sets before closing its class
 * loader. The plugin field is the shared state: load replaces it and unload does nothing while it
 * is null.
 */
package net.jallelia.colorgradient.utils;

import com.google.common.collect.Sets;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/**
 * Provides help in handle plugins (load, unload, enable, disable, reload ...)
 *
 */
public class PluginHandler
{

    private String name;
    /**
     * Null when no plugin with this name was registered at construction time; load fills it in on
     * success.
     */
    private Plugin plugin;

    private PluginHandler(String name)
    {
        this.name = name;
        // Looked up once here, so a handler created before the plugin is loaded keeps null until
        // load succeeds.
        this.plugin = Bukkit.getPluginManager().getPlugin(name);
    }

    public static PluginHandler get(String name)
    {
        return new PluginHandler(name);
    }

    /**
     * Only the name is kept, and the instance is looked up again from the plugin manager.
     */
    public static PluginHandler get(Plugin plugin)
    {
        return new PluginHandler(plugin.getName());
    }

    public PluginHandler load()
    {
        Plugin target = null;
        // Resolved against the process working directory, not against any plugin data folder.
        File pluginDir = new File("plugins");
        if (!pluginDir.isDirectory())
        {
            Bukkit.getLogger().severe("Cannot find 'plugins' folder !");
            return this;
        }
        File pluginFile = null;

        // The first matching jar in listing order wins, so with two candidate jars which one is
        // loaded depends on the file system order.
        for (File file : pluginDir.listFiles())
        {
            if (file.getName().endsWith(".jar"))
            {
                // The jar name is cut at its first hyphen, so "Foo-1.2.jar" yields "Foo" and
                // matches a handler named "Foo"; the comparison is case-sensitive.
                String name = file.getName().split("-")[0];
                if (name.equals(getName()))
                {
                    pluginFile = file;
                    break;
                }
            }
        }

        if (pluginFile == null)
        {
            Bukkit.getLogger().severe("Could not find plugin file with name '" + getName() + ".jar'");
            return this;
        }

        try
        {
            target = Bukkit.getPluginManager().loadPlugin(pluginFile);
        } catch (InvalidDescriptionException e)
        {
            e.printStackTrace();
        } catch (InvalidPluginException e)
        {
            e.printStackTrace();
        }
        // Load failures are only printed, and the handler is returned with its previous plugin
        // left unchanged.
        if (target == null)
        {
            return this;
        }
        plugin = target;
        // onLoad is called by hand before enabling, the same order the server uses at startup.
        target.onLoad();
        Bukkit.getPluginManager().enablePlugin(target);

        try
        {
            // Adds the plugin to the manager's private list if it is not already there; any
            // reflection failure is silently ignored.
            Field f = Bukkit.getPluginManager().getClass().getDeclaredField("plugins");
            f.setAccessible(true);
            List<Plugin> plugins = (List<Plugin>) f.get(Bukkit.getPluginManager());

            if (!plugins.contains(target))
            {
                plugins.add(target);
            }
        } catch (Throwable t)
        {
        }

        return this;
    }

    /**
     * Requires the handler to hold a plugin instance, so it must come from get on a registered
     * plugin or from a successful load.
     */
    public PluginHandler unload()
    {
        if (plugin == null)
        {
            return this;
        }
        // Disabling first lets the plugin run its own shutdown while it is still registered with
        // commands and listeners.
        disablePlugin();

        PluginManager pluginManager = Bukkit.getPluginManager();

        List plugins = null;
        try
        {
            Field fPlugins = pluginManager.getClass().getDeclaredField("plugins");
            fPlugins.setAccessible(true);
            plugins  = (List)fPlugins.get(pluginManager);
        } catch (Throwable t)
        {
            t.printStackTrace();
        }


        Map lookupNames = null;
        try
        {
            Field lNames = pluginManager.getClass().getDeclaredField("lookupNames");
            lNames.setAccessible(true);
            lookupNames = (Map) lNames.get(pluginManager);
        } catch (Throwable t)
        {
            t.printStackTrace();
        }

        SimpleCommandMap commandMap = null;
        try
        {
            Field fCommandMap = pluginManager.getClass().getDeclaredField("commandMap");
            fCommandMap.setAccessible(true);
            commandMap = (SimpleCommandMap) fCommandMap.get(pluginManager);
        } catch (Throwable t)
        {
            t.printStackTrace();
        }

        Map knownCommands = null;
        try
        {
            Field fKnownCommands = SimpleCommandMap.class.getDeclaredField("knownCommands");
            fKnownCommands.setAccessible(true);
            knownCommands = (Map) fKnownCommands.get(commandMap);
        } catch (Throwable t)
        {
            t.printStackTrace();
        }


        // Unlike the other lookups, a failure here is swallowed and the listener cleanup below is
        // skipped.
        Map listeners = null;
        try
        {
            Field fListeners = pluginManager.getClass().getDeclaredField("listeners");
            fListeners.setAccessible(true);
            listeners = (Map) fListeners.get(pluginManager);
        } catch (Throwable t)
        {
        }


        plugins.remove(plugin);
        lookupNames.remove(plugin.getName());

        // Only PluginCommand entries owned by this plugin are removed; aliases registered under
        // other keys point at the same object and are removed too.
        Iterator iterator = knownCommands.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Command> entry = (Map.Entry<String, Command>) iterator.next();

            if (entry.getValue() instanceof PluginCommand)
            {
                PluginCommand command = (PluginCommand) entry.getValue();
                if (command.getPlugin().equals(plugin))
                {
                    iterator.remove();
                }
            }
        }


        if (listeners != null)
        {
            // Each value is the set of registered listeners for one event type, and entries are
            // removed through the iterator so the set is edited in place.
            iterator = listeners.values().iterator();
            while (iterator.hasNext())
            {
                Set<RegisteredListener> registeredListeners = (Set<RegisteredListener>) iterator.next();
                Iterator<RegisteredListener> registeredListenerIterator = registeredListeners.iterator();

                while (registeredListenerIterator.hasNext())
                {
                    RegisteredListener registeredListener = registeredListenerIterator.next();

                    if (registeredListener.getPlugin().equals(plugin))
                    {
                        registeredListenerIterator.remove();
                    }
                }
            }
        }

        // Closing the loader releases the jar file so it can be replaced on disk before a reload.
        if (plugin.getClass().getClassLoader() instanceof URLClassLoader)
        {
            URLClassLoader classLoader = (URLClassLoader) plugin.getClass().getClassLoader();

            try
            {
                classLoader.close();
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
        }

        // Only a hint to the runtime; unloaded classes are collected only once nothing refers to
        // them.
        System.gc();
        return this;
    }

    /**
     * Returns false and touches nothing when the plugin is missing or disabled. Each thread started
     * from the plugin's classes is interrupted, waited on for up to 2000 ms, and interrupted once
     * more if still alive. Threads are never forcibly stopped.
     */
    public boolean disablePlugin()
    {
        if (plugin == null || !plugin.isEnabled())
        {
            return false;
        }

        Set<Thread> threads = getAllThreadsFromClassLoader(plugin.getClass().getClassLoader());

        for (Thread thread : threads)
        {
            try
            {
                thread.interrupt();
                thread.join(2000);

                if (thread.isAlive())
                {
                    thread.interrupt();
                }
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
        }

        Bukkit.getPluginManager().disablePlugin(plugin);

        return true;
    }

    public static Set<Thread> getAllThreads()
    {
        return Thread.getAllStackTraces().keySet();
    }

    /**
     * A thread counts as the plugin's when its own class or the Runnable it was built with comes
     * from that loader, which covers both Thread subclasses and plain runnables.
     */
    private boolean isThreadFromClassLoader(Thread thread, ClassLoader classLoader)
    {
        if (classLoader.equals(thread.getClass().getClassLoader()))
        {
            return true;
        }

        // Reads the first field declared on Thread whose type is exactly Runnable, if there is
        // one.
        Optional<Runnable> runnable = getField(Thread.class, thread, Runnable.class, 0);
        return runnable.isPresent() && classLoader.equals(runnable.get().getClass().getClassLoader());
    }

    private Set<Thread> getAllThreadsFromClassLoader(ClassLoader classLoader)
    {
        Set<Thread> threads = Sets.newHashSet();

        for (Thread thread : getAllThreads())
        {
            if (isThreadFromClassLoader(thread, classLoader))
            {
                threads.add(thread);
            }
        }
        return threads;
    }

    /**
     * Returns the value of the index-th declared field, counting from 0, whose type equals wanted
     * exactly; subtypes do not match and inherited fields are not searched. Any reflection error
     * yields an empty Optional.
     */
    private <T> Optional<T> getField(Class<?> clazz, Object instance, Class<? extends T> wanted, int index)
    {
        Field[] fields = null;

        int i = 0;

        try
        {
            fields = clazz.getDeclaredFields();

            for (Field field : fields)
            {
                if (field.getType().equals(wanted))
                {
                    field.setAccessible(true);

                    if (i == index)
                    {
                        return Optional.of((T) field.get(instance));
                    }

                    i++;
                }
            }
        } catch (Throwable e)
        {
        }

        return Optional.empty();
    }

    /**
     * Afterwards this handler holds the reloaded plugin instance.
     */
    public PluginHandler reload()
    {
        // If unload returns early because no plugin is held, load still runs and may load a fresh
        // copy.
        return unload().load();
    }

    private String getName()
    {
        return name;
    }
}
