// Arena API stand-in.
package com.andrei1058.bedwars.api.events.gameplay;

import com.andrei1058.bedwars.api.arena.IArena;

public class GameStateChangeEvent {
    private final IArena arena;

    public GameStateChangeEvent(IArena arena) { this.arena = arena; }

    public IArena getArena() { return arena; }
}
