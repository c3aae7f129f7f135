// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public ItemStack(ItemStack stack) {
        type = stack.type;
        meta = stack.meta.copy();
    }

    public void setType(Material type) {
        this.type = type;
    }

    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here, unlike Bukkit, where it clears the meta; an ItemMeta not made
        // by this class also fails the cast.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    /** NAME (LORE): the display name, or the material's name where none is set. */
    @Override
    public String toString() {
        return (meta.displayName != null ? meta.displayName : type.name()) + (meta.lore != null ? " (" + String.join("|", meta.lore) + ")" : "");
    }

    private static class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public void setLore(List<String> lines) {
            lore = lines == null ? null : new ArrayList<String>(lines);
        }

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore;
            return copy;
        }
    }
}
