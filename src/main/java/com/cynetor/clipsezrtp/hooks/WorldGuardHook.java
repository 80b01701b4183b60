/*
 * Lets the teleport code ask whether WorldGuard permits a destination for a player, using
 * reflection only, so the plugin loads without WorldGuard on the classpath. setup clears all
 * cached state and then, if enabled in config and WorldGuard is installed, finds or registers a
 * state flag under the configured name and caches the methods needed to query it. isAllowed runs
 * the region query on each call and maps the flag state to yes or no, treating an unavailable hook
 * or any failure as allowed.
 */
package com.cynetor.clipsezrtp.hooks;

import com.cynetor.clipsezrtp.ClipsEZRTP;
import com.cynetor.clipsezrtp.config.ConfigManager;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class WorldGuardHook {

    private final ClipsEZRTP plugin;
    private final ConfigManager config;

    /**
     * True only after initReflection finished without throwing; the cached flag and methods below
     * are used only while it is true.
     */
    private boolean available;

    // Cached reflection objects
    private Object worldGuardInstance;   // WorldGuard.getInstance()
    private Object flag;                // StateFlag
    private Method getRegionContainerMethod;
    private Method createQueryMethod;
    private Method getApplicableRegionsMethod;
    private Method queryStateMethod;

    public WorldGuardHook(ClipsEZRTP plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void setup() {
        // Everything is cleared first so a reload that disables the hook or fails part-way leaves
        // nothing from an earlier setup in use.
        this.available = false;
        this.worldGuardInstance = null;
        this.flag = null;

        this.getRegionContainerMethod = null;
        this.createQueryMethod = null;
        this.getApplicableRegionsMethod = null;
        this.queryStateMethod = null;

        if (!config.isWorldGuardEnabled()) return;
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) return;

        try {
            initReflection();
            this.available = true;
            plugin.getLogger().info("WorldGuard hook enabled (safe reflection mode).");
        } catch (Throwable t) {
            this.available = false;
            plugin.getLogger().warning("WorldGuard found but could not hook safely. RTP will ignore WorldGuard.");
        }
    }

    private void initReflection() throws Exception {
        // WorldGuard.getInstance()
        Class<?> wgClass = Class.forName("com.sk89q.worldguard.WorldGuard");
        this.worldGuardInstance = wgClass.getMethod("getInstance").invoke(null);

        // Flag registry
        Object registry = wgClass.getMethod("getFlagRegistry").invoke(worldGuardInstance);

        // Flag: StateFlag(name, default)
        Class<?> stateFlagClass = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
        Class<?> flagClass = Class.forName("com.sk89q.worldguard.protection.flags.Flag");

        String flagName = config.getWorldGuardFlagName();

        // registry.get(flagName)
        Method getFlagMethod = registry.getClass().getMethod("get", String.class);
        Object existingFlag = getFlagMethod.invoke(registry, flagName);

        // An existing flag is reused only when it is a StateFlag; otherwise a new StateFlag with
        // default true is built and registered under the same name.
        if (existingFlag != null && stateFlagClass.isInstance(existingFlag)) {
            this.flag = existingFlag;
        } else {
            // create new StateFlag flag
            Object newFlag = stateFlagClass.getConstructor(String.class, boolean.class)
                    .newInstance(flagName, true); // default ALLOW
            // register(flag)
            Method registerMethod = registry.getClass().getMethod("register", flagClass);
            registerMethod.invoke(registry, newFlag);

            this.flag = newFlag;
        }

        // Region container: WorldGuard.getInstance().getPlatform().getRegionContainer()
        Object platform = wgClass.getMethod("getPlatform").invoke(worldGuardInstance);
        // Only Method objects are cached; platform, container and query are fetched again in every
        // isAllowed call, and the query created here serves only to look up getApplicableRegions
        // on its runtime class.
        this.getRegionContainerMethod = platform.getClass().getMethod("getRegionContainer");

        Object container = getRegionContainerMethod.invoke(platform);
        this.createQueryMethod = container.getClass().getMethod("createQuery");

        // Query: createQuery()
        Object query = createQueryMethod.invoke(container);

        // Method: getApplicableRegions(com.sk89q.worldedit.util.Location)
        this.getApplicableRegionsMethod = query.getClass().getMethod(
                "getApplicableRegions",
                Class.forName("com.sk89q.worldedit.util.Location")
        );

        // Method: ApplicableRegionSet.queryState(LocalPlayer, StateFlag)
        this.queryStateMethod = Class.forName("com.sk89q.worldguard.protection.ApplicableRegionSet")
                .getMethod("queryState", Class.forName("com.sk89q.worldguard.LocalPlayer"), stateFlagClass);
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns whether WorldGuard allows the destination for this player.
     * If any error occurs, return true (never block accidentally).
     */
    public boolean isAllowed(Player player, Location location) {
        if (!available) return true;

        try {
            // Convert Bukkit Location -> WorldEdit Location
            Class<?> bukkitAdapter = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            // BukkitAdapter and WorldGuardPlugin are resolved by name on every call rather than
            // during setup.
            Object weLocation = bukkitAdapter.getMethod("adapt", Location.class).invoke(null, location);

            Object platform = worldGuardInstance.getClass().getMethod("getPlatform").invoke(worldGuardInstance);
            Object container = getRegionContainerMethod.invoke(platform);
            Object query = createQueryMethod.invoke(container);

            Object regions = getApplicableRegionsMethod.invoke(query, weLocation);

            // WorldGuardPlugin.inst().wrapPlayer(player)
            Class<?> wgPlugin = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
            Object wgInst = wgPlugin.getMethod("inst").invoke(null);
            Object localPlayer = wgPlugin.getMethod("wrapPlayer", Player.class).invoke(wgInst, player);

            // queryState combines the flag values of the regions at the location for this player;
            // a null result is handled as an unset flag.
            Object state = queryStateMethod.invoke(regions, localPlayer, flag);
            if (state == null) {
                return !config.isWorldGuardRequireAllow(); // unset => allow unless require-allow enabled
            }

            // The state is compared by its name: with require-allow off only DENY blocks, so null
            // and ALLOW pass; with require-allow on only ALLOW passes, so null and DENY block.
            String name = state.toString(); // "ALLOW" / "DENY"
            if (config.isWorldGuardRequireAllow()) {
                return "ALLOW".equals(name);
            }
            return !"DENY".equals(name);

        } catch (Throwable t) {
            // Safe fallback: do not block
            return true;
        }
    }
}
