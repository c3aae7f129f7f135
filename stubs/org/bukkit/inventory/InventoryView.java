// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

public abstract class InventoryView {

    public abstract String getTitle();
}
