// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    void setItem(int index, ItemStack item);

    InventoryType getType();
}
