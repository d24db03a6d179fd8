// Arena API stand-in: an arena's players, spectators among them, and its state.
package com.andrei1058.bedwars.api.arena;

import com.andrei1058.bedwars.BedWars;
import java.util.*;
import org.bukkit.entity.Player;

public class IArena {
    public final Set<Player> spectators = new HashSet<>();
    public GameState status = GameState.waiting;
    private final List<Player> players = new ArrayList<>();

    public IArena(Player... players) {
        this.players.addAll(List.of(players));
        BedWars.getAPI().arenas.add(this);
    }

    public boolean isSpectator(Player player) { return spectators.contains(player); }

    public List<Player> getPlayers() { return players; }

    public GameState getStatus() { return status; }
}
