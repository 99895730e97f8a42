// Stand-in of the Bukkit API, written for ColorGradient: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta implements Cloneable
{

    private String displayName;
    private List<String> lore;

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore)
    {
        // Keeps the caller's list itself, shared by clones, while Bukkit's meta copies the lore.
        this.lore = lore;
    }

    @Override
    public ItemMeta clone()
    {
        try
        {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e)
        {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString()
    {
        return (displayName == null ? "" : " named " + displayName) + (lore == null ? "" : " lore " + lore);
    }
}
