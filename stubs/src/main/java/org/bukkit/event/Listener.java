// Stand-in of the Bukkit API, written for ColorGradient: a class whose @EventHandler methods get
// events.
package org.bukkit.event;

public interface Listener
{
}
