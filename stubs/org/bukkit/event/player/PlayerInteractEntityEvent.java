// Server API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractEntityEvent extends PlayerEvent {
    public boolean cancelled;
    private final Entity rightClicked;

    public PlayerInteractEntityEvent(Player player, Entity rightClicked) { super(player); this.rightClicked = rightClicked; }

    public Entity getRightClicked() { return rightClicked; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
