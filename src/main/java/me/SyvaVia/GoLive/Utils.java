package me.SyvaVia.GoLive;

import net.md_5.bungee.api.ChatColor;

public class Utils {

    /**
     * Translates '&' colour codes into the ones the server shows.
     */
    public static String chat(String s) {
        // An '&' not followed by a code character stays as it is.
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
