// Stand-in for the Bukkit API (see README).
package org.bukkit;

public enum Material {
    /**
     * Only these three names resolve here; Bukkit knows every material.
     */
    LIME_WOOL, RED_WOOL, BARRIER;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
