/*
 * Static helpers through which messages reach players: message colours its text before sending,
 * and messages sends each text as its own chat line, in order.
 */
package net.jallelia.colorgradient.utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Provides permission checks and messages with '&' colour codes.
 *
 */
public class StringUtils
{

    public static boolean hasPerm(Player player, String permission)
    {
        return player.hasPermission(permission);
    }

    public static void message(Player player, String text)
    {
        player.sendMessage(color(text));
    }

    /**
     * An empty array sends nothing.
     */
    public static void messages(Player player, String... texts)
    {
        for (String text : texts)
        {
            message(player, text);
        }
    }

    /**
     * Turns '&' followed by a colour or style code into the '§' form, so "&a" becomes "§a".
     */
    public static String color(String text)
    {
        // Only '&' before a known code character is changed, so "&z" stays as typed.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

}
