// Stand-in for a player on the Paper server (see README): prints what it is sent and holds an inventory.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final List<String> permissions;
    private final PlayerInventory inventory = new StandInInventory();
    boolean online = true;

    StandInPlayer(StandInServer server, String name, List<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The offline-mode UUID, derived from the name. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void sendActionBar(String message) {
        sendMessage("(action bar) " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        // The stand-in deals no damage of its own: damage lines only fire EntityDamageEvent.
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void kickPlayer(String message) {
        sendMessage("(kicked) " + message);
        server.quit(this);
    }
}
