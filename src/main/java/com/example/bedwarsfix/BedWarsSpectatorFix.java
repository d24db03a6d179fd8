/*
 * On enable, writes the default config.yml if absent, then registers a SpectatorListener with the
 * server.
 */
package com.example.bedwarsfix;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BedWarsSpectatorFix extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(new SpectatorListener(this), this);
    }
}
