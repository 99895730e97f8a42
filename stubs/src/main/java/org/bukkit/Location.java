// Stand-in of the Bukkit API, written for ColorGradient: a place in the world.
package org.bukkit;

public class Location
{

    private final double x;
    private final double y;
    private final double z;

    /**
     * Holds no world, yaw or pitch, unlike Bukkit's Location.
     */
    public Location(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString()
    {
        return x + ", " + y + ", " + z;
    }
}
