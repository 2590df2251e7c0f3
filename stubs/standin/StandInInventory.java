// Stand-in for a player's inventory on the Paper server (see README): 36 storage slots, stacks of 64.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps 36 slots in an array; addItem fills matching stacks, then empty slots, returning leftovers
 * by argument index, capping stacks at 64 whatever the material, unlike Paper's per-material
 * limit.
 */
final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    @Override
    public HashMap<Integer, ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> found = new HashMap<>();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null && slots[slot].getType() == material) {
                found.put(slot, slots[slot]);
            }
        }
        return found;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    /** Tops up stacks of the same type first, then fills empty slots. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            Material type = items[index].getType();
            int left = items[index].getAmount();
            for (ItemStack stack : all(type).values()) {
                int moved = Math.min(left, 64 - stack.getAmount());
                stack.setAmount(stack.getAmount() + moved);
                left -= moved;
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = new ItemStack(type, Math.min(left, 64));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) {
                leftOver.put(index, new ItemStack(type, left));
            }
        }
        return leftOver;
    }
}
