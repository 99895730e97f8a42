// Stand-in of the Bukkit API, written for ColorGradient: an online player. What the player
// receives is printed, one line each.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * A plain class that prints to standard output what a server sends to a real player's client,
 * where Bukkit's Player is an interface the server implements.
 */
public class Player implements CommandSender
{

    private static final World world = new World();

    private final String name;
    private final PlayerInventory inventory;
    private final Set<String> permissions = new HashSet<>();
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<>();
    private boolean op;

    public Player(String name)
    {
        this.name = name;
        this.inventory = new PlayerInventory(name);
    }

    public String getName()
    {
        return name;
    }

    public UUID getUniqueId()
    {
        // Hashes the bare name, so one name always gives one UUID, while Bukkit reports the
        // account's UUID.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message)
    {
        System.out.println("[" + name + "] " + message);
    }

    public void setDisplayName(String displayName)
    {
        // Only prints and keeps nothing, while Bukkit stores the display name.
        System.out.println(name + "'s display name is now " + displayName);
    }

    public void setOp(boolean op)
    {
        this.op = op;
    }

    /**
     * Gives one permission node; an operator has them all.
     */
    public void addPermission(String node)
    {
        permissions.add(node);
    }

    public boolean hasPermission(String node)
    {
        // An operator passes every node here, while in Bukkit nodes whose default is false stay
        // denied to operators.
        return op || permissions.contains(node);
    }

    public PlayerInventory getInventory()
    {
        return inventory;
    }

    public World getWorld()
    {
        return world;
    }

    public Location getLocation()
    {
        // Always the same spot, whatever the player does.
        return new Location(0, 64, 0);
    }

    public synchronized boolean hasMetadata(String key)
    {
        return metadata.containsKey(key);
    }

    public synchronized List<FixedMetadataValue> getMetadata(String key)
    {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    /**
     * Replaces the value that the same plug-in set under this key, if any.
     */
    public synchronized void setMetadata(String key, FixedMetadataValue value)
    {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public synchronized void removeMetadata(String key, Plugin owningPlugin)
    {
        List<FixedMetadataValue> values = metadata.get(key);
        if (values != null && values.removeIf(value -> value.getOwningPlugin() == owningPlugin) && values.isEmpty())
        {
            metadata.remove(key);
        }
    }

    public Spigot spigot()
    {
        return new Spigot();
    }

    public class Spigot
    {

        /**
         * Prints the components' text, each hover text and click action after its component.
         */
        public void sendMessage(BaseComponent... components)
        {
            StringBuilder line = new StringBuilder();
            for (BaseComponent component : components)
            {
                describe(component, line);
            }
            Player.this.sendMessage(line.toString());
        }

        private void describe(BaseComponent component, StringBuilder line)
        {
            if (component instanceof TextComponent)
            {
                line.append(((TextComponent) component).getText());
            }
            if (component.getHoverEvent() != null)
            {
                line.append(" {hover: ");
                for (Content content : component.getHoverEvent().getContents())
                {
                    Object value = ((Text) content).getValue();
                    line.append(value instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) value) : value);
                }
                line.append("}");
            }
            if (component.getClickEvent() != null)
            {
                line.append(" {click: ").append(component.getClickEvent().getAction()).append(" ")
                        .append(component.getClickEvent().getValue()).append("}");
            }
            if (component.getExtra() != null)
            {
                for (BaseComponent extra : component.getExtra())
                {
                    describe(extra, line);
                }
            }
        }
    }
}
