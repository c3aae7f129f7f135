// Stand-in for the Bukkit API (see README).
package org.bukkit;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;

public interface Server {

    boolean dispatchCommand(CommandSender sender, String commandLine);

    Server.Spigot spigot();

    class Spigot {
        public void broadcast(BaseComponent component) {
            // Throws when the component has no click or hover event; Spigot broadcasts any
            // component.
            System.out.println("[Broadcast] " + component.toPlainText() + " (click: " + component.getClickEvent().getValue() + ", hover: " + ((Text) component.getHoverEvent().getContents().get(0)).getValue() + ")");
        }
    }
}
