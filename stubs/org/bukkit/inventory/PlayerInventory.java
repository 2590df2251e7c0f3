// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface PlayerInventory {
    HashMap<Integer, ? extends ItemStack> all(Material material);

    void setItem(int index, ItemStack item);

    ItemStack[] getStorageContents();

    /** Returns what did not fit, by the index of its argument. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
