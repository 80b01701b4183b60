// Stand-in for a Bukkit server: two worlds, players, plug-ins, services and a scheduler that counts ticks, all in memory.
package com.cynetor.stubserver;

import com.sk89q.worldguard.bukkit.*;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;

import net.milkbowl.vault.economy.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.*;

public final class StubServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    // Each task and the tick it is due at.
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long currentTick;

    public final StubEconomy economy = new StubEconomy();
    public final List<String> consoleMessages = new ArrayList<>();

    // The console holds every permission.
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            consoleMessages.add(message);
            System.out.println("[console] " + message);
        }

        public boolean hasPermission(String name) { return true; }
    };

    public StubServer(File folder) {
        this.folder = folder;
        worlds.put("world", new StubWorld("world", World.Environment.NORMAL));
        worlds.put("world_nether", new StubWorld("world_nether", World.Environment.NETHER));
        plugins.put("Vault", () -> "Vault");
        plugins.put("WorldGuard", WorldGuardPlugin.inst());
        Bukkit.setServer(this);
    }

    // ---- Plug-ins and players ----

    // Loads and enables the plug-in that plugin.yml on the class path names, as a server does.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = StubServer.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        // Permission defaults are copied as text. A node declared without a default becomes
        // "null", which StubPlayer grants to no one, while Bukkit gives such a node to ops.
        String main = (String) yml.get("main");
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), main);
        ((Map<String, Object>) yml.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand()));
        ((Map<String, Map<String, Object>>) yml.get("permissions")).forEach((node, p) -> permissionDefaults.put(node, String.valueOf(p.get("default"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor().newInstance();
        plugin.init(this, description, new File(folder, description.getName()));
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
        return plugin;
    }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    String permissionDefault(String node) { return permissionDefaults.getOrDefault(node, "op"); }

    public StubPlayer addPlayer(String name) {
        World world = getWorld("world");
        return new StubPlayer(this, name, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5));
    }

    // Runs a command line, without its slash, as the sender typed it.
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public Plugin getPlugin(String name) { return plugins.get(name); }

    // ---- Events and services ----

    public PluginManager getPluginManager() { return this; }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Handlers are kept and called in registration order, ignoring EventPriority and
            // ignoreCancelled, which Bukkit honours.
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    public void callEvent(Event event) {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            // A handler's exception stops the event and reaches the caller here, while Bukkit logs
            // it and goes on to the next handler.
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public ServicesManager getServicesManager() { return this; }

    // Vault's economy is the one service.
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? new RegisteredServiceProvider<>(service, service.cast(economy), ServicePriority.Normal, plugins.get("Vault")) : null;
    }

    // ---- Scheduler: 20 ticks a second ----

    public BukkitScheduler getScheduler() { return this; }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Runnable entry = task::run;
        // The plugin argument is ignored, whereas Bukkit refuses to schedule a task for a disabled
        // plug-in.
        tasks.put(entry, currentTick + Math.max(1, delay));
        return () -> tasks.remove(entry);
    }

    public boolean hasPendingTasks() { return !tasks.isEmpty(); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                if (tasks.getOrDefault(task, Long.MAX_VALUE) > currentTick) continue;
                tasks.remove(task);
                task.run();
            }
        }
    }
}
