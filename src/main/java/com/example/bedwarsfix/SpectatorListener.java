/*
 * Keeps BedWars spectators hidden from others and non-colliding, and lets a spectator follow
 * another player in the same arena by right-clicking them. Arena join, respawn, the switch to
 * playing, server join and any interact all lead into applySpectatorFixes. That method rechecks
 * spectator status and then does its work in a scheduled task. spectatingMap records who each
 * spectator follows: startSpectating fills it from a right-click, and stopSpectating clears it
 * when sneak is released. Both update the map at once and call setSpectatorTarget in a task queued
 * for the next tick.
 */
package com.example.bedwarsfix;

import com.andrei1058.bedwars.BedWars;
import com.andrei1058.bedwars.api.arena.GameState;
import com.andrei1058.bedwars.api.arena.IArena;
import com.andrei1058.bedwars.api.events.gameplay.GameStateChangeEvent;
import com.andrei1058.bedwars.api.events.player.PlayerJoinArenaEvent;
import com.andrei1058.bedwars.api.events.player.PlayerReSpawnEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpectatorListener implements Listener {
    private final BedWarsSpectatorFix plugin;
    /**
     * Maps a spectator's UUID to the UUID of the player they follow. put replaces any old value,
     * so each spectator has at most one target. Entries are removed in three cases: on sneak
     * release, when the spectator picks a new target, or when setting the target throws.
     */
    private final Map<UUID, UUID> spectatingMap = new ConcurrentHashMap<>();

    public SpectatorListener(BedWarsSpectatorFix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoinArena(PlayerJoinArenaEvent event) {
        Player player = event.getPlayer();
        IArena arena = event.getArena();
        
        // Spectator status is read one tick after the join event, so the arena's state on the next
        // tick decides whether fixes apply.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (arena.isSpectator(player)) {
                    applySpectatorFixes(player, arena);
                }
            }
        }.runTaskLater(plugin, 1L);
    }

    @EventHandler
    public void onReSpawn(PlayerReSpawnEvent event) {
        Player player = event.getPlayer();
        IArena arena = event.getArena();
        
        if (arena.isSpectator(player)) {
            applySpectatorFixes(player, arena);
        }
    }

    @EventHandler
    public void onGameStateChange(GameStateChangeEvent event) {
        IArena arena = event.getArena();
        
        // Only a change into the playing state reapplies fixes. For every other new state this
        // handler does nothing.
        if (arena.getStatus() == GameState.playing) {
            for (Player player : arena.getPlayers()) {
                if (arena.isSpectator(player)) {
                    applySpectatorFixes(player, arena);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The event carries no arena, so it is looked up after 20 ticks, about one second at the
        // normal tick rate. A player who is in no arena gets null and is skipped.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            IArena arena = BedWars.getAPI().getArenaUtil().getArenaByPlayer(player);
            if (arena != null && arena.isSpectator(player)) {
                applySpectatorFixes(player, arena);
            }
        }, 20L);
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        IArena arena = BedWars.getAPI().getArenaUtil().getArenaByPlayer(player);
        
        if (arena != null && arena.isSpectator(player)) {
            // Every interact by a spectator queues this task, and applySpectatorFixes then queues
            // a second one. So a single click applies the fixes two ticks later.
            new BukkitRunnable() {
                @Override
                public void run() {
                    applySpectatorFixes(player, arena);
                    
                    if (plugin.getConfig().getBoolean("debug-mode", false)) {
                        plugin.getLogger().info("[Debug] Re-applied spectator fixes due to interact event for: " + player.getName());
                    }
                }
            }.runTaskLater(plugin, 1L);
        }
    }
    
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        
        // Acts on releasing sneak (isSneaking false), not on pressing it. Players who follow
        // nobody are ignored.
        if (!event.isSneaking() && spectatingMap.containsKey(player.getUniqueId())) {
            stopSpectating(player);
        }
    }
    
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // 获取交互的玩家和被点击的实体
        Player spectator = event.getPlayer();
        Entity clickedEntity = event.getRightClicked();
        
        // 检查被点击的是否是玩家
        if (!(clickedEntity instanceof Player)) {
            return;
        }
        
        Player targetPlayer = (Player) clickedEntity;
        
        // 获取观察者所在的游戏
        IArena arena = BedWars.getAPI().getArenaUtil().getArenaByPlayer(spectator);
        if (arena == null) {
            return;
        }
        
        // 检查观察者是否是旁观者
        if (!arena.isSpectator(spectator)) {
            return;
        }
        
        // 检查目标玩家是否在同一个游戏中
        if (!arena.getPlayers().contains(targetPlayer)) {
            return;
        }
        
        // 如果观察者已经在附身某个玩家，先退出当前附身模式
        if (spectatingMap.containsKey(spectator.getUniqueId())) {
            stopSpectating(spectator);
        }
        
        // 开始附身到目标玩家
        startSpectating(spectator, targetPlayer);
        
        // 取消事件
        event.setCancelled(true);
    }
    
    /**
     * The arena is looked up again, and a spectator who has since left it is not given a target.
     */
    private void startSpectating(Player spectator, Player targetPlayer) {
        IArena arena = BedWars.getAPI().getArenaUtil().getArenaByPlayer(spectator);
        if (arena == null) {
            return;
        }
        
        // 记录附身映射
        spectatingMap.put(spectator.getUniqueId(), targetPlayer.getUniqueId());
        
        // 在主线程设置附身目标
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // 使用Bukkit官方API设置旁观者模式的目标
                spectator.setSpectatorTarget(targetPlayer);
                
                // 调试模式下发送消息给旁观者
                if (plugin.getConfig().getBoolean("debug-mode", false)) {
                    spectator.sendMessage("§a你现在正在附身 " + targetPlayer.getName());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("无法设置附身目标: " + e.getMessage());
                // The two-argument remove deletes the entry only while it still points to this
                // target. A newer target recorded before this task ran is kept.
                spectatingMap.remove(spectator.getUniqueId(), targetPlayer.getUniqueId());
            }
        });
    }
    
    private void stopSpectating(Player spectator) {
        // Does nothing unless an entry exists, so extra sneak releases do not queue more tasks.
        if (!spectatingMap.containsKey(spectator.getUniqueId())) {
            return;
        }
        
        // The entry is removed before the reset task is queued. A start and a stop in the same
        // tick run their tasks in the order they were queued.
        spectatingMap.remove(spectator.getUniqueId());
        
        // 在主线程重置附身目标
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // 使用Bukkit官方API重置旁观者目标
                spectator.setSpectatorTarget(null);
                
                // 调试模式下发送消息给旁观者
                if (plugin.getConfig().getBoolean("debug-mode", false)) {
                    spectator.sendMessage("§a你已退出附身模式");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("无法退出附身模式: " + e.getMessage());
            }
        });
    }

    private void applySpectatorFixes(Player player, IArena arena) {
        // Offline players, and players the arena no longer marks as spectators, are skipped before
        // anything is scheduled.
        if (player == null || !player.isOnline()) return;
        if (!arena.isSpectator(player)) return;
        
        new BukkitRunnable() {
            @Override
            public void run() {
                // Hides the spectator from every online player on the server, not just those in
                // this arena. The plugin-keyed hidePlayer ties the hiding to this plugin.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    online.hidePlayer(plugin, player);
                }
                
                player.setCollidable(false);
                
                // Any invisibility effect already present is removed first, so the one added below
                // always replaces it. The new effect has amplifier 1 (level II) and lasts
                // Integer.MAX_VALUE ticks. Its two false flags mean it is not ambient and shows no
                // particles.
                player.removePotionEffect(PotionEffectType.INVISIBILITY);
                player.addPotionEffect(new PotionEffect(
                    PotionEffectType.INVISIBILITY, 
                    Integer.MAX_VALUE, 
                    1, 
                    false, 
                    false
                ));
                
                // mute-effects defaults to true when absent from the config. It adds Mining
                // Fatigue at amplifier 0 (level I), with the same endless duration and no
                // particles.
                if (plugin.getConfig().getBoolean("mute-effects", true)) {
                    player.addPotionEffect(new PotionEffect(
                        PotionEffectType.SLOW_DIGGING, 
                        Integer.MAX_VALUE, 
                        0, 
                        false, 
                        false
                    ));
                }
                
                if (plugin.getConfig().getBoolean("debug-mode", false)) {
                    plugin.getLogger().info("Applied spectator fixes to " + player.getName());
                }
            }
        }.runTask(plugin);
    }
}
