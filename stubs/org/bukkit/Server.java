// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    boolean getOnlineMode();

    Player getPlayerExact(String name);
}
