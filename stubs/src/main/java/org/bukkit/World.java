// Stand-in of the Bukkit API, written for ColorGradient: a world, which only shows what is dropped.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World
{

    /**
     * Only prints; Bukkit's dropItem spawns the item and returns it.
     */
    public void dropItem(Location location, ItemStack item)
    {
        System.out.println(item + " dropped at " + location);
    }
}
