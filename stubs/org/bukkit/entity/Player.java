// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender {
    String getName();

    UUID getUniqueId();

    void sendActionBar(String message);

    PlayerInventory getInventory();

    boolean isOnline();

    void kickPlayer(String message);
}
