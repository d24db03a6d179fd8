// Arena API stand-in: the arenas in memory.
package com.andrei1058.bedwars;

import com.andrei1058.bedwars.api.arena.IArena;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

public class BedWars {
    private static final BedWars api = new BedWars();
    public final List<IArena> arenas = new ArrayList<>();

    public static BedWars getAPI() { return api; }

    public BedWars getArenaUtil() { return this; }

    public IArena getArenaByPlayer(Player player) {
        return arenas.stream().filter(a -> a.getPlayers().contains(player)).findFirst().orElse(null);
    }
}
