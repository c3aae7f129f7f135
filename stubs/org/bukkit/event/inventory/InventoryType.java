// Stand-in for the Bukkit API (see README).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER
}
