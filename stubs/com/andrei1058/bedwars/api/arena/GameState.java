// Arena API stand-in.
package com.andrei1058.bedwars.api.arena;

public enum GameState {
    /**
     * Only two states here; the real arena plugin also has starting and restarting.
     */
    waiting, playing
}
