/*
 * Drives the plug-in through the in-memory server. Each test gets a fresh plugins folder and
 * starts the server, which enables the plug-in. It then fires events and advances scheduler ticks
 * before checking the players' state. Three players share one arena, one of them registered as its
 * spectator, and every logger message is captured in log instead of being printed. The tick counts
 * passed to fire matter, since several fixes only appear after a delay.
 */
package com.example.bedwarsfix;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.andrei1058.bedwars.api.arena.*;
import com.andrei1058.bedwars.api.events.gameplay.GameStateChangeEvent;
import com.andrei1058.bedwars.api.events.player.*;
import java.nio.file.*;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SpectatorListenerTest {
    @TempDir
    Path plugins;
    Player red = new Player("red"), blue = new Player("blue"), spectator = new Player("spectator");
    IArena arena = new IArena(red, blue, spectator);
    List<String> log = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // The filter returns the negation of add, which is true for an ArrayList, so each record
        // is stored in log and kept out of the output.
        Bukkit.start(plugins.toFile()).getLogger().setFilter(r -> !log.add(r.getMessage()));
        // Must come after start, because start clears the online list.
        Bukkit.getOnlinePlayers().addAll(arena.getPlayers());
        arena.spectators.add(spectator);
    }

    void restart(String settings) throws Exception {
        // The folder exists once start has saved the default config, so this overwrites that file
        // and the next start reads the new settings.
        Files.writeString(plugins.resolve("BedWarsSpectatorFix/config.yml"), settings);
        start();
    }

    <E> E fire(E event, int ticks) throws Exception {
        // Handlers run synchronously, so a cancellation is visible at once, while scheduled work
        // needs the ticks that follow.
        Bukkit.getPluginManager().callEvent(event);
        Bukkit.getScheduler().runTicks(ticks);
        return event;
    }

    boolean fixed(Player player) {
        // A fixed player is hidden from blue, is not collidable, and has exactly these two endless
        // effects without particles; any extra effect fails the map equality.
        return blue.hiddenPlayers.contains(player) && !player.collidable && player.effects.equals(Map.of(
                INVISIBILITY, new PotionEffect(INVISIBILITY, Integer.MAX_VALUE, 1, false, false),
                SLOW_DIGGING, new PotionEffect(SLOW_DIGGING, Integer.MAX_VALUE, 0, false, false)));
    }

    @Test
    void startSavesDefaultConfigAndRegistersListener() throws Exception {
        assertEquals("debug-mode: false\nmute-effects: true\n", Files.readString(plugins.resolve("BedWarsSpectatorFix/config.yml")));
        // With zero ticks the cancel must happen inside the handler, which also proves the
        // listener was registered.
        assertTrue(fire(new PlayerInteractEntityEvent(spectator, red), 0).cancelled);
    }

    @Test
    void joiningArenaFixesSpectatorOneTickLater() throws Exception {
        fire(new PlayerJoinArenaEvent(red, arena), 0);
        fire(new PlayerJoinArenaEvent(spectator, arena), 1);
        // After one tick the spectator is still unfixed; the fix shows on the second, and red, who
        // is not a spectator, gets no effects.
        assertFalse(fixed(spectator));
        Bukkit.getScheduler().runTicks(1);
        assertTrue(fixed(spectator) && red.effects.isEmpty());
    }

    @Test
    void respawningSpectatorIsFixed() throws Exception {
        fire(new PlayerReSpawnEvent(spectator, arena), 1);
        assertTrue(fixed(spectator));
    }

    @Test
    void gameStartFixesSpectatorsOnlyWhenPlaying() throws Exception {
        // The arena is still waiting, so nothing may be applied yet.
        fire(new GameStateChangeEvent(arena), 1);
        assertFalse(fixed(spectator));
        arena.status = GameState.playing;
        fire(new GameStateChangeEvent(arena), 1);
        assertTrue(fixed(spectator) && red.effects.isEmpty());
    }

    @Test
    void serverJoinFixesSpectatorTwentyTicksLater() throws Exception {
        Player outsider = new Player("outsider");
        fire(new PlayerJoinEvent(outsider), 0);
        fire(new PlayerJoinEvent(spectator), 20);
        // Twenty ticks are not enough; the fix lands on the twenty-first, and the outsider, who is
        // in no arena, stays untouched.
        assertFalse(fixed(spectator));
        Bukkit.getScheduler().runTicks(1);
        assertTrue(fixed(spectator) && outsider.effects.isEmpty());
    }

    @Test
    void interactReappliesFixesWithDebugLine() throws Exception {
        restart("debug-mode: true");
        fire(new PlayerInteractEvent(spectator), 2);
        // The first captured message must be the debug line, so nothing may be logged before it.
        assertTrue(fixed(spectator) && log.get(0).startsWith("[Debug] Re-applied spectator fixes"));
    }

    @Test
    void rightClickAttachesSwitchesAndIgnoresOtherClicks() throws Exception {
        assertTrue(fire(new PlayerInteractEntityEvent(spectator, red), 1).cancelled);
        assertEquals(red, spectator.spectatorTarget);
        fire(new PlayerInteractEntityEvent(spectator, blue), 1);
        assertEquals(blue, spectator.spectatorTarget);
        Player stranger = new Player("stranger");
        // The constructor registers this second arena, so stranger belongs to an arena the
        // spectator is not in.
        new IArena(stranger);
        // The cases are a non-spectator clicking, a player in no arena clicking, the spectator
        // clicking a player of another arena, and the spectator clicking a non-player entity; none
        // is cancelled, and the target stays blue or null.
        for (Entity[] c : new Entity[][] {{red, blue}, {new Player("none"), red}, {spectator, stranger}, {spectator, new Entity()}}) {
            assertFalse(fire(new PlayerInteractEntityEvent((Player) c[0], c[1]), 1).cancelled);
            assertEquals(c[0] == spectator ? blue : null, ((Player) c[0]).spectatorTarget);
        }
    }

    @Test
    void releasingSneakLeavesOnlyWhenAttached() throws Exception {
        restart("debug-mode: true");
        spectator.spectatorMode = false;
        // This event must not throw, since the stub's setSpectatorTarget rejects a player out of
        // spectator mode and callEvent would pass the exception on.
        fire(new PlayerInteractEntityEvent(spectator, red), 1);
        spectator.spectatorMode = true;
        fire(new PlayerToggleSneakEvent(spectator, false), 1);
        fire(new PlayerInteractEntityEvent(spectator, red), 1);
        // Pressing sneak keeps the attachment; only the release that follows clears it.
        fire(new PlayerToggleSneakEvent(spectator, true), 1);
        assertEquals(red, spectator.spectatorTarget);
        fire(new PlayerToggleSneakEvent(spectator, false), 1);
        assertNull(spectator.spectatorTarget);
        // Exactly two messages reach the spectator over the whole sequence, with debug mode on.
        assertEquals(2, spectator.messages.size());
    }

    @Test
    void editedConfigChangesNextStart() throws Exception {
        restart("mute-effects: false");
        fire(new PlayerReSpawnEvent(spectator, arena), 1);
        // With mute-effects off, only invisibility is applied.
        assertEquals(Set.of(INVISIBILITY), spectator.effects.keySet());
    }
}
