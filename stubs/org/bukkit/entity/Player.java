// Server API stand-in: a player keeps the state that plug-ins change.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity {
    public final Set<Player> hiddenPlayers = new HashSet<>();
    public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    public final List<String> messages = new ArrayList<>();
    public boolean collidable = true;
    public Entity spectatorTarget;
    public boolean spectatorMode = true;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }

    /**
     * Hiding only records the player in hiddenPlayers, unlike Bukkit, where the hidden player also
     * disappears from view.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) { hiddenPlayers.add(player); }

    public void setCollidable(boolean collidable) { this.collidable = collidable; }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.type(), effect); }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public void setSpectatorTarget(Entity target) {
        if (!spectatorMode) throw new IllegalArgumentException("Player must be in spectator mode");
        spectatorTarget = target;
    }

    public void sendMessage(String message) { messages.add(message); }

    @Override
    public String toString() { return name; }
}
