// Stand-in of the Bukkit API, written for ColorGradient: the item types it uses, and two to give.
package org.bukkit;

public enum Material
{
    /**
     * Only four of Bukkit's many types.
     */
    AIR, NAME_TAG, STONE, DIAMOND_SWORD
}
