// Stand-in of the Bukkit API, written for ColorGradient: a player's 36 slots, slot 0 the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory
{

    private final String owner;
    private final ItemStack[] slots = new ItemStack[36];

    public PlayerInventory(String owner)
    {
        this.owner = owner;
    }

    public ItemStack getItemInMainHand()
    {
        // Always slot 0, while Bukkit's main hand is the selected hotbar slot.
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    /**
     * Puts each item into the first free slot and returns those that found none, by their index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items)
    {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++)
        {
            int slot = 0;
            // Fills empty slots only, while Bukkit first merges into matching stacks.
            while (slot < slots.length && slots[slot] != null)
            {
                slot++;
            }
            if (slot == slots.length)
            {
                left.put(i, items[i]);
                continue;
            }
            slots[slot] = items[i];
            System.out.println(owner + " got " + items[i] + " in slot " + slot);
        }
        return left;
    }

    public ItemStack[] getContents()
    {
        return slots.clone();
    }
}
