/*
 * Reads a chat colour's java.awt.Color and copies its three channels into a ColorSet of Integers
 * from 0 to 255.
 */
package net.jallelia.colorgradient.utils.color;

import java.awt.Color;

import net.md_5.bungee.api.ChatColor;

public class ColorUtils
{

    /**
     * Gives the red, green and blue of a colour code, so "&a" gives 85, 255, 85.
     */
    public static ColorSet<Integer, Integer, Integer> parseChatColor(ChatColor chatColor)
    {
        // A style code such as &l carries no Color, so this gives null and the next line throws a
        // NullPointerException.
        Color color = chatColor.getColor();
        return new ColorSet<>(color.getRed(), color.getGreen(), color.getBlue());
    }

}
