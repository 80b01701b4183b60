// Starts the stand-in server with the plug-in and a player, then runs commands from standard input.
package com.cynetor.stubserver;

import java.io.*;

import org.bukkit.plugin.java.*;

public final class Start {
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("target/server"));
        StubPlayer player = server.addPlayer("Steve");
        server.economy.depositPlayer(player, 1000);
        JavaPlugin plugin = server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            server.dispatchCommand(line.startsWith("/") ? player : server.console, line.replaceFirst("^/", ""));
            // Time runs in real time until no task waits, as a player waits out a teleport delay.
            while (server.hasPendingTasks()) {
                Thread.sleep(50);
                server.tick(1);
            }
        }
        plugin.onDisable();
    }
}
