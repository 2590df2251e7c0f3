// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
