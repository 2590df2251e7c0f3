// Stand-in for the Paper API (see README): only the members that GamblePlugin calls.
package org.bukkit;

public enum Material {
    AIR, DIAMOND
}
