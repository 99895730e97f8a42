// Stand-in of the Bukkit API, written for ColorGradient: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin
{

    String getName();

    boolean isEnabled();

    void onLoad();
}
