// Arena API stand-in.
package com.andrei1058.bedwars.api.events.player;

import com.andrei1058.bedwars.api.arena.IArena;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerReSpawnEvent extends PlayerEvent {
    private final IArena arena;

    public PlayerReSpawnEvent(Player player, IArena arena) { super(player); this.arena = arena; }

    public IArena getArena() { return arena; }
}
