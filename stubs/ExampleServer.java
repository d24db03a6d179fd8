// Example (stubs/): the server's part. Starts the plug-in, fires events, runs ticks, prints what came of them.
import com.andrei1058.bedwars.api.arena.IArena;
import com.andrei1058.bedwars.api.events.player.PlayerReSpawnEvent;
import java.io.File;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;

public class ExampleServer {
    public static void main(String[] args) throws Exception {
        Bukkit.start(new File("plugins"));
        Player alice = new Player("alice"), bob = new Player("bob");
        IArena arena = new IArena(alice, bob);
        arena.spectators.add(bob);
        Bukkit.getOnlinePlayers().addAll(arena.getPlayers());
        for (Object event : List.of(new PlayerReSpawnEvent(bob, arena), new PlayerInteractEntityEvent(bob, alice),
                new PlayerToggleSneakEvent(bob, false))) {
            Bukkit.getPluginManager().callEvent(event);
            Bukkit.getScheduler().runTicks(1);
            System.out.println(event.getClass().getSimpleName() + ": alice hides " + alice.hiddenPlayers + "; bob "
                    + bob.effects.values() + ", collidable " + bob.collidable + ", target " + bob.spectatorTarget + ", messages " + bob.messages);
        }
    }
}
