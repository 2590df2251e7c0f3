// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.plugin;

public interface Plugin {
    void onEnable();

    void onDisable();
}
