// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit.entity;

public interface Entity {
    void setInvulnerable(boolean flag);
}
