// Stand-in of a Bukkit server, written for ColorGradient: loads and enables every jar in plugins/,
// then reads one action a line from standard input until it ends:
//   join NAME, op NAME, perm NAME NODE, give NAME MATERIAL, inv NAME,
//   NAME /command args..., tab NAME /command args..., console /command args...
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;

public class StandInServer
{

    public static void main(String[] args) throws IOException
    {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Bukkit.logger.setUseParentHandlers(false);
        Bukkit.logger.addHandler(new Handler()
        {
            @Override
            public void publish(LogRecord record)
            {
                System.out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null)
                {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        });

        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        List<Plugin> loaded = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars)
        {
            try
            {
                Plugin plugin = Bukkit.pluginManager.loadPlugin(jar);
                plugin.onLoad();
                loaded.add(plugin);
            } catch (InvalidPluginException | InvalidDescriptionException e)
            {
                Bukkit.logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        for (Plugin plugin : loaded)
        {
            Bukkit.pluginManager.enablePlugin(plugin);
        }
        Bukkit.logger.info("Done");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            try
            {
                run(line);
            } catch (RuntimeException e)
            {
                Bukkit.logger.log(Level.SEVERE, "Could not run '" + line + "'", e);
            }
        }
    }

    private static void run(String line)
    {
        String[] words = line.split(" ", 2);
        if (words.length < 2)
        {
            throw new IllegalArgumentException("Unknown action");
        }
        String[] rest = words[1].split(" ", 2);
        switch (words[0])
        {
            case "join":
                // Only adds the player and logs a line; unlike a Bukkit server, no PlayerJoinEvent
                // is fired.
                Bukkit.players.put(words[1], new Player(words[1]));
                Bukkit.logger.info(words[1] + " joined the game");
                break;
            case "op":
                player(words[1]).setOp(true);
                break;
            case "perm":
                player(rest[0]).addPermission(rest[1]);
                break;
            case "give":
                player(rest[0]).getInventory().addItem(new ItemStack(Material.valueOf(rest[1])));
                break;
            case "inv":
                ItemStack[] contents = player(words[1]).getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++)
                {
                    if (contents[slot] != null)
                    {
                        System.out.println(words[1] + "'s slot " + slot + ": " + contents[slot]);
                    }
                }
                break;
            case "tab":
                String[] parts = command(rest[1]).split(" ", -1);
                PluginCommand command = Bukkit.getPluginCommand(parts[0]);
                Player player = player(rest[0]);
                player.sendMessage("tab: " + (command == null ? null
                        : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
                break;
            case "console":
                Bukkit.dispatchCommand(Bukkit.console, command(words[1]));
                break;
            default:
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(words[0]), words[1]);
                Bukkit.pluginManager.callEvent(event);
                if (!event.isCancelled())
                {
                    Bukkit.dispatchCommand(event.getPlayer(), command(event.getMessage()));
                }
        }
    }

    private static Player player(String name)
    {
        Player player = Bukkit.players.get(name);
        if (player == null)
        {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static String command(String text)
    {
        if (!text.startsWith("/"))
        {
            throw new IllegalArgumentException("A command starts with '/'");
        }
        return text.substring(1);
    }
}
