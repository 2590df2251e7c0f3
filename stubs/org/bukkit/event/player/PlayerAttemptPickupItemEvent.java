// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAttemptPickupItemEvent extends PlayerEvent implements Cancellable {
    public PlayerAttemptPickupItemEvent(Player who) {
        super(who);
    }
}
