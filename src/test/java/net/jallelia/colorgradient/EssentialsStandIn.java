package net.jallelia.colorgradient;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class of a plugin named Essentials, loaded beside ColorGradient in a test.
 *
 */
public class EssentialsStandIn extends JavaPlugin
{
}
